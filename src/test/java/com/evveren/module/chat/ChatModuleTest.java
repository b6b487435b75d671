/*
 * Drives the chat module through its actions as a user would, while alice's program and separate
 * bob and carol sessions exchange messages on a live XMPP server. start must run first: it sets
 * the shared alice, bob and chat fields that every test reads, so tests also share rooms such as
 * MARKET. Because rooms keep their history on the server, each test's text carries a millisecond
 * timestamp to keep it unique across runs. has and find scan a room's history, and post types into
 * the module's input box and fires its send action.
 */
package com.evveren.module.chat;

import static com.evveren.connection.ChatSession.await;
import static com.evveren.connection.ChatSession.field;
import static com.evveren.connection.ChatSession.jid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatMessage;
import com.evveren.connection.ChatRoom;
import com.evveren.connection.ChatSession;
import com.evveren.connection.Profile;
import com.evveren.connection.ProfileStore;
import com.evveren.connection.Properties;
import com.evveren.manager.StockMenu;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.fendafen.collection.XHash;
import com.fendafen.component.XComponent;
import com.fendafen.component.XLabel;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XString;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Chat module (type 11) in the program started as alice, with bob on a second chat session,
 * both on the real XMPP server.
 */
class ChatModuleTest {
	/**
	 * The first room in the side panel and the module's default active room, as asserted in the
	 * first test.
	 */
	private static final String MARKET = "market@conference.chat.localhost";
	/**
	 * Set once in start and shared by every test; alice is the handler that ChatSession.start
	 * returns for the program's own user.
	 */
	private static ChatHandler alice;
	private static ChatHandler bob;
	private static ChatModule chat;

	@BeforeAll
	static void start() throws Exception {
		// alice must be connected before bob and before the module is looked up, because the
		// module's rooms belong to alice's session.
		alice = ChatSession.start();
		bob = ChatSession.other("bob");
		ProfileStore.getInstance().profile.chatPolicy = Profile.POLICY_ACCEPT_ALL;
		// Reuses a chat module the active view already holds, or adds one, so start works whatever
		// the program's layout contains.
		ViewFrame frame = OneModule.get().control.active.find(11);
		if (frame == null) frame = OneModule.get().addModule(11, null, null);
		chat = (ChatModule) frame.module;
		// Tests read chat.activeChat straight away, so this waits until a default room is chosen
		// and loading has finished.
		await("the chat module's default room", () -> chat.activeChat != null && !chat.isLoading());
	}

	@AfterAll
	static void stop() {
		// Only bob is disconnected here; alice's session is left as it is.
		bob.disconnect(true);
	}

	/**
	 * Compares the whole text of each message with isEqual, from oldest to newest; an empty
	 * history gives false.
	 */
	private static boolean has(ChatRoom room, String text) {
		for (int i = 0; i < room.history.size(); i++)
			if (room.history.get(i).message.isEqual(text)) return true;
		return false;
	}

	/**
	 * Same scan as has, but returns the first matching message, or null; callers await has first,
	 * so their result is not null.
	 */
	private static ChatMessage find(ChatRoom room, String text) {
		for (int i = 0; i < room.history.size(); i++)
			if (room.history.get(i).message.isEqual(text)) return room.history.get(i);
		return null;
	}

	/**
	 * Sets the private inputBox by reflection and fires the same "send" action the module handles,
	 * with no source or event.
	 */
	private static void post(String text) throws Exception {
		((XComponent) field(chat, "inputBox")).setText(text);
		chat.onAction(new XString("send"), null, null);
	}

	@Test
	void sidePanelDefaultRoomAndMessagesWithTheOtherUser() throws Exception {
		// Entries are action names: "chat:" plus a room id for each room, with a plain "chat"
		// entry last.
		List<String> rooms = field(chat.accordion, "listChats");
		assertEquals(List.of("chat:" + MARKET, "chat:lounge@conference.chat.localhost"), rooms.subList(0, 2));
		assertTrue(rooms.contains("chat:abuse@conference.chat.localhost"), "alice is a chat admin: " + rooms);
		assertEquals("chat", rooms.get(rooms.size() - 1));
		assertEquals(MARKET, chat.activeChat.chat.id.toString());
		await("the room's subject", () -> chat.activeChat.chat.getSubject().isEqual("Market Chat"));

		// a room from the side panel, posted to before bob joins: he gets it as history with its time
		chat.accordion.onAction(new XString("chat:lounge@conference.chat.localhost"), null, null);
		// The accordion action switches activeChat at once, so this is checked without waiting.
		assertEquals("lounge@conference.chat.localhost", chat.activeChat.chat.id.toString());
		// Used both to make the message unique and as the reference time for the history check
		// below.
		long posted = System.currentTimeMillis();
		String early = "lounge opens at " + posted;
		post(early);
		await("alice's own message", () -> has(chat.activeChat.chat, early));
		// The 2 s pause puts bob's join about 2000 ms after the post, outside the 1500 ms
		// tolerance below. A history time stamped at reception would therefore fail, and only the
		// posting time passes.
		Thread.sleep(2000);
		ChatRoom lounge = bob.createChat("lounge@conference.chat.localhost");
		await("history at bob's join", () -> has(lounge, early));
		long time = find(lounge, early).time.getTimestamp();
		assertTrue(Math.abs(time - posted) < 1500, "history keeps the time it was posted: " + (time - posted) + " ms");

		chat.accordion.onAction(new XString("chat:" + MARKET), null, null);
		ChatRoom market = bob.createChat(MARKET);
		String hello = "hello bob " + posted;
		post(hello);
		await("bob reads alice", () -> has(market, hello));
		// Names alice by her user name, which is what the module must mark as important.
		String hi = "hi " + alice.user.name + " " + posted;
		market.send(hi);
		await("alice reads bob", () -> has(chat.activeChat.chat, hi));
		assertTrue(find(chat.activeChat.chat, hi).isImportant, "a message naming alice is marked");
	}

	@Test
	void deskChatOfATickerFromTheStockMenu() throws Exception {
		// The stock menu's "chat:IBM" action opens the desk room, whose id is the lower-cased
		// ticker on the stock subdomain.
		new StockMenu(chat, null, null, new XString("IBM")).onAction(new XString("chat:IBM"), null, null);
		assertEquals("ibm@stock.chat.localhost", chat.activeChat.chat.id.toString());
		await("the room's subject", () -> chat.activeChat.chat.getSubject().isEqual("IBM"));
		ChatRoom desk = bob.createChat("ibm@stock.chat.localhost");
		await("the subject at bob's join", () -> desk.getSubject().isEqual("IBM"));
		desk.send("IBM beat estimates");
		await("alice reads the desk chat", () -> has(chat.activeChat.chat, "IBM beat estimates"));
	}

	/** Fails before the mend of MemberListItem: "Start Private Chat" invited nobody. */
	@Test
	void privateChatFromAMembersMenuInvitesTheMember() throws Exception {
		// Clears the buddy lists and then rebuilds them, so alice.buddies holds bob in a known
		// state whatever earlier runs left.
		ChatSession.clearBuddies(alice, bob);
		ChatSession.makeBuddies(alice, bob);
		new MemberListItem(alice.buddies.get(bob.user.id), chat, null).onAction(new XString("chat"), null, null);
		ChatRoom room = chat.activeChat.chat;
		assertTrue(room.id.contains(new XString("@muc.chat.localhost")), room.id.toString());
		// bob never calls createChat for this room: it shows up in bob.chats only when his session
		// joins after the invitation.
		await("bob joins by his chat policy", () -> bob.chats.contains(room.id));
		bob.chats.get(room.id).send("private hello");
		await("alice reads bob in private", () -> has(room, "private hello"));
	}

	@Test
	void abuseReportReachesTheAdminsRoomAndAdminDeletesAMessage() throws Exception {
		ChatRoom market = bob.createChat(MARKET);
		String spam = "buy my pills " + System.currentTimeMillis();
		market.send(spam);
		chat.accordion.onAction(new XString("chat:" + MARKET), null, null);
		await("alice reads the spam", () -> has(chat.activeChat.chat, spam));
		ChatMessage message = find(chat.activeChat.chat, spam);
		// A later message gives carol's history something to wait for: when it is present, the
		// history has loaded, so a missing spam line means it was deleted.
		market.send("after " + spam);

		assertTrue(bob.reportAbuse(message.member, message));
		chat.accordion.onAction(new XString("chat:abuse@conference.chat.localhost"), null, null);
		// The report text expected in the admins' room: the reporting JID, the reported member's
		// name in brackets, then the spam text.
		String report = "abuse: 1002@chat.localhost(" + message.member.name + "): " + spam;
		await("the report in the abuse room", () -> has(chat.activeChat.chat, report));

		chat.accordion.onAction(new XString("chat:" + MARKET), null, null);
		MessageList list = chat.activeChat.messages;
		// Sets MessageList's private active message by reflection, so "delete" acts on the spam
		// without a mouse selection.
		java.lang.reflect.Field active = MessageList.class.getDeclaredField("active");
		active.setAccessible(true);
		active.set(list, message);
		// the service's answer shows in a modal dialog
		ChatSession.answering("Message from 1002@chat.localhost", () -> list.onAction(new XString("delete"), null, null));
		// A fresh session that joins after the delete, so its history comes from the server and
		// not from a local copy.
		ChatHandler carol = ChatSession.other("carol");
		try {
			ChatRoom fresh = carol.createChat(MARKET);
			await("the room's history", () -> has(fresh, "after " + spam));
			assertFalse(has(fresh, spam), "the deleted message is gone from the room's history");
		} finally {
			carol.disconnect(true);
		}

		// the password goes in the request's body, not in its address that logs keep
		List<String> requests = new CopyOnWriteArrayList<>();
		// Port 0 binds any free port, which is read back when the delete URL is built.
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", exchange -> {
			// Each entry is the request URI, a space, then the body, so the two parts can be told
			// apart below.
			requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		capture.start();
		java.lang.reflect.Field parameters = Properties.class.getDeclaredField("parameters");
		parameters.setAccessible(true);
		@SuppressWarnings("unchecked")
		XHash<Object, XString> values = (XHash<Object, XString>) parameters.get(null);
		// XHash.set returns the earlier value, which the finally block restores even if the delete
		// throws.
		XString url = values.set("CHAT_DELETE_URL", new XString("http://127.0.0.1:" + capture.getAddress().getPort() + "/delete"));
		try {
			ChatSession.answering("Message from 1002@chat.localhost", () -> list.onAction(new XString("delete"), null, null));
		} finally {
			values.set("CHAT_DELETE_URL", url);
			capture.stop(0);
		}
		// The part before the first space is the whole URI; equality with "/delete" means it
		// carries no query string.
		assertEquals("/delete", requests.get(0).substring(0, requests.get(0).indexOf(' ')));
		// The encoded password after "&auth=" can then only be in the body.
		assertTrue(requests.get(0).contains("&auth=" + XLoader.encode(Properties.getPassword())), requests.get(0));
	}

	/** Fails before the mend of paintHtmlString: an emoticon that did not fit looped for ever. */
	@Test
	void messageWithAnEmoticonPaintsInANarrowList() throws Exception {
		ChatRoom market = bob.createChat(MARKET);
		// An emoji written as a surrogate pair.
		market.send("nice \uD83D\uDE00");
		ChatRoom room = alice.chats.get(new XString(MARKET));
		await("the emoticon message", () -> has(room, "nice \uD83D\uDE00"));
		MessageList list = new MessageList(chat.scheme, chat, room);
		// A 60-pixel width is too narrow for the emoticon, which is the case under test.
		list.getNative().setSize(60, 400);
		BufferedImage image = new BufferedImage(60, 400, BufferedImage.TYPE_INT_RGB);
		// Paints offscreen and fails if painting runs longer than 5 s instead of blocking the test
		// run.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> list.getNative().paint(image.getGraphics()));
		// The list's label ends up holding only the emoticon's text.
		assertEquals("\uD83D\uDE00", ((XLabel) field(list, "label")).getText().toString());
	}
}
