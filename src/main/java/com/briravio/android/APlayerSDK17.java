package com.briravio.android;

import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.File;

/**
 * Adds the JavaScript video and sound players (API 17 on: only annotated methods reach the page).
 */
public abstract class APlayerSDK17 extends APlayer {

	public abstract Class<?> getVideoActivityClass();

	public abstract void pauseSoundPlayers();

	/** The page's video player; the subclass resolves the file and starts getVideoActivityClass(). */
	public abstract class JsVideoPlayerImpl implements APlayer.JsVideoPlayer {
		@JavascriptInterface
		public void playVideo(String file) {
			playVideo(file, 0, 0, null);
		}
	}

	/** One MediaPlayer over a sound file of the data folder's NC/; the flag makes it loop. */
	public static class JsSoundPlayerImpl implements APlayer.JsSoundPlayer {
		private final boolean looping;
		private MediaPlayer player;

		public JsSoundPlayerImpl(boolean looping) {
			this.looping = looping;
		}

		@JavascriptInterface
		public synchronized void playNcSoundWithoutMC(String file, boolean start) {
			release();
			try {
				player = new MediaPlayer();
				player.setDataSource(new File(APlayer.mapView.getDataPath() + "/NC", file).getPath());
				player.setLooping(looping);
				player.prepare();
				if (start)
					player.start();
			} catch (Exception e) {
				Log.w("JsSoundPlayer", "cannot play " + file, e);
				release();
			}
		}

		@JavascriptInterface
		public synchronized void play() {
			if (player != null && !player.isPlaying())
				player.start();
		}

		@JavascriptInterface
		public synchronized void pause() {
			if (player != null && player.isPlaying())
				player.pause();
		}

		@JavascriptInterface
		public synchronized void stop() {
			if (player == null)
				return;
			if (player.isPlaying())
				player.pause();
			player.seekTo(0);
		}

		@JavascriptInterface
		public synchronized void release() {
			if (player != null)
				player.release();
			player = null;
		}
	}
}
