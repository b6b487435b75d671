/*
 * Swing panel that hosts a JavaFX WebView for a browser component. Calls that change the WebView
 * are posted to the JavaFX thread with Platform.runLater. The calling thread then polls a small
 * Dimension used as a flag, whose height becomes 1 once the posted task has run, sleeping 50 ms
 * between checks up to a fixed limit. The WebView field stays null until the constructor's task
 * has run, so the browser methods check it first. Panel resizes set the WebView's preferred size,
 * and painting ends with the owner's drawNative.
 */
package com.fendafen.component;

import com.fendafen.object.XLogger;
import com.fendafen.object.XScreen;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.CookieHandler;
import java.net.CookieManager;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

/** NativeBrowser for Windows, Apple, Linux. */
class XNativeBrowser extends JFXPanel implements XNativeBrowserInterface, XComponentNativeHandler, 
    ComponentListener
{
    /**
     * Shared by all instances, so only the first browser sets the JavaFX implicit-exit mode and
     * the cookie manager.
     */
    private static boolean BROWSER_DEFAULTS_SET = false;

    private XComponent component = null;

    /**
     * Written on the JavaFX thread and read from other threads, hence volatile. It stays null
     * until the constructor's task has built it.
     */
    private volatile WebView browser = null;

    /**
     * Last non-empty title seen. getTitle keeps returning it while the engine reports no title.
     */
    private XString title = XString.STRING_EMPTY;

    //--------------------------------------------------------------------------
    /** Create a default XNativeBrowser.
     @param c is the XBrowser component that owns this NativeBrowser.
     **/
    public XNativeBrowser(XComponent c)
    {
        this.component = c;

        //--- Make transparent ---
        setBackground(null);

        //--- Set defaults ---
        if(!BROWSER_DEFAULTS_SET)
        {
            // Keeps the JavaFX runtime running after its last window closes, so later browsers can
            // still post tasks.
            Platform.setImplicitExit(false);

            // Installs a process-wide cookie manager with the default in-memory store, which the
            // WebView's HTTP requests use.
            CookieHandler.setDefault(new CookieManager());

            BROWSER_DEFAULTS_SET = true;
        }

        //--- Create browser ---
        final Dimension check = new Dimension(0, 0);

        // The scene and WebView are built on the JavaFX thread. Setting check.height tells the
        // waiting thread that this has finished.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                Group root = new Group();
                Scene scene = new Scene(root);

                //--- Attach WebViewer ---
                browser = new WebView();
                browser.getEngine().getUserAgent();
                browser.setZoom(XScreen.SCREEN_SCALE);
                browser.getEngine().setJavaScriptEnabled(true);

                //--- Add WebViewer ---
                root.getChildren().add(browser);

                //--- Attach scene ---
                setScene(scene);

                synchronized(check) { check.height = 1; }
            }
        });
        // Waits at most 100 × 50 ms, about 5 seconds. After a timeout, browser may still be null,
        // and the methods below treat it as absent until the task sets it.
        for(int i = 0; i < 100 && !isDone(check); i++) XTimer.sleep(50);

        //--- Start listening for component events ---
        addComponentListener(this);
    }

    //--------------------------------------------------------------------------
    /** Return whether the browser is currently loading. */
    public boolean isLoading()
    {
        // With no WebView yet, loading is reported as still in progress.
        if(browser == null) return true;

        final Dimension check = new Dimension(0, 0);

        // The load worker is queried on the JavaFX thread. Width carries the answer and height
        // marks it as ready.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                synchronized(check) {
                    check.width = (browser.getEngine().getLoadWorker().isRunning() ? 1 : 0);
                    check.height = 1;
                }
            }
        });
        // Waits at most about 500 ms. If the task has not run by then, width is still 0 and false
        // is returned.
        for(int i = 0; i < 10 && !isDone(check); i++) XTimer.sleep(50);

        synchronized(check) { return check.width > 0; }
    }

    //--------------------------------------------------------------------------
    /** Return whether the JavaFX thread has marked the given check as done. */
    private static boolean isDone(Dimension check)
    {
        // The JavaFX task and the polling thread lock the same Dimension, so the flag written on
        // one thread is seen on the other.
        synchronized(check) { return check.height == 1; }
    }

    //--------------------------------------------------------------------------
    /** Return browser window title. */
    public XString getTitle()
    {
        String title = (browser != null ? browser.getEngine().getTitle() : null);

        // The cache is replaced only by a different non-empty title, so a page without a title
        // keeps showing the previous one.
        if(title != null && !title.isEmpty() && !this.title.isEqual(title))
            this.title = new XString(title);

        return this.title;
    }

    //--------------------------------------------------------------------------------------
    /** Return URL link address. */
    public XString getLink() 
    {
        return (browser != null ? new XString(browser.getEngine().getLocation()) : XString.STRING_EMPTY); 
    }

    //--------------------------------------------------------------------------------------
    /** Set URL link address. */
    public void setLink(Object link) 
    { 
        // Null links are ignored, and so is any call made before the WebView exists.
        if(browser == null || link == null) return;

        final Dimension check = new Dimension(0, 0);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // load starts navigation asynchronously. The wait below only covers this task
                // being run, not the page finishing; isLoading reports that.
                browser.getEngine().load(link.toString());

                check.height = 1;
            }
        });
        for(int i = 0; i < 10 && check.height != 1; i++) XTimer.sleep(50);
    }

    //--------------------------------------------------------------------------------------
    /** Reload current link. */
    public void reload()
    {
        if(browser == null) return;

        final Dimension check = new Dimension(0, 0);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                browser.getEngine().reload();

                check.height = 1;
            }
        });
        // As in setLink, this waits up to about 500 ms for the task to run, not for the reload to
        // finish.
        for(int i = 0; i < 10 && check.height != 1; i++) XTimer.sleep(50);
    }

    //--------------------------------------------------------------------------------------
    /** Navigate back. */
    public boolean goBack() { return go(-1); }

    //--------------------------------------------------------------------------------------
    /** Navigate forward. */
    public boolean goForward() { return go(1); }

    //--------------------------------------------------------------------------------------
    /** Navigate in specified direction.
     @param direction is the direction (+-) to navigate in.
     @return true if the navigation was completed successfully.
     ***/
    private boolean go(final int direction)
    {
        if(browser == null) return false;

        final WebHistory history = browser.getEngine().getHistory();

        int future = history.getCurrentIndex() + direction;

        // Example: at index 0, going back gives -1 and fails. At the last entry, going forward
        // gives the entry count and also fails.
        if(future < 0 || future >= history.getEntries().size()) return false;

        // True is returned as soon as the move is posted. Exceptions from history.go are only
        // logged.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try { history.go(direction); }
                catch(Exception e) { XLogger.exception(e, "XBrowser go"); }
            }
        });

        return true;
    }

    //------------------------------------------------------------------------------------------
    /** Return the XComponent owning this native component. */
    public XComponent getXComponent() { return component; }

    /** Handle resize events. */
    //------------------------------------------------------------------------------------------
    public void componentResized(ComponentEvent e) 
    {
        // Keeps the WebView the same size as the panel. Resizes that arrive before the WebView
        // exists are ignored.
        if(browser != null) browser.setPrefSize(getWidth(), getHeight());
    }

    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    public void componentHidden(ComponentEvent e) {}

    /** Paint the native JFXPanel. */
    @Override
    protected void paintComponent(Graphics g)
    {
        // The owner's overlay is drawn on top of the JavaFX content.
        super.paintComponent(g);

        //--- Draw component stuff ---
        component.drawNative(g);
    }
}
