/*
 * Player configuration for this app, supplying menu, layout and view ids, the routes server URL
 * and storage folder, a download limit and map identifiers. It also gives the language and the
 * activity classes for video, picture viewer and virtual visit. getLocalFileRoot exposes the root
 * of the static local file provider to LocalFileContentProvider.
 */
package com.briravio.digneDLEN;

import com.briravio.android.APlayer;
import com.briravio.application.digne.APlayerImpl;

public class Player extends APlayerImpl {
	public static String getLocalFileRoot(){
		// Reads APlayer's static localFiles, which must be set before the content provider asks
		// for its root.
		return APlayer.localFiles.getRootPath();
	}	
	@Override
	public int getMainMenuId(){
		return R.menu.mainmenu;
	}
	
	@Override
	public int getMaxConcurrentDownloads() {
		// Reports a limit of two simultaneous downloads to the base player.
		return 2;
	}

	@Override
	public String getRoutesServerUrl() {
		return getString(R.string.baseURL);
	}

	@Override
	public String getRouteStorageRoot() {
		// With a files directory of "/f" this gives "/f/routes/", ending with a slash.
		return getFilesDir() + "/routes/";
	}

	@Override
	public int getProgressBarId() {
		return R.id.progressbar_default;
	}
	@Override
	public String[] getMapIdentifiers(){
		return new String[]{"gui_map_fr"};
	}
	@Override
	public int getNoGpsDialogMessageId() {
		return R.string.noGpsDialogMessage;
	}

	@Override
	public int getProgressLayoutId() {
		return R.layout.progress;
	}
	@Override
	public String getDownloadFolderName() {
		// With targetApp "T" and lang "en" the name is "T-DL-en.CRC".
		return getRouteSubfolder()+ "-DL-" +getString(R.string.lang) + ".CRC";
	}
	@Override
	public String getRouteSubfolder() {
		return getString(R.string.targetApp);
	}

	@Override
	public int getNoneIdFirst() {
		return -1;
	}

	@Override
	public int getVersionTextId() {
		return R.id.version;
	}

	@Override
	public int getNoneIdSecond() {
		return -1;
	}

	@Override
	public String getDefaultPreferenceName() {
		return null;
	}

	@Override
	public int getDecreaseFontMenuId() {
		return R.id.item_a_minus;
	}

	@Override
	public int getIncreaseFontMenuId() {
		return R.id.item_a_plus;
	}

	@Override
	public int getExitMenuItemId() {
		return R.id.item_exit;
	}
	@Override
	public Class<?> getModelViewerPicturesClass() {
		return ModelViewerPicturesOFActivity.class;
	}
	@Override
	public Class<?> getVirtualVisitCubeClass() {
		return VirtualVisitCubeOFActivity.class;
	}
	@Override
	public String getLanguageCode() {
		return getString(R.string.lang);
	}
	@Override
	public Class<?> getVideoActivityClass() {
		return LectureVideo.class;
	}
	@Override
	public int getBackgroundLayoutId() {
		return R.layout.fond;
	}	
}
