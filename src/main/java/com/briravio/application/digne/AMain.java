/*
 * Abstract launcher base that refuses offline start, pins its dialog to the bottom-left corner and
 * builds a route downloader. That downloader's plan also fetches two language-specific CRC files.
 * Subclasses supply getLanguage, which names those files.
 */
package com.briravio.application.digne;

import android.view.Gravity;
import android.view.WindowManager;

import core.lib.download.group.DownloadContext;
import core.lib.download.item.DownloadItem;
import core.lib.download.task.RouteDownloader;

import com.briravio.android.APlayerLauncherSDK26;

import java.io.File;

public abstract class AMain extends APlayerLauncherSDK26 {
	@Override
	public boolean allowsOfflineStart(){
		return false;
	}
	@Override
	public abstract String getLanguage();
	@Override
	public void positionDialogBottom(){
		// dialog is inherited; its window attributes are edited in place before show, so gravity
		// and the zero offsets apply when it appears.
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM|Gravity.LEFT;
        wmlp.x = 0;   //x position
        wmlp.y = 0;   //y position		
        dialog.show();
	}
	@Override
	public RouteDownloader createRouteDownloader(final DownloadContext group, final String srcUrl){
		// With a language of "en" the names become "2000-dowload-EN.CRC" and
		// "2000-download2-EN.CRC"; getLanguage must not return null here.
		final String dowloadedCRC0 = "2000-dowload-"+getLanguage().toUpperCase()+".CRC";
		final String dowloadedCRC1 ="2000-download2-"+getLanguage().toUpperCase()+".CRC";
		return new RouteDownloader(getStorageRoot()+appTarget.folder, appTarget.id, appTarget.folder, srcUrl, group){
			@Override
			public DownloadPlan createPlan() {
				DownloadPlan result = super.createPlan();
				// Each extra item pairs a file name with a path under rootFolder/conf/routesDLed
				// and a path under destFolder/conf/routes2beDL, appended after the items of the
				// base plan.
				String dledPath = rootFolder + File.separator + "conf"+File.separator+"routesDLed" + File.separator;
				result.add(new DownloadItem(dowloadedCRC0, dledPath + dowloadedCRC0, destFolder + File.separator + "conf"+File.separator+"routes2beDL" + File.separator+ dowloadedCRC0));
				result.add(new DownloadItem(dowloadedCRC1, dledPath + dowloadedCRC1, destFolder + File.separator + "conf"+File.separator+"routes2beDL" + File.separator + dowloadedCRC1));
				return result;
			}			
		};
	}
}
