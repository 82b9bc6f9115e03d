/*
 * Singleton holding one SoundPool and a map from caller keys to the pool's sound ids. inits must
 * run before loadSfx, and play stays silent until setMusicAble(true).
 */
package com.zentalix.zb.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Short sound effects on a SoundPool, played only while sound is enabled.
 */
public class MusicManeger {
	private static MusicManeger instance;

	private SoundPool soundPool;
	private final Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	private boolean musicAble;

	public static synchronized MusicManeger getInstance() {
		if (instance == null) {
			instance = new MusicManeger();
		}
		return instance;
	}

	/**
	 * Starts a new pool; sounds are loaded into it afterwards.
	 */
	@SuppressWarnings("deprecation")
	public void inits(Context context) {
		// Release the old pool and forget its ids, which mean nothing to the new pool.
		if (soundPool != null) {
			soundPool.release();
		}
		// At most four sounds play at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds.clear();
	}

	public void setMusicAble(boolean musicAble) {
		this.musicAble = musicAble;
	}

	/**
	 * Loads the raw sound resource to be played under key.
	 */
	public void loadSfx(Context context, int rawResId, int key) {
		soundIds.put(key, soundPool.load(context, rawResId, 1));
	}

	/**
	 * Plays the sound loaded under key, repeated loop more times; nothing while sound is disabled.
	 */
	public void play(int key, int loop) {
		Integer soundId = soundIds.get(key);
		if (!musicAble || soundPool == null || soundId == null) {
			return;
		}
		// Full volume on both sides, priority 1, normal rate; loop 0 plays once and -1 repeats
		// until stopped.
		soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
	}
}
