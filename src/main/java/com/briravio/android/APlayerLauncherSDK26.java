package com.briravio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import core.lib.download.group.DownloadContext;
import core.lib.download.task.RouteDownloader;
import core.lib.update.Updater;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The launcher: shows the background and version, asks first when roaming, checks the app's content on the server,
 * downloads it into getStorageRoot() + appTarget.folder when it is missing or out of date, then starts getPlayerClass().
 * The network work runs on the thread in {@link #worker}; every screen change is posted to the UI thread.
 */
public abstract class APlayerLauncherSDK26 extends Activity {
	/** The app whose content is launched: its id and its folder under the storage root (both getTargetApp()). */
	public static class AppTarget {
		public final String id, folder;
		public AppTarget(String id, String folder) {
			this.id = id;
			this.folder = folder;
		}
	}

	protected AppTarget appTarget;
	/** The dialog on screen (status, roaming question or no-data notice); positionDialogBottom() places and shows it. */
	protected AlertDialog dialog;
	/** The update check and download; null until started. */
	public Thread worker;
	private AlertDialog status;

	public abstract int getTrialStringId();
	public abstract String getLanguage();
	public abstract int getNoConnectionForUpdatesStringId();
	public abstract int getNoConnectionToDownloadStringId();
	public abstract int getNoDataForAppStringId();
	public abstract int getNoDataNoConnexionMessageId();
	public abstract int getNoDataNoConnexionOkId();
	public abstract int getNoDataNoConnexionTitleId();
	public abstract int getNoDataStringId();
	public abstract Class<?> getPlayerClass();
	public abstract String getAppName(String parameter);
	public abstract int getRoamingConnexionMessageId();
	public abstract int getRoamingConnexionNotOkId();
	public abstract int getRoamingConnexionOkId();
	public abstract int getRoamingConnexionTitleId();
	public abstract String getTargetApp();
	public abstract int getUpdateInProgressStringId();
	public abstract int getUpdatedId();
	public abstract int getVersionViewId();
	public abstract void showBackgroundLayout();
	public abstract Updater createUpdater();
	public abstract int getUpToDateId();
	public abstract String getBaseUrl();
	public abstract int getCannotStartAppId();
	public abstract int getCannotUpdateId();
	public abstract int getCheckForUpdatesId();
	public abstract int getDownloadingId();

	public boolean allowsOfflineStart() {
		return true;
	}

	public void positionDialogBottom() {
		dialog.show();
	}

	public RouteDownloader createRouteDownloader(DownloadContext group, String srcUrl) {
		return new RouteDownloader(getStorageRoot() + appTarget.folder, appTarget.id, appTarget.folder, srcUrl, group);
	}

	/** The local storage root, ending with a separator. */
	public String getStorageRoot() {
		return getFilesDir().getPath() + "/";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appTarget = new AppTarget(getTargetApp(), getTargetApp());
		showBackgroundLayout();
		TextView version = (TextView) findViewById(getVersionViewId());
		try {
			if (version != null)
				version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// no version to show
		}
		NetworkInfo net = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (net != null && net.isRoaming()) {
			dialog = new AlertDialog.Builder(this).setTitle(getRoamingConnexionTitleId()).setMessage(getRoamingConnexionMessageId())
					.setCancelable(false)
					.setPositiveButton(getRoamingConnexionOkId(), (d, w) -> startWorker())
					.setNegativeButton(getRoamingConnexionNotOkId(), (d, w) -> finish()).create();
			positionDialogBottom();
		} else {
			startWorker();
		}
	}

	/** Backing out stops the worker; the UI steps it already posted do nothing on a finishing activity. */
	@Override
	protected void onDestroy() {
		if (worker != null)
			worker.interrupt();
		super.onDestroy();
	}

	private boolean isGone() {
		return isFinishing() || isDestroyed();
	}

	private void startWorker() {
		worker = new Thread(this::update, "launcher");
		worker.start();
	}

	/** Runs on the worker thread. */
	private void update() {
		File data = new File(getStorageRoot() + appTarget.folder);
		boolean hasData = new File(data, "version.txt").isFile();
		say(getCheckForUpdatesId(), "");
		boolean needed;
		try {
			needed = createUpdater().isUpdateNeeded(getBaseUrl(), getTargetApp(), getLanguage(), data);
		} catch (FileNotFoundException e) {
			say(getNoDataForAppStringId(), "");
			return;
		} catch (IOException e) {
			if (!hasData) {
				runOnUiThread(this::showNoDataNoConnexion);
			} else if (allowsOfflineStart()) {
				say(getNoConnectionForUpdatesStringId(), "");
				runOnUiThread(this::startPlayer);
			} else {
				say(getNoConnectionForUpdatesStringId(), "\n" + getString(getCannotStartAppId()));
			}
			return;
		}
		if (!needed) {
			say(getUpToDateId(), "");
			runOnUiThread(this::startPlayer);
			return;
		}
		final int message = hasData ? getUpdateInProgressStringId() : getDownloadingId();
		say(message, "");
		RouteDownloader task = createRouteDownloader(new DownloadContext((done, total) -> say(message, " " + done + "/" + total)), getBaseUrl());
		RouteDownloader.DownloadPlan plan;
		try {
			plan = task.createPlan();
		} catch (UncheckedIOException e) {
			say(e.getCause() instanceof FileNotFoundException ? getNoDataForAppStringId() : getNoConnectionToDownloadStringId(), "");
			return;
		}
		try {
			task.execute(plan);
		} catch (IOException e) {
			// The content is now partly new: drop its version so that the next start downloads it again.
			new File(data, "version.txt").delete();
			say(getCannotUpdateId(), "");
			return;
		}
		if (!new File(data, "version.txt").isFile()) {
			say(getNoDataStringId(), "");
			return;
		}
		say(getUpdatedId(), "");
		runOnUiThread(this::startPlayer);
	}

	/** Shows the text of id (plus more) in the status dialog, from any thread. */
	private void say(final int id, final String more) {
		runOnUiThread(() -> {
			if (isGone())
				return;
			String text = getString(id) + more;
			if (status == null) {
				dialog = status = new AlertDialog.Builder(this).setTitle(getAppName(getTargetApp())).setMessage(text)
						.setCancelable(false).create();
				positionDialogBottom();
			} else {
				status.setMessage(text);
			}
		});
	}

	private void showNoDataNoConnexion() {
		if (isGone())
			return;
		if (status != null)
			status.dismiss();
		dialog = new AlertDialog.Builder(this).setTitle(getNoDataNoConnexionTitleId()).setMessage(getNoDataNoConnexionMessageId())
				.setCancelable(false)
				.setPositiveButton(getNoDataNoConnexionOkId(), (d, w) -> finish()).create();
		positionDialogBottom();
	}

	private void startPlayer() {
		if (isGone())
			return;
		try {
			startActivity(new Intent(this, getPlayerClass()));
		} catch (RuntimeException e) {
			say(getCannotStartAppId(), "");
			return;
		}
		if (status != null)
			status.dismiss();
		finish();
	}
}
