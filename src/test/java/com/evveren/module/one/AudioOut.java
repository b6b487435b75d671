/*
 * Replaces audio output for tests so that sounds can be counted on a machine without sound
 * hardware. install() swaps the MP3 player's device factory for one that builds Speaker devices.
 * Each Speaker adds every decoded sample to SAMPLES and sleeps as long as the samples would take
 * to play. Provider, found through the service file, offers one mixer whose lines are clips that
 * add their frame length to CLIPS when started. Both the mixer and the clips are dynamic proxies
 * built by proxy(), which answers the identity methods and fills in default values for primitive
 * results.
 */
package com.evveren.module.one;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.AudioDeviceBase;
import javazoom.jl.player.AudioDeviceFactory;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.JavaSoundAudioDeviceFactory;

/**
 * Test speakers where the machine has no audio device: the MP3 player's output device (jlayer)
 * counts the decoded samples it gets, paced like real playback, and a mixer (registered in
 * META-INF/services) hands out clips that record each start with the length of the sound.
 */
final class AudioOut {
	/** Samples the MP3 player decoded into the device. */
	static final AtomicLong SAMPLES = new AtomicLong();
	/** The frame length of each clip started. */
	static final List<Long> CLIPS = new CopyOnWriteArrayList<>();

	private AudioOut() {}

	static void install() {
		// Removes the Java Sound device factory from the system registry and adds one that builds
		// a new Speaker for each device requested.
		FactoryRegistry registry = FactoryRegistry.systemRegistry();
		registry.removeFactoryType(JavaSoundAudioDeviceFactory.class);
		registry.addFactory(new AudioDeviceFactory() {
			@Override
			public AudioDevice createAudioDevice() {
				return new Speaker();
			}
		});
	}

	/** The frame length of a bundled sound. */
	static long frames(String name) throws Exception {
		// Resource names are relative to /com/resource/. The frame length may be
		// AudioSystem.NOT_SPECIFIED when the file format does not state it.
		return AudioSystem.getAudioFileFormat(AudioOut.class.getResource("/com/resource/" + name)).getFrameLength();
	}

	static final class Speaker extends AudioDeviceBase {
		@Override
		protected void writeImpl(short[] samples, int offset, int length) throws JavaLayerException {
			SAMPLES.addAndGet(length);
			try {
				// Sleeps for the playback time of the samples, in milliseconds. For example, 1152
				// samples of stereo 44100 Hz audio give 1152000 / 88200, which truncates to 13 ms.
				Thread.sleep(length * 1000L / (getDecoder().getOutputFrequency() * getDecoder().getOutputChannels()));
			} catch (InterruptedException e) {
				// Sets the interrupt flag again so the interrupt is not lost to the caller.
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public int getPosition() {
			return 0;
		}
	}

	/**
	 * Public, with an implicit public constructor, because ServiceLoader must create it from
	 * META-INF/services.
	 */
	public static final class Provider extends MixerProvider {
		/**
		 * Mixer.Info's constructor is protected, hence the empty anonymous subclass.
		 */
		private static final Mixer.Info INFO = new Mixer.Info("Test speakers", "tests", "records clips", "1") {};
		private static final Mixer MIXER = proxy(Mixer.class, (method, args) -> {
			switch (method.getName()) {
				case "getMixerInfo": return INFO;
				// Only clip lines are reported as supported.
				case "isLineSupported": return ((Line.Info) args[0]).getLineClass() == Clip.class;
				// Each getLine call builds a fresh clip with its own frame count.
				case "getLine": return clip();
				case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
				// Asked without an argument, the mixer lists a single clip line; asked about a
				// given line, it lists none.
				case "getSourceLineInfo": return args == null ? new Line.Info[] {new DataLine.Info(Clip.class, null)} : new Line.Info[0];
				default: return null;
			}
		});

		@Override
		public Mixer.Info[] getMixerInfo() {
			return new Mixer.Info[] {INFO};
		}

		@Override
		public Mixer getMixer(Mixer.Info info) {
			// A null info or the mixer's own info yields the one mixer; any other info is
			// rejected.
			if (info != null && info != INFO) throw new IllegalArgumentException(String.valueOf(info));
			return MIXER;
		}

		private static Clip clip() {
			// A one-element array lets the handler lambda change the count captured for this clip.
			long[] frames = {0};
			return proxy(Clip.class, (method, args) -> {
				switch (method.getName()) {
					case "open":
						// Only an open call with an audio stream records a length; other open
						// calls leave it at 0.
						if (args != null && args[0] instanceof AudioInputStream) frames[0] = ((AudioInputStream) args[0]).getFrameLength();
						return null;
					case "start":
						CLIPS.add(frames[0]);
						return null;
					// The long count is narrowed to int, the type that Clip.getFrameLength
					// returns.
					case "getFrameLength": return (int) frames[0];
					case "getLineInfo": return new DataLine.Info(Clip.class, null);
					case "getControls": return new Control[0];
					default: return null;
				}
			});
		}
	}

	/**
	 * Unlike the java.util.function types, this handler may throw checked exceptions.
	 */
	interface Handler {
		Object call(Method method, Object[] args) throws Exception;
	}

	/** A proxy answering through handler, with false or 0 for the primitives it leaves null. */
	private static <T> T proxy(Class<T> type, Handler handler) {
		return type.cast(Proxy.newProxyInstance(AudioOut.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			// The Object methods are answered here by identity, so proxies work in equality checks
			// and as keys without reaching the handler.
			if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
			if (method.getName().equals("equals")) return proxy == args[0];
			if (method.getName().equals("toString")) return type.getSimpleName() + " of the test speakers";
			Object value = handler.call(method, args);
			Class<?> result = method.getReturnType();
			if (value != null || !result.isPrimitive() || result == void.class) return value;
			// A null for a primitive result would fail on unboxing. Booleans therefore get false,
			// longs 0L, floats 0f and every other primitive an Integer 0.
			return result == boolean.class ? (Object) false : result == long.class ? (Object) 0L : result == float.class ? (Object) 0f : (Object) 0;
		}));
	}
}
