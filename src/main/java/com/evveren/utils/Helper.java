/*
 * Provides shared background executors, password hashing, temporary-file and PNG export, and
 * discovery and setup of network proxies. detectProxies asks the proxy-search library for a
 * selector and probes three URLs through detectProxy, which fills a caller-owned Properties with
 * host and port keys. extractSystemProxyProperties moves proxy keys out of the JVM system
 * properties, and initProxySelector writes a Properties back into them, installs the default
 * ProxySelector and, through setupProxyAuth, a default Authenticator that answers from those keys.
 * createWebsocketClient later reads that default selector, so proxy setup should run before it.
 */
package com.evveren.utils;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.util.Logger;
import com.fendafen.object.XLogger;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;

import org.glassfish.tyrus.client.ClientManager;

public final class Helper {

    /**
     * Builds the threads for both executors below, so each task thread is named "Task-" plus a
     * counter, is non-daemon, runs at normal priority and logs any exception that escapes it.
     */
    private static final class ExceptionHandlerThreadFactory implements ThreadFactory {

        private static final String PREFIX = "Task-";

        private final ThreadGroup group;
        private final AtomicInteger count = new AtomicInteger(1);

        /**
         * Uses the security manager's thread group when one is installed, otherwise the group of
         * the thread that builds the factory.
         */
        private ExceptionHandlerThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A new Thread inherits daemon status and priority from the creating thread, so both
            // are reset below; a stack size of 0 lets the JVM choose.
            Thread thread = new Thread(group, runnable, PREFIX + count.getAndIncrement(), 0L);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            // Only uncaught exceptions reach this handler; tasks submitted with submit() rather
            // than execute() keep their exceptions in the returned Future instead.
            thread.setUncaughtExceptionHandler((Thread t, Throwable e) -> XLogger.exception(e, "%s: %s execution failed.", ExceptionHandlerThreadFactory.class, thread.getName()));
            return thread;
        }
    }

    public static final String USER_HOME = System.getProperty("user.home");
    public static final String HOME_DIR = ".Money.Net";
    /**
     * The ##USER## and ##AUTH## tokens are left as they are in this class.
     */
    public static final String QUANDL_DATA_URL = "https://api.finterm.example/quandl/getQuandl.php?user=##USER##&auth=##AUTH##&format=json&mny_type=datasets&call=";

    /**
     * The cached pool creates threads as needed and reuses idle ones, so submitToPool never queues
     * behind busy tasks.
     */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool(new ExceptionHandlerThreadFactory());
    /**
     * One scheduler thread runs every delayed and repeating task, so a slow task holds up the
     * others.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(1, new ExceptionHandlerThreadFactory());

    static {
        // Registered when the class is first loaded; because the threads are non-daemon, the JVM
        // does not end by itself while they are alive.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            shutdown(THREAD_POOL, SCHEDULER);
        }));
    }

    public static void submitToPool(Runnable runnable) {
        THREAD_POOL.execute(runnable);
    }

    public static void schedule(Runnable runnable, long delay, TimeUnit unit) {
        SCHEDULER.schedule(runnable, delay, unit);
    }

    /**
     * The initial delay is zero, so the first run starts at once and each later run starts the
     * given delay after the previous one ends.
     */
    public static void scheduleWithFixedDelay(Runnable runnable, long delay, TimeUnit unit) {
        SCHEDULER.scheduleWithFixedDelay(runnable, 0L, delay, unit);
    }

    /**
     * Each service gets a graceful shutdown and up to 500 ms to finish; if it has not terminated,
     * or the wait is interrupted, shutdownNow interrupts its running tasks.
     */
    public static void shutdown(ExecutorService... services) {
        for (ExecutorService service : services) {
            XLogger.log("Shutting down %s", service);
            boolean terminated = false;
            try {
                service.shutdown();
                terminated = service.awaitTermination(500L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it; terminated stays false,
                // so the finally block forces the shutdown.
                Thread.currentThread().interrupt();
            } finally {
                if (!terminated) {
                    service.shutdownNow();
                }
            }
        }
    }

    /**
     * Null or blank input, or a failure while hashing, returns the input unchanged.
     */
    public static String getHashedPassword(String password) {
        String hash = password;
        if (hash != null && !hash.trim().isEmpty()) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                // The trimmed password has a fixed suffix appended, and getBytes uses the platform
                // default charset, so the hash depends on that charset for non-ASCII input.
                md.update((password.trim() + "<PASSWORD_SALT>").getBytes());
                byte[] digest = md.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 digest
                    // yields 32 characters.
                    sb.append(String.format("%02x", b & 0xff));
                }
                // The hex text, not the raw digest, is Base64-encoded: 32 bytes give 44 characters
                // ending in one '=', which is stripped to leave 43.
                hash = DatatypeConverter.printBase64Binary(sb.toString().getBytes()).replace("=", "");
            } catch (Exception e) {
                XLogger.exception(e, "Cannot hash password!");
            }
        }
        return hash;
    }

    public static File createTempFile(String prefix, String suffix) {
        try {
            Path home = Paths.get(USER_HOME, HOME_DIR);
            if (home == null) {
                return null;
            }
            // Makes a fresh directory under the home directory on each call; if that home
            // directory does not exist, an IOException is thrown and null is returned.
            Path path = Files.createTempDirectory(home, null);
            // deleteOnExit deletes in reverse order of registration, so the file registered next
            // is removed before this directory, which then is empty and can be deleted.
            path.toFile().deleteOnExit();
            File file = Files.createTempFile(path, prefix, suffix).toFile();
            file.deleteOnExit();
            return file;
        } catch (IOException e) {
            XLogger.exception(e, "Cannot create temp file %s.%s", prefix, suffix);
        }
        return null;
    }

    public static File printToPng(BufferedImage image) {
        // The nanoTime prefix keeps names distinct; null is returned when the file cannot be
        // created or the write fails.
        File file = createTempFile(String.valueOf(System.nanoTime()), ".png");
        if (file != null) {
            try {
                ImageIO.write(image, "png", file);
                return file;
            } catch (IOException e) {
                XLogger.exception(e, "Cannot print image to %s", file);
            }
        }
        return null;
    }

    public static File printToPng(Component component) {
        // A component with zero width or height makes the BufferedImage constructor throw, and
        // TYPE_INT_RGB drops any transparency.
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        component.paint(image.createGraphics());
        return printToPng(image);
    }

    /**
     * Keys are removed from the live system properties, not copied, so after this call the JVM no
     * longer sees them.
     */
    public static Properties extractSystemProxyProperties() {
        XLogger.log(Helper.class + ": extractSystemProxyProperties");
        final Properties props = System.getProperties();
        final Properties extracted = new Properties();
        // Extract and remove SOCKS proxy settings
        extractSystemProxyProperty(props, "socksProxyHost", extracted);
        // The version, port and credential keys are moved only when a SOCKS host was found;
        // without a host they stay in the system properties.
        if (extracted.getProperty("socksProxyHost") != null) {
            XLogger.log(Helper.class + ": extractSystemProxyProperties: " + "SOCKS");
            extractSystemProxyProperty(props, "socksProxyVersion", extracted);
            extractSystemProxyProperty(props, "socksProxyPort", extracted);
            extractSystemProxyProperty(props, "java.net.socks.username", extracted);
            extractSystemProxyProperty(props, "java.net.socks.password", extracted);
        }

        // Extract and remove HTTP proxy settings
        extractSystemProxyProperty(props, "http.proxyHost", extracted);
        if (extracted.getProperty("http.proxyHost") != null) {
            XLogger.log(Helper.class + ": extractSystemProxyProperties: " + "http");
            extractSystemProxyProperty(props, "http.proxyPort", extracted);
            extractSystemProxyProperty(props, "http.proxyUser", extracted);
            extractSystemProxyProperty(props, "http.proxyPassword", extracted);
        }

        // Extract and remove HTTPS proxy settings
        extractSystemProxyProperty(props, "https.proxyHost", extracted);
        if (extracted.getProperty("https.proxyHost") != null) {
            XLogger.log(Helper.class + ": extractSystemProxyProperties: " + "https");
            extractSystemProxyProperty(props, "https.proxyPort", extracted);
            extractSystemProxyProperty(props, "https.proxyUser", extracted);
            extractSystemProxyProperty(props, "https.proxyPassword", extracted);
        }

        return extracted;
    }

    /**
     * An empty value is still removed from the source but is not copied to the destination.
     */
    private static void extractSystemProxyProperty(final Properties src, final String key, final Properties dest) {
        XLogger.log(Helper.class + ": extractSystemProxyProperty: extracting " + key);
        final String value = (String) src.remove(key);
        if (value != null && !value.isEmpty()) {
            XLogger.log(Helper.class + ": extractSystemProxyProperty: set value for " + key);
            dest.setProperty(key, value);
        }
    }

    public static ProxySelector initProxySelector(Properties properties) {
        XLogger.log(Helper.class + ": initProxySelector: initializing proxy selector");
        // With empty properties nothing is written to the system, and java.net.useSystemProxies is
        // left as it was.
        if (!properties.isEmpty()) {
            System.setProperty("java.net.useSystemProxies", "true");
            System.getProperties().putAll(properties);
            // only the keys are logged, the values may hold proxy credentials
            XLogger.log(Helper.class + ": initProxySelector: setting " + properties.keySet() + " on system");
        }

        // Authentication is installed only when the search finds a selector; otherwise null is
        // returned and the previous default selector stays.
        final ProxySelector proxySelector = ProxySearch.getDefaultProxySearch().getProxySelector();
        if (proxySelector != null) {
            ProxySelector.setDefault(proxySelector);
            setupProxyAuth(properties);
        }
        XLogger.log(Helper.class + ": initProxySelector: found " + proxySelector);
        return proxySelector;
    }

    public static boolean detectProxies(Properties properties) {
        XLogger.log(Helper.class + ": detectProxies");
        // The caller's properties are cleared first, so they hold only what this run detects.
        properties.clear();
        try {
            // Forwards every log level of the proxy-search library to XLogger.
            Logger.setBackend(new Logger.LogBackEnd() {

                @Override
                public void log(Class<?> mclass, Logger.LogLevel level, String message, Object... args) {
                    XLogger.log(mclass + ": " + message, args);
                }

                @Override
                public boolean isLogginEnabled(Logger.LogLevel level) {
                    return true;
                }
            });

            final ProxySelector proxySelector = ProxySearch.getDefaultProxySearch().getProxySelector();
            if (proxySelector == null) {
                return false;
            }
            ProxySelector.setDefault(proxySelector);
            // The SOCKS probe is skipped when the application type is 1; the three results are
            // held in separate variables, so every probe that runs fills its keys before they are
            // combined.
            final boolean fSocks = XSystem.getApplicationType() != 1 && detectProxy(proxySelector, "socket://chat.finterm.example:5222", properties);
            final boolean fHttp = detectProxy(proxySelector, "http://www.google.com", properties);
            final boolean fHttps = detectProxy(proxySelector, "https://www.finterm.example/", properties);
            return fSocks || fHttp || fHttps;
        } catch (Exception e) {
            XLogger.exception(e, Helper.class + ": detectProxies:Failed to auto search proxies");
        }
        return false;
    }

    private static boolean detectProxy(ProxySelector selector, String url, Properties properties) {
        // The scheme is the text before the first colon, such as "socket" for the first probe; an
        // HTTP-type proxy is stored only for the "http" and "https" schemes, while a SOCKS-type
        // proxy is stored for any scheme.
        final int protocol = url.indexOf(':');
        if (protocol != -1) {
            final String scheme = url.substring(0, protocol);
            XLogger.log(Helper.class + ": detectProxy:Searching proxy for %s", url);
            // Only the first proxy returned is used; a direct connection has no socket address, so
            // it adds nothing.
            selector.select(URI.create(url)).stream().findFirst().ifPresent((Proxy proxy) -> {
                XLogger.log(Helper.class + ": detectProxy:%s proxy detected", proxy.type());
                if (proxy.address() instanceof InetSocketAddress) {
                    InetSocketAddress address = (InetSocketAddress) proxy.address();
                    XLogger.log(Helper.class + ": detectProxy:Proxy for host %s and port %d", address.getHostString(), address.getPort());
                    if (Proxy.Type.HTTP == proxy.type()) {
                        if (scheme.equalsIgnoreCase("http")) {
                            properties.setProperty("http.proxyHost", address.getHostString());
                            properties.setProperty("http.proxyPort", String.valueOf(address.getPort()));
                            XLogger.log("Set http proxy properties");
                        } else if (scheme.equalsIgnoreCase("https")) {
                            properties.setProperty("https.proxyHost", address.getHostString());
                            properties.setProperty("https.proxyPort", String.valueOf(address.getPort()));
                            XLogger.log("Set https proxy properties");
                        }
                    } else if (Proxy.Type.SOCKS == proxy.type()) {
                        properties.setProperty("socksProxyHost", address.getHostString());
                        properties.setProperty("socksProxyPort", String.valueOf(address.getPort()));
                        XLogger.log("Set SOCKS proxy properties");
                    }
                }
            });
        }
        // The shared properties are checked, not just this probe's result, so this returns true
        // whenever an earlier probe already stored a key.
        return !properties.isEmpty();
    }

    private static void setupProxyAuth(final Properties props) {
        // only the keys are logged, the values may hold proxy credentials
        XLogger.log(Helper.class + ": setupProxyAuth:Setup proxy auth %s", props.keySet());
        Authenticator.setDefault(new Authenticator() {

            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                String host = null;
                String user = null;
                String passwd = null;
                int port = 0;
                if (getRequestorType() == RequestorType.PROXY) {
                    XLogger.log(Helper.class + ": setupProxyAuth:detecting WEB proxy credentials");
                    // The protocol is lowercased so that, for example, "HTTP" reads the
                    // http.proxyHost, http.proxyPort, http.proxyUser and http.proxyPassword keys.
                    String protocol = getRequestingProtocol().toLowerCase();
                    host = props.getProperty(protocol + ".proxyHost");
                    // A missing port key is read as "0", and 0 is also the fallback passed to the
                    // parser.
                    port = XStringParser.parseInteger(props.getProperty(protocol + ".proxyPort", "0"), 0);
                    user = props.getProperty(protocol + ".proxyUser", "");
                    passwd = props.getProperty(protocol + ".proxyPassword", "");
                } else if (getRequestorType() == RequestorType.SERVER) {
                    XLogger.log(Helper.class + ": setupProxyAuth:detecting SOCKS proxy credentials");
                    host = props.getProperty("socksProxyHost");
                    port = XStringParser.parseInteger(props.getProperty("socksProxyPort", "0"), 0);
                    user = props.getProperty("java.net.socks.username", "");
                    passwd = props.getProperty("java.net.socks.password", "");
                }
                // Credentials go out only when both the requesting host (case-insensitively) and
                // the port match the stored proxy; a request with no stored host, or from any
                // other host, gets none.
                if (host != null && user != null && passwd != null && getRequestingHost().equalsIgnoreCase(host) && (port == getRequestingPort())) {
                    XLogger.log(Helper.class + ": setupProxyAuth:sending proxy credentials");
                    return new PasswordAuthentication(user, passwd.toCharArray());
                }

                // Falls back to the base Authenticator's answer.
                return super.getPasswordAuthentication();
            }
        });
    }

    public static ClientManager createWebsocketClient() {
        final ClientManager client = ClientManager.createClient();
        final ProxySelector proxySelector = ProxySelector.getDefault();
        if (proxySelector != null) {
            // Only the first HTTP-type proxy chosen for that URL is used; with no default selector
            // or no such proxy the client is returned without a proxy setting.
            proxySelector.select(java.net.URI.create("http://www.finterm.example/")).stream().filter((Proxy proxy) -> proxy.type() == Proxy.Type.HTTP).findFirst().ifPresent((Proxy t) -> {
                if (t.address() instanceof InetSocketAddress) {
                    XLogger.log(Helper.class + ": createWebsocketClient: Using proxy %s", t);
                    InetSocketAddress address = (InetSocketAddress) t.address();
                    client.getProperties().put("org.glassfish.tyrus.client.proxy", "http://" + address.getHostString() + ':' + address.getPort());
                }
            });
        }
        return client;
    }

}
