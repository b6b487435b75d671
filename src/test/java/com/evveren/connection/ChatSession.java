package com.evveren.connection;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.evveren.module.one.OneApplication;
import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XIterator;
import com.fendafen.object.XString;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;

import stubs.Data;
import stubs.SearchComponent;
import stubs.WebService;

/**
 * The chat tests' two users: the program started as alice (its command-line sign-in against the
 * in-process web stand-in, so OneModule and ChatHandler.getInstance() are hers) and a second
 * ChatHandler session for another user, both on the real prosody that stubs/xmpp/start runs
 * (.ci/run starts it; without it the tests fail).
 */
public final class ChatSession {
    public static final String DOMAIN = "chat.localhost";
    private static WebService web;

    private ChatSession() {
    }

    /** Starts the program as alice once per JVM and gives her connected ChatHandler. */
    public static synchronized ChatHandler start() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 5222)) {
        } catch (Exception e) {
            fail("no XMPP server on localhost:5222: run stubs/xmpp/start (.ci/run does)", e);
        }
        if (web == null) {
            web = WebService.create(0);
            web.start();
            System.setProperty("SETTINGS_URL", "http://localhost:" + web.getPort() + "/login");
        }
        try {
            SearchComponent.start();
        } catch (java.io.IOException e) {
            // refused only while another stand-in process already serves search.chat.localhost
        }
        Field instance = ChatHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ChatHandler chat = (ChatHandler) instance.get(null);
        if (OneModule.get() == null || chat == null || !chat.username.isEqual("1001") || !chat.isConnected()) {
            // Another test's program may hold the singleton: the new sign-in gets its own.
            if (chat != null) chat.disconnect(true);
            instance.set(null, null);
            new OneApplication(new XString("alice"), new XString(Helper.getHashedPassword("alice123")));
            await("the main window", () -> OneModule.get().control != null && !OneModule.get().isLoading());
            await("alice's chat connection", () -> instance(instance) != null && instance(instance).isConnected());
            chat = ChatHandler.getInstance();
        }
        return chat;
    }

    private static ChatHandler instance(Field instance) {
        try {
            return (ChatHandler) instance.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A second chat session, the one the program of the user name would open. */
    public static ChatHandler other(String name) throws Exception {
        JSONObject user = Data.user(name);
        Constructor<ChatHandler> constructor = ChatHandler.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        ChatHandler chat = constructor.newInstance();
        chat.username = new XString((String) user.get("id"));
        chat.password = new XString((String) user.get("password"));
        chat.members.clear();
        chat.user = new ChatMember(chat.username.append('@').append(chat.domain), chat);
        chat.members.set(chat.user.id, chat.user);
        assertTrue(chat.connect(), name + " signs in to the chat");
        // connect() names the user after the profile of this JVM's program; its own program names it so
        chat.user.update(new XString(name), 0);
        return chat;
    }

    public static XString jid(String name) {
        return new XString(Data.user(name).get("id") + "@" + DOMAIN);
    }

    /** Drops every roster entry of the sessions, so a test starts without buddies. */
    public static void clearBuddies(ChatHandler... chats) {
        for (ChatHandler chat : chats) {
            List<XString> ids = new ArrayList<>();
            for (XIterator<XString> it = chat.buddies.iterator(); !it.isEmpty(); ) ids.add(it.next());
            for (XString id : ids) chat.removeBuddy(id);
        }
        for (ChatHandler chat : chats) await("empty roster", chat.buddies::isEmpty);
    }

    /** Makes alice and the other session mutual buddies (the other accepting by its policy). */
    public static void makeBuddies(ChatHandler alice, ChatHandler other) {
        ProfileStore.getInstance().profile.buddyPolicy = Profile.POLICY_ACCEPT_ALL;
        alice.addBuddy(other.user.id, null);
        await("mutual buddies", () -> alice.buddies.contains(other.user.id) && alice.buddies.get(other.user.id).isBuddy
                && other.buddies.contains(alice.user.id) && other.buddies.get(alice.user.id).isBuddy);
    }

    /** Runs an action that ends in a modal dialog of that title, closes the dialog and gives the result. */
    public static <T> T answering(String title, java.util.concurrent.Callable<T> action) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(action);
        new Thread(task).start();
        await("the dialog " + title, () -> dialog(title) != null);
        dialog(title).dispose();
        return task.get(15, java.util.concurrent.TimeUnit.SECONDS);
    }

    public static void answering(String title, Runnable action) throws Exception {
        answering(title, () -> {
            action.run();
            return null;
        });
    }

    public static java.awt.Dialog dialog(String title) {
        for (java.awt.Window window : java.awt.Window.getWindows())
            if (window instanceof java.awt.Dialog && window.isShowing() && title.equals(((java.awt.Dialog) window).getTitle()))
                return (java.awt.Dialog) window;
        return null;
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws Exception {
        Class<?> type = object.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) throw e;
            }
        }
    }
}
