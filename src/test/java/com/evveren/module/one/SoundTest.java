/*
 * Installs the AudioOut speakers, starts the program through Shell with a temporary store and
 * waits for OneModule. The tests drive the toolbar sound chooser by clicking its popup items, then
 * read what reached the speakers: AudioOut.SAMPLES counts decoded samples and AudioOut.CLIPS
 * records the frame counts of played clips. A breaking story is fed straight into newsUpdate, and
 * the opening bell is reached by parsing two server-time strings. Teardown turns the sound off,
 * destroys the module and hides the window on the event thread, stops the data server and restores
 * the shell's properties.
 */
package com.evveren.module.one;

import static com.evveren.module.one.Shell.await;
import static com.evveren.module.one.Shell.field;
import static com.evveren.module.one.Shell.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.evveren.connection.Connection;
import com.evveren.connection.NewsStory;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XMenuPopup;
import com.fendafen.object.XDate;
import com.fendafen.object.XSound;
import com.fendafen.object.XString;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.DataServer;

/**
 * The sounds from the program's start against the stand-ins: the sound chooser's modes with the
 * human and music streams, the voice reading a breaking headline, the news ding and the market
 * bell. With no audio device here, the test speakers (AudioOut) take what the players send.
 */
class SoundTest {
	@TempDir
	static Path store;
	static OneApplication app;
	static OneModule module;
	static DataServer data;
	/**
	 * Incremented before each use, so every story injected in this class gets a new id.
	 */
	static long storyId = 900000;

	@BeforeAll
	static void start() throws Exception {
		// AudioOut is installed before the program, and any player it creates, is started.
		AudioOut.install();
		data = Shell.startProgram(store);
		app = OneApplication.getInstance();
		module = Shell.awaitModule(app);
	}

	@AfterAll
	static void stop() throws Exception {
		// Sound is turned off before the module is destroyed, so no stream is left playing.
		choose("Sound Off");
		run(() -> {
			module.destroy(false);
			app.setVisible(false);
		});
		data.stop();
		Shell.stop();
	}

	/** Clicks the sound chooser's item with that text. */
	static void choose(String text) throws Exception {
		// Both the toolbar's soundBox and that component's menu are private, so Shell.field is
		// applied twice.
		XMenuPopup menu = field(field(module.toolbar, "soundBox"), "menu");
		// The item is found by trimmed text in the popup's Swing tree; if it is missing, menuItem
		// returns null and the resulting NullPointerException is rethrown by run, which fails the
		// test.
		run(() -> ((javax.swing.JMenuItem) OneAppletTest.menuItem(menu.getNative(), text)).doClick());
	}

	static void breakingNews(String headline) throws Exception {
		XArray<NewsStory> news = new XArray<>();
		// The record carries the next id, the headline and the current timestamp divided by 1000,
		// with the other fields fixed.
		news.add(new NewsStory(new XString("I%d|Y1|CMHOT|NHot Wire|D%s|F%d", ++storyId, headline, XDate.timestamp() / 1000),
				Connection.getInstance().getNewsCategories()));
		module.newsUpdate(news, new XArray<>(), 1);
	}

	@Test
	void chooserModesPlayTheHumanAndMusicStreams() throws Exception {
		XSound human = field(module.toolbar, "humanPlayer");
		XSound music = field(module.toolbar, "musicPlayer");
		choose("Human Squawk On - Money.Net Staff");
		long start = AudioOut.SAMPLES.get();
		// isPlaying alone does not show that audio reached the speakers, so the wait also needs
		// more than 22050 new samples after the count taken before the choice.
		await("human squawk decoded", () -> human.isPlaying() && AudioOut.SAMPLES.get() > start + 22050);
		assertFalse(music.isPlaying());
		assertEquals("Human Squawk On - Money.Net Staff", ((XComponent) field(module.toolbar, "soundBox")).getHint().toString());

		choose("Classical Music On");
		// Switching to music must stop the human stream first.
		await("human squawk stopped", () -> !human.isPlaying());
		long music0 = AudioOut.SAMPLES.get();
		await("music decoded", () -> music.isPlaying() && AudioOut.SAMPLES.get() > music0 + 22050);

		choose("Sound Off");
		await("music stopped", () -> !music.isPlaying());
		assertFalse(human.isPlaying());
	}

	@Test
	void voiceReadsABreakingHeadline() throws Exception {
		choose("Automated Squawk - Breaking Headlines");
		long start = AudioOut.SAMPLES.get();
		breakingNews("Fed holds rates steady");
		await("headline spoken", () -> module.newsPlayer.isPlaying() && AudioOut.SAMPLES.get() > start + 11025);
		choose("Sound Off");
		NewsStory story = new NewsStory(new XString("I1|Y1|DFed holds rates steady|F0"), Connection.getInstance().getNewsCategories());
		// The spoken text is checked on a separate story built here from only the id, headline and
		// time fields, and it must equal the headline.
		assertEquals("Fed holds rates steady", story.getSpeech().toString(), "the spoken text ends as the headline does");
	}

	@Test
	void dingOnBreakingNewsAndBellAtTheOpen() throws Exception {
		choose("Bell Ding On - Breaking Headlines");
		AudioOut.CLIPS.clear();
		breakingNews("Oil jumps on supply cut");
		// frames gives the frame count of the ding file, and CLIPS holds such counts, so contains
		// shows whether that clip was played.
		long ding = AudioOut.frames("sounds/ding.wav");
		await("news ding", () -> AudioOut.CLIPS.contains(ding));

		// the server's time a moment before the opening bell of a weekday, then just after it
		Connection.getInstance().serverTime().parseServerTime(new XString("UT 01/05/2024 09:29:58"));
		// The bell field must read -1 after the 09:29:58 time before the 09:30:00 time is sent, so
		// the second time is handled only after the first has been taken in.
		await("clock before the bell", () -> Integer.valueOf(-1).equals(field(module.toolbar.marketTime, "bell")));
		Connection.getInstance().serverTime().parseServerTime(new XString("UT 01/05/2024 09:30:00"));
		long bell = AudioOut.frames("sounds/bell.wav");
		await("market bell", () -> AudioOut.CLIPS.contains(bell));
	}
}
