/*
 * Round-trips a Profile through ProfilePersister: save writes profile.properties under
 * Helper.USER_HOME and Helper.HOME_DIR, and load reads it back so each field set before saving can
 * be compared. A second test loads with no file and expects the defaults from Profile and XScreen.
 * The file is deleted after every test, so neither test depends on the order they run in.
 */
package com.evveren.module.one;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.utils.Helper;
import com.fendafen.object.XScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProfilePersisterTest {

	/** The profile file under the home folder Helper read (surefire points user.home into the build folder). */
	private static final Path home = Paths.get(Helper.USER_HOME);

	@AfterEach
	void removeProfile() throws Exception {
		// Removes what the round trip wrote, so a saved profile cannot reach the defaults test or
		// other test classes that read the same home folder.
		Files.deleteIfExists(home.resolve(Helper.HOME_DIR).resolve("profile.properties"));
	}

	@Test
	void saveThenLoadKeepsEveryField() {
		Profile profile = new Profile();
		profile.username = "trader";
		profile.password = "secret";
		profile.websocketMode = true;
		profile.proxyMode = true;
		profile.saveMode = 1;
		profile.boundsX = 10;
		profile.boundsY = 20;
		profile.boundsWidth = 800;
		profile.boundsHeight = 600;
		profile.frame = 0;
		// The zoom is compared with exact equality after going through a text file; 1.5 is exact
		// in binary, so the comparison needs no tolerance.
		profile.zoom = 1.5;
		profile.proxyProfile.setProperty("http.proxyHost", "proxy.local");
		profile.proxyProfile.setProperty("http.proxyPort", "3128");

		// save reports success with true, and a regular file must exist at the expected path
		// afterwards.
		assertTrue(ProfilePersister.save(profile));
		assertTrue(Files.isRegularFile(home.resolve(Helper.HOME_DIR).resolve("profile.properties")));

		Profile loaded = ProfilePersister.load();
		assertEquals("trader", loaded.username);
		assertEquals("secret", loaded.password);
		assertTrue(loaded.websocketMode);
		assertTrue(loaded.proxyMode);
		assertEquals(1, loaded.saveMode);
		assertEquals(10, loaded.boundsX);
		assertEquals(20, loaded.boundsY);
		assertEquals(800, loaded.boundsWidth);
		assertEquals(600, loaded.boundsHeight);
		assertEquals(0, loaded.frame);
		assertEquals(1.5, loaded.zoom);
		// Properties equality compares every entry, so both proxy keys must come back with the
		// same strings.
		assertEquals(profile.proxyProfile, loaded.proxyProfile);
	}

	@Test
	void loadWithoutFileGivesDefaults() throws Exception {
		// Deleted at the start as well, in case a profile file was already there before this class
		// ran.
		Files.deleteIfExists(home.resolve(Helper.HOME_DIR).resolve("profile.properties"));

		Profile profile = ProfilePersister.load();
		assertNull(profile.username);
		assertNull(profile.password);
		assertEquals(Profile.SAVE_MODE_ASK, profile.saveMode);
		assertEquals(Profile.APPLICATION_WIDTH, profile.boundsWidth);
		assertEquals(Profile.APPLICATION_HEIGHT, profile.boundsHeight);
		assertEquals(Profile.FRAME_MAX, profile.frame);
		// The default zoom follows XScreen.SCREEN_SCALE rather than a fixed number.
		assertEquals(XScreen.SCREEN_SCALE, profile.zoom);
		assertTrue(profile.proxyProfile.isEmpty());
	}
}
