package com.briravio.android;

import android.app.Activity;

import core.engine.pages.MapView;
import core.engine.plugin.data.sources.DataSourceHolder;

/**
 * Root of the player activities: the state shared by every player (data source, data folder, local
 * files, video request code) and the types the page scripts talk to.
 */
public abstract class APlayer extends Activity {
	/** When false, the page is not resumed after the video activity returns. */
	public static boolean resumeEnabled = true;
	public static DataSourceHolder dataSource = new DataSourceHolder();
	/** Set in onCreate; getDataPath() is the app's data folder. */
	public static MapView mapView;
	public static int videoRequestCode = 1001;
	/** One session id per process, handed to the route downloader. */
	public static String userSession = java.util.UUID.randomUUID().toString();
	/** Set in onCreate; root of the files served by the local file provider. */
	public static LocalFiles localFiles;

	public static class LocalFiles {
		private final String rootPath;

		public LocalFiles(String rootPath) {
			this.rootPath = rootPath;
		}

		public String getRootPath() {
			return rootPath;
		}
	}

	/** Gives the player whose display mode the page handlers set (0 overlay, 1 page). */
	public interface Controller {
		APlayerSDK26 getPlayer();
	}

	/** Video player exposed to the page scripts. */
	public interface JsVideoPlayer {
		void playVideo(String file);

		void playVideo(String file, int width, int height, String subtitleFile);

		void playVideoNoResume(String file);
	}

	/** Sound player exposed to the page scripts; files are relative to the data folder's NC/. */
	public interface JsSoundPlayer {
		void playNcSoundWithoutMC(String file, boolean start);

		void play();

		void pause();

		void stop();

		void release();
	}

	/** Follows the route being walked; rebound to the live activity. */
	public interface RouteListener {
		void attach(Activity activity);
	}

	public static class RouteTracker implements RouteListener {
		@Override
		public void attach(Activity activity) {
		}
	}
}
