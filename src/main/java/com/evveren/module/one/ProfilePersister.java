/*
 * Stores the login profile as Properties text in one file under the user's home directory and
 * reads it back. load builds a new Profile, taking each field from its key when the key is present
 * and parseable and using a fallback otherwise. save writes every field plus a version key and
 * returns whether the write succeeded. Both methods walk PROXY_KEYS, so a proxy key left out of
 * that list is neither saved nor loaded.
 */
package com.evveren.module.one;

import com.evveren.utils.Helper;
import com.fendafen.object.XLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Keeps the login profile in a properties file in Helper.HOME_DIR under the user's home. A missing
 * file, or a missing or bad value, gives the default the Profile constants describe.
 */
final class ProfilePersister {

	private static final String FILE_NAME = "profile.properties";
	
	/**
	 * Proxy keys stored beside the profile keys and copied to and from Profile.proxyProfile.
	 */
	private static final String[] PROXY_KEYS = {
		Profile.SOCKS_PROXY_HOST, Profile.SOCKS_PROXY_PORT, Profile.SOCKS_PROXY_VERSION,
		Profile.SOCKS_PROXY_USERNAME, Profile.SOCKS_PROXY_PASSWORD,
		Profile.HTTP_PROTOCOL + Profile.WEB_PROXY_HOST, Profile.HTTP_PROTOCOL + Profile.WEB_PROXY_PORT,
		Profile.HTTP_PROTOCOL + Profile.WEB_PROXY_USERNAME, Profile.HTTP_PROTOCOL + Profile.WEB_PROXY_PASSWORD,
		Profile.HTTPS_PROTOCOL + Profile.WEB_PROXY_HOST, Profile.HTTPS_PROTOCOL + Profile.WEB_PROXY_PORT,
		Profile.HTTPS_PROTOCOL + Profile.WEB_PROXY_USERNAME, Profile.HTTPS_PROTOCOL + Profile.WEB_PROXY_PASSWORD
	};
	
	private ProfilePersister() {}
	
	private static Path getFile() {
		return Paths.get(Helper.USER_HOME, Helper.HOME_DIR, FILE_NAME);
	}
	
	/**
	 * Loads the stored profile. Never returns null.
	 * @return stored profile, or the default profile when there is no readable file
	 */
	static Profile load() {
		Properties properties = new Properties();
		Path file = getFile();
		// A missing path or a directory skips reading, so every field below falls back to its
		// default.
		if (Files.isRegularFile(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				properties.load(in);
			} catch (IOException | IllegalArgumentException e) {
				XLogger.exception(e, ProfilePersister.class + ": Cannot read %s", file);
				// Properties.load may have stored some keys before failing on a bad line or a
				// malformed unicode escape, so clearing makes a broken file give all defaults
				// instead of a mix.
				properties.clear();
			}
		}
		
		Profile profile = new Profile();
		profile.username = properties.getProperty(Profile.USERNAME);
		profile.password = properties.getProperty(Profile.PASSWORD);
		// parseBoolean gives false for null or for any text other than true in any case, so both
		// modes default to off.
		profile.websocketMode = Boolean.parseBoolean(properties.getProperty(Profile.WEBSOCKET));
		profile.proxyMode = Boolean.parseBoolean(properties.getProperty(Profile.PROXY));
		// The value is parsed as a double and truncated by the cast, so "2" gives 2 and "2.9" also
		// gives 2.
		profile.saveMode = (int)getDouble(properties, Profile.SAVE_MODE, Profile.SAVE_MODE_ASK);
		profile.boundsX = getDouble(properties, Profile.BOUNDS_X, 0);
		profile.boundsY = getDouble(properties, Profile.BOUNDS_Y, 0);
		profile.boundsWidth = getDouble(properties, Profile.BOUNDS_W, Profile.APPLICATION_WIDTH);
		profile.boundsHeight = getDouble(properties, Profile.BOUNDS_H, Profile.APPLICATION_HEIGHT);
		profile.frame = (int)getDouble(properties, Profile.FRAME, Profile.FRAME_MAX);
		// The fallback is the zoom the new Profile already holds, so an absent or bad value leaves
		// it unchanged.
		profile.zoom = getDouble(properties, Profile.ZOOM, profile.zoom);
		
		for (String key : PROXY_KEYS) {
			String value = properties.getProperty(key);
			// Absent keys are skipped, so proxyProfile only gains the entries the file has.
			if (value != null) profile.proxyProfile.setProperty(key, value);
		}
		return profile;
	}
	
	/**
	 * Saves the profile, creating the directory when needed. The password is kept as given.
	 * @param profile profile to store
	 * @return true if the file was written
	 */
	static boolean save(Profile profile) {
		Properties properties = new Properties();
		// This key is written on every save but never read back by load.
		properties.setProperty(Profile.VERSION, String.valueOf(com.evveren.connection.Properties.APPLICATION_VERSION));
		// Null fields are left out because Properties, being a Hashtable, throws
		// NullPointerException on a null value; load then reads them back as null.
		if (profile.username != null) properties.setProperty(Profile.USERNAME, profile.username);
		if (profile.password != null) properties.setProperty(Profile.PASSWORD, profile.password);
		properties.setProperty(Profile.WEBSOCKET, String.valueOf(profile.websocketMode));
		properties.setProperty(Profile.PROXY, String.valueOf(profile.proxyMode));
		properties.setProperty(Profile.SAVE_MODE, String.valueOf(profile.saveMode));
		properties.setProperty(Profile.BOUNDS_X, String.valueOf(profile.boundsX));
		properties.setProperty(Profile.BOUNDS_Y, String.valueOf(profile.boundsY));
		properties.setProperty(Profile.BOUNDS_W, String.valueOf(profile.boundsWidth));
		properties.setProperty(Profile.BOUNDS_H, String.valueOf(profile.boundsHeight));
		properties.setProperty(Profile.FRAME, String.valueOf(profile.frame));
		properties.setProperty(Profile.ZOOM, String.valueOf(profile.zoom));
		
		for (String key : PROXY_KEYS) {
			String value = profile.proxyProfile.getProperty(key);
			if (value != null) properties.setProperty(key, value);
		}
		
		Path file = getFile();
		try {
			Files.createDirectories(file.getParent());
			try (OutputStream out = Files.newOutputStream(file)) {
				properties.store(out, null);
			}
			return true;
		} catch (IOException e) {
			// Failures, including one from closing the stream, are logged and reported by the
			// return value; nothing is thrown to the caller.
			XLogger.exception(e, ProfilePersister.class + ": Cannot write %s", file);
			return false;
		}
	}
	
	/**
	 * A missing key makes parseDouble throw NullPointerException and non-numeric text throws
	 * NumberFormatException; both are RuntimeExceptions, so "abc" or no entry yields value while
	 * "1.5" yields 1.5.
	 */
	private static double getDouble(Properties properties, String key, double value) {
		try {
			return Double.parseDouble(properties.getProperty(key));
		} catch (RuntimeException e) {
			return value;
		}
	}
}
