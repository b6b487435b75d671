/*
 * Integration tests that drive the program logged in as alice against a second chat session for
 * bob. The two sessions are static and shared by every test, so each test first clears or sets the
 * buddy and policy state it relies on. Results that arrive asynchronously are waited for by await
 * polling or by CompletableFuture timeouts. Dialogs raised during an action are handled through
 * answering.
 */
package com.evveren.connection;

import static com.evveren.connection.ChatSession.answering;
import static com.evveren.connection.ChatSession.await;
import static com.evveren.connection.ChatSession.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.manager.MemberManager;
import com.evveren.manager.MemberSearcher;
import com.evveren.manager.ProfileManager;
import com.evveren.manager.ProfileViewer;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.fendafen.collection.XHash;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XString;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Buddies, profile and shares in the program started as alice, with bob on a second chat session,
 * both on the real XMPP server (and the user search stand-in).
 */
class ChatHandlerTest {
	private static ChatHandler alice;
	private static ChatHandler bob;

	@BeforeAll
	static void start() throws Exception {
		alice = ChatSession.start();
		bob = ChatSession.other("bob");
		// This is set once for the whole class and never restored.
		ProfileStore.getInstance().profile.notifyShare = false;
	}

	@AfterAll
	static void stop() {
		// Only bob's session is closed; alice's is not closed here.
		bob.disconnect(true);
	}

	/** Names of the members a search from the session finds (MemberSearcher's "result" actions). */
	private static List<String> search(ChatHandler chat, String keyword) throws Exception {
		List<String> names = new ArrayList<>();
		CompletableFuture<List<String>> done = new CompletableFuture<>();
		// The callback gets one event per member found and then one with a null parameter; that
		// null completes the future with the names gathered so far, each formatted as name
		// <email>.
		chat.searchMembers(new XString(keyword), "result", (action, source, event) -> {
			if (event.parameter == null) done.complete(names);
			else names.add(((ChatMember) event.parameter).name + " <" + ((ChatMember) event.parameter).email + ">");
		});
		// Throws TimeoutException if the closing null event does not arrive within 20 seconds.
		return done.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Depth-first: returns the first instance of type in child order, searching inside each child
	 * container before moving to the next sibling, or null if there is none.
	 */
	private static <T> T find(XContainer container, Class<T> type) {
		for (int i = 0; i < container.size(); i++) {
			XComponent child = container.get(i);
			if (type.isInstance(child)) return type.cast(child);
			T found = child instanceof XContainer ? find((XContainer) child, type) : null;
			if (found != null) return found;
		}
		return null;
	}

	@Test
	void buddyInvitedByIdAcceptedShownAliasedFoundAndRemoved() throws Exception {
		// The shared sessions may still hold buddies from earlier tests.
		ChatSession.clearBuddies(alice, bob);
		ProfileStore.getInstance().profile.buddyPolicy = Profile.POLICY_ACCEPT_ALL;
		MemberSearcher searcher = new MemberSearcher(OneModule.get());
		((XComponent) field(searcher, "buddyId")).setText("1002");
		// answering handles the dialog that invite raises, whose title is the publisher followed
		// by " - Buddy Request".
		answering(Properties.getPublisher() + " - Buddy Request", () -> searcher.onAction(new XString("invite"), null, null));
		// bob's accept-all policy should make both rosters list each other as buddies.
		await("bob accepts by his buddy policy", () -> alice.buddies.contains(bob.user.id) && alice.buddies.get(bob.user.id).isBuddy
				&& bob.buddies.contains(alice.user.id) && bob.buddies.get(alice.user.id).isBuddy);
		assertEquals(ChatMember.STATUS_ONLINE, alice.buddies.get(bob.user.id).status);

		MemberManager buddies = new MemberManager(OneModule.get());
		XContainer body = field(buddies, "body");
		// After the clear, bob is expected to be the only buddy, so he is on the first line.
		XContainer line = (XContainer) body.get(0);
		assertEquals(bob.user.id, ((ChatMember) field(line, "member")).id);
		// Child 2 of the line is the alias field; apply sends it to alice's roster.
		line.get(2).setText("Bobby");
		buddies.onAction(new XString("apply"), null, null);
		await("the alias in alice's roster", () -> alice.buddies.get(bob.user.id).name.isEqual("Bobby"));

		assertEquals(List.of("Bob Stone <bob@example.com>"), search(alice, "bob@example.com"));
		bob.setSearchable(false);
		// A partial-match search must not show a member who has turned searching off; turning it
		// back on makes the same query find him.
		assertEquals(List.of(), search(alice, "stone"), "a partial match of a user hidden from search");
		bob.setSearchable(true);
		assertEquals(List.of("Bob Stone <bob@example.com>"), search(alice, "stone"));

		alice.removeBuddy(bob.user.id);
		// Removal has to drop the entry from both rosters, not only from alice's.
		await("both rosters without the other", () -> !alice.buddies.contains(bob.user.id) && !bob.buddies.contains(alice.user.id));
	}

	/** Fails before the mend of Reject All, which answered "unsubscribe" and left the request pending. */
	@Test
	void rejectAllDeclinesABuddyRequest() throws Exception {
		ChatSession.clearBuddies(alice, bob);
		ProfileStore.getInstance().profile.buddyPolicy = Profile.POLICY_REJECT_ALL;
		CompletableFuture<Stanza> declined = new CompletableFuture<>();
		StanzaListener listener = declined::complete;
		// Completes the future when alice receives an unsubscribed presence from bob's bare
		// address, which is how his reject-all policy declines.
		alice.connection.addAsyncStanzaListener(listener, new AndFilter(PresenceTypeFilter.UNSUBSCRIBED, FromMatchesFilter.createBare(bob.user.id.toString())));
		try {
			alice.addBuddy(bob.user.id, null);
			declined.get(15, TimeUnit.SECONDS);
			Roster roster = field(alice, "roster");
			await("alice's request no longer pending", () -> {
				RosterEntry entry = roster.getEntry(bob.user.id.toString());
				// No entry, or an entry with no pending subscription status, means the request is
				// no longer outstanding.
				return entry == null || entry.getStatus() == null;
			});
		} finally {
			// Removes the listener and sets the policy back to ask-user, so later tests start from
			// that policy even if this one fails.
			alice.connection.removeAsyncStanzaListener(listener);
			ProfileStore.getInstance().profile.buddyPolicy = Profile.POLICY_ASK_USER;
		}
	}

	@Test
	void profileNicknameCheckAvatarInTheVCardAndTheViewer(@TempDir Path dir) throws Exception {
		Path avatar = dir.resolve("me.png");
		// Copies the bundled avatar image into the temporary directory so the avatar field gets a
		// real file path.
		try (InputStream in = XBitmap.class.getResourceAsStream("/com/resource/Avatar.png")) {
			Files.copy(in, avatar);
		}
		ProfileManager manager = new ProfileManager(OneModule.get());
		manager.update();
		XContainer grid = field(manager, "fieldGrid");
		grid.get(1).setText("al ice");
		// Grid child 1 is the nickname; a space in it makes apply return false and raise an
		// Invalid Nickname dialog.
		assertFalse(answering("Invalid Nickname", manager::apply), "a nickname with a space is refused");
		grid.get(1).setText("Alicia");
		// Grid child 4 takes the avatar file path.
		grid.get(4).setText(avatar.toString());
		((XComponent) field(manager, "visibleBox")).setChecked(true);
		assertTrue(manager.apply());
		await("the nickname in use", () -> alice.user.name.isEqual("Alicia"));
		await("alice's avatar in her vCard", () -> bob.loadAvatar(alice.user.id) != null);
		await("alice visible in search", () -> {
			try {
				// Checked exceptions from search are rethrown unchecked inside the condition.
				return search(bob, "walker").contains("Alice Walker <alice@example.com>");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		// the viewer of a profile without stored data shows the name the chat knows
		ProfileViewer viewer = new ProfileViewer(OneModule.get(), ProfileStore.getInstance().getProfile(bob.user.id));
		// The viewer's first label is compared with the name that alice's member list holds for
		// bob.
		assertEquals(alice.members.get(bob.user.id).name, find(viewer, XLabel.class).getText());
	}

	@Test
	void moduleAndPortfolioSharedWithABuddyWhoOpensThem() throws Exception {
		ChatSession.clearBuddies(alice, bob);
		ChatSession.makeBuddies(alice, bob);
		ProfileStore.getInstance().profile.sharePolicy = Profile.POLICY_ACCEPT_ALL;
		List<XString> received = new ArrayList<>();
		bob.addListener(new ChatListener() {
			public void chatCreated(ChatRoom room, boolean multi, boolean failed) {}
			public void chatChanged(ChatRoom room, XString subject) {}
			public void messageReceived(ChatRoom room, ChatMessage message, boolean sound) {}
			public void shareReceived(XString sender, XString share) { received.add(share); }
			public void memberUpdate(ChatRoom room, XHash<XString, ChatMember> members) {}
			public void buddyUpdate(XHash<XString, ChatMember> buddies, boolean online) {}
			public void userUpdate(ChatMember user) {}
		});

		ViewFrame frame = OneModule.get().control.active.frames.get(0);
		// buildShare is only compared once the module has finished loading.
		await("the module in the view", () -> !frame.module.isLoading());
		frame.onAction(new XString("send:" + bob.user.id), null, new XEvent());
		await("bob receives the module", () -> !received.isEmpty());
		XString share = received.get(0);
		// What bob receives must equal what the frame itself builds.
		assertEquals(frame.buildShare(), share);

		int frames = OneModule.get().control.active.frames.size();
		bob.share(alice.user.id, share);
		// alice's accept-all share policy should open the shared module as one more frame in the
		// active view.
		await("alice's view opens the shared module", () -> OneModule.get().control.active.frames.size() == frames + 1);

		PortfolioStore portfolios = PortfolioStore.getInstance();
		int count = portfolios.size();
		bob.share(alice.user.id, portfolios.get(0).buildShare());
		await("the shared portfolio", () -> portfolios.size() == count + 1);
		assertNotNull(portfolios.get(count).name);
		// The received portfolio is appended at index count, and its name contains " from ".
		assertTrue(portfolios.get(count).name.contains(new XString(" from ")), portfolios.get(count).name.toString());
	}
}
