/*
 * Concrete launcher that answers the base class's configuration calls from this app's resources.
 * These cover string ids for trial, update, download, roaming and no-data messages, plus the base
 * URL, language, target app and app name. It also names the Player class, sets the background
 * layout and creates an AndroidUpdater. Offline start, dialog placement and the route downloader
 * come from AMain.
 */
package com.briravio.digneDLEN;

import core.lib.update.Updater;

import core.lib.android.AndroidUpdater;

import com.briravio.application.digne.AMain;

public class Main extends AMain {
	@Override
	public int getTrialStringId(){
		return R.string.essai;
	}
	@Override
	public String getLanguage() {
		// AMain uses this value to name its CRC files, so R.string.lang must resolve to a non-null
		// string.
		return getString(R.string.lang);
	}
	@Override
	public int getNoConnectionForUpdatesStringId(){
		return R.string.noCxForUpdates;
	}
	@Override
	public int getNoConnectionToDownloadStringId(){
		return R.string.noCxToDownload;
	}
	@Override
	public int getNoDataForAppStringId(){
		return R.string.noDataForApp;
	}
	@Override
	public int getNoDataNoConnexionMessageId(){
		return R.string.noDataNoConnexionMessage;
	}
	@Override
	public int getNoDataNoConnexionOkId(){
		return R.string.noDataNoConnexionOk;
	}
	@Override
	public int getNoDataNoConnexionTitleId(){
		return R.string.noDataNoConnexionTitle;
	}
	@Override
	public int getNoDataStringId(){
		return R.string.noData;
	}
	@Override
	public Class<?> getPlayerClass(){
		return Player.class;
	}
	@Override
	public String getAppName(String parameter) {
		return getString(R.string.app_name);
	}

	@Override
	public int getRoamingConnexionMessageId() {
		return R.string.roamingConnexionMessage;
	}

	@Override
	public int getRoamingConnexionNotOkId() {
		return R.string.roamingConnexionNotOk;
	}

	@Override
	public int getRoamingConnexionOkId() {
		return R.string.roamingConnexionOk;
	}

	@Override
	public int getRoamingConnexionTitleId() {
		return R.string.roamingConnexionTitle;
	}

	@Override
	public String getTargetApp() {
		return getString(R.string.targetApp);
	}

	@Override
	public int getUpdateInProgressStringId() {
		return R.string.updateInProgress;
	}

	@Override
	public int getUpdatedId() {
		return R.string.updated;
	}
	@Override
	public int getVersionViewId() {
		// The same view id that Player returns from getVersionTextId.
		return R.id.version;
	}
	@Override
	public void showBackgroundLayout() {
		// Replaces the whole content view with the background layout.
		setContentView(R.layout.fond);
	}
	@Override
	public Updater createUpdater() {
		// Each call creates a new updater bound to this activity.
		return new AndroidUpdater(this);
	}
	@Override
	public int getUpToDateId() {
		return R.string.uptodate;
	}
	@Override
	public String getBaseUrl() {
		return getString(R.string.baseURL);
	}
	@Override
	public int getCannotStartAppId() {
		return R.string.cannotStartApp;
	}
	@Override
	public int getCannotUpdateId() {
		return R.string.cannotUpdate;
	}
	@Override
	public int getCheckForUpdatesId() {
		return R.string.checkForUpdates;
	}
	@Override
	public int getDownloadingId() {
		return R.string.downloading;
	}
}
