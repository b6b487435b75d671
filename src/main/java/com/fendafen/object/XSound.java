/*
 * Plays sounds two ways. A clip source is opened at construction from the classpath. Any other
 * source is read as a URL and streamed through a new AdvancedPlayer each time it plays. Instances
 * are cached by their source text. The playId counter is shared by play and stop: each play or
 * stop takes a new value, and a loop continues only while its value is still current. speak points
 * this instance at a URL built from the setSpeakEngine values and the text, then plays it.
 */
package com.fendafen.object;

import com.evveren.utils.Helper;
import com.fendafen.collection.XHash;
import com.fendafen.connection.XLoader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import javazoom.jl.player.advanced.AdvancedPlayer;
import javazoom.jl.player.advanced.PlaybackEvent;
import javazoom.jl.player.advanced.PlaybackListener;

public class XSound {
	
	public static boolean SOUND_MUTE = false;
	/**
	 * Keyed by source.toString(), so the first isClip choice made for a key stays with it.
	 */
	private static final XHash<String, XSound> SOUNDS = new XHash<String, XSound>();
	private static String URL = "";
	private static String CUSTOMER = "";
	private static String DOMAIN = "";
	
	public static void setSpeakEngine(Object url, Object customer, Object domain) {
		URL = url.toString();
		CUSTOMER = customer.toString();
		DOMAIN = domain.toString();
	}
	
	public static XSound get(Object source, boolean isClip) {
		// While muted nothing is created or cached, and callers get null.
		if (SOUND_MUTE) {
			return null;
		}
		XSound sound = SOUNDS.get(source.toString());
		if (sound != null) {
			return sound;
		}
		sound = new XSound(source, isClip);
		SOUNDS.set(source.toString(), sound);
		return sound;
	}
	
	public static boolean play(Object source, boolean isClip) {
		XSound sound = get(source, isClip);
		if (sound == null) {
			return false;
		}
		sound.play(false, true);
		return true;
	}
	
	private Object file = null;
	private Clip sound = null;
	private AdvancedPlayer player = null;
	private boolean isPlaying = false;
	private final AtomicInteger playId = new AtomicInteger();

	public XSound(Object source, boolean isClip) {
		setSource(source, isClip);
	}

	private void setSource(Object source, boolean isClip) {
		this.file = source;
		if (this.file == null) {
			return;
		}

		try {
			if (isClip) {
				this.sound = AudioSystem.getClip();
				// Clips are loaded from under /com/resource/ on the classpath; a failure is logged
				// and no exception leaves the constructor.
				try (InputStream in = new BufferedInputStream(XSound.class.getResourceAsStream("/com/resource/" + this.file.toString()));
						AudioInputStream stream = AudioSystem.getAudioInputStream(in)) {
					this.sound.open(stream);
				}
			}
		} catch (Exception e) {
			XLogger.exception(e, XSound.class + ": setSource");
		}
	}

	private boolean prepare() {
		synchronized (this) {
			if (this.file == null) {
				XLogger.log(XSound.class + ": No sound file found!");
				return false;
			}

			try {
				// Built fresh for each play from a newly opened stream.
				this.player = new AdvancedPlayer(new URL(this.file.toString()).openStream());
				this.player.setPlayBackListener(new PlaybackListener() {
					public void playbackFinished(PlaybackEvent event) {
						// Only the current player's finish clears the flag, so a replaced player
						// ending late leaves the new one marked as playing.
						if (event.getSource() == player) {
							isPlaying = false;
						}
					}
				});
				return true;
			} catch (Exception e) {
				XLogger.exception(e, XSound.class + ": prepare");
			}
			return false;
		}
	}
	
	public boolean isPlaying() {
		return (this.sound != null && this.sound.isRunning()) || this.isPlaying;
	}
	
	public void speak(Object text, boolean async) {
		if (SOUND_MUTE || text == null || text.toString().trim().isEmpty()) {
			return;
		}
		if (async) {
			Helper.submitToPool(() -> {
				speak(text, false);
			});
		} else {
			// Replaces this instance's source, so later play calls use the last spoken request.
			setSource(URL + CUSTOMER + "vox?url=" + XLoader.encode(DOMAIN) + "&voxtext=" + XLoader.encode(text) + "&save=1", false);
			play(false, false);
		}
	}
	
	public void play(boolean loop, boolean async) {
		if (SOUND_MUTE || this.file == null) {
			return;
		}
		if (async) {
			Helper.submitToPool(() -> {
				play(loop, false);
			});
		} else {
			int id = 0;
			try {
				if (this.sound != null) {
					this.sound.stop();
					this.sound.setFramePosition(0);
					// The id is taken before start, so a stop arriving during playback moves the
					// counter and ends looping.
					id = playId.incrementAndGet();
					this.sound.start();
					if (loop) {
						// Clip.start returns at once, so the thread waits for the clip's length,
						// converted from microseconds to milliseconds.
						XTimer.sleep((int) (this.sound.getMicrosecondLength() / 1000));
					}
				} else {
					stop();
					// Taken after stop(), because stop moves the counter too and would otherwise
					// cancel this very loop.
					id = playId.incrementAndGet();
					isPlaying = prepare() && this.player != null;
					if (isPlaying) {
						this.player.play();
					}
				}
			} catch (Exception e) {
				XLogger.exception(e, "XSound play");
			}
			// Repeats after a one-second pause only while no later play or stop has come; either
			// one ends this loop, so two loops never run on one sound.
			if (loop && id == playId.get()) {
				XTimer.sleep(1000);
				if (id == playId.get()) {
					play(loop, false);
				}
			}
		}
	}
	
	public void stop() {
		synchronized (this) {
			// Moving the counter makes any pending loop see a newer id and end.
			playId.incrementAndGet();
			try {
				if (this.sound != null) {
					this.sound.stop();
				} else if (this.player != null && isPlaying) {
					// Cleared before stopping, so the player is seen as idle.
					isPlaying = false;
					this.player.stop();
				}
			} catch (Exception e) {
				XLogger.exception(e, "XSound stop");
			}
		}
	}

}
