package com.evveren.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.utils.Helper;
import com.fendafen.collection.XHash;
import com.fendafen.object.XString;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.WebService;

/**
 * Users' chat profiles in the settings store: one user saves a nickname, another sees it in that
 * user's profile and can't take it.
 */
class ChatProfileTest {
    @TempDir
    Path store;

    /**
     * A fresh hash is passed on each call, so nothing from alice's sign-in is carried into bob's;
     * the password goes in hashed, as Helper.getHashedPassword makes it.
     */
    private static void signIn(int port, String user, String password, String chatId) {
        XHash<Object, XString> parameters = new XHash<>();
        parameters.set("USER", new XString(user));
        parameters.set("AUTH", new XString(Helper.getHashedPassword(password)));
        parameters.set("CHATUSER", new XString(chatId));
        parameters.set("CHATDOMAIN", new XString("chat.localhost"));
        parameters.set("SETTINGS_STORE_URL", new XString("http://localhost:" + port + "/settings?USER=##USER##&AUTH=##AUTH##"));
        Properties.setNative(null, parameters);
    }

    @Test
    void savedNicknameIsSeenByOthersAndTakenForThem() throws Exception {
        // Kept for the finally block: null means the property was unset, and it must then be
        // cleared, because System.setProperty rejects a null value.
        String folder = System.getProperty("stubs.store");
        System.setProperty("stubs.store", store.toString());
        WebService web = WebService.create(0);
        web.start();
        try {
            signIn(web.getPort(), "alice", "alice123", "1001");
            Profile alice = new Profile(new XString("1001@chat.localhost"));
            alice.load(true);
            alice.nick.value = new XString("Trader1");
            assertTrue(alice.save());

            signIn(web.getPort(), "bob", "bob123", "1002");
            Profile bob = new Profile(new XString("1002@chat.localhost"));
            // bob asks in lower case for the nick alice saved as "Trader1" and is refused;
            // String.valueOf turns a null answer into "null", so a free answer fails the assertion
            // instead of throwing.
            assertEquals("Nickname trader1 is taken", String.valueOf(bob.checkNick(new XString("trader1"), true)));
            assertNull(bob.checkNick(new XString("Bobby"), true));
            // A new Profile for alice's address is read back from the store while bob is signed
            // in.
            Profile seen = new Profile(new XString("1001@chat.localhost"));
            seen.load(true);
            assertEquals("Trader1", seen.nick.value.toString());
        } finally {
            web.stop();
            ProfileStore.getInstance().clear();
            Properties.setNative(null, null);
            if (folder == null) System.clearProperty("stubs.store");
            else System.setProperty("stubs.store", folder);
        }
    }
}
