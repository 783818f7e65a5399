package com.briravio.application.limousin.routesDL.routeRemoveDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import core.lib.i18n.I18n;
import core.lib.player.routes.download.RoutesDownloadKeys;
import core.lib.route.CurrentRoute;
import core.lib.route.PreferenceKeys;

import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;

import web.ServiceContext;

/**
 * Subclasses decide how the dialog is shown for a URL. The removal steps are shared here.
 */
public abstract class RouteRemoveDialog {
	public interface RemoveCallback {
		void onRouteRemoved();
	}

	public abstract void showAlertDialog(String url);

	/**
	 * Supprime la route via le gestionnaire de telechargement, vide la route
	 * courante si c'est elle, puis previent le callback
	 * 
	 * @param key
	 *            identifiant de la route
	 * @param relativeDir
	 *            rep d'installation de la route
	 * @param services
	 *            fournisseur des services
	 * @param callback
	 *            prevenu apres la suppression, peut etre null
	 */
	public void removeRouteAndNotify(String key, String relativeDir,
			final ServiceContext services, RemoveCallback callback) {

		// The current route is cleared only when its name equals key, so it cannot keep pointing
		// at a removed route. A missing route or null name skips this step.
		CurrentRoute cr = (CurrentRoute) services.get(PreferenceKeys.CURRENT_ROUTE);
		if (cr != null) {
			String routeName = cr.getRouteName();
			if ((routeName != null) && routeName.equals(key)) {
				cr.clear();
			}
		}
		// The cast and call assume the locator holds a download manager under this key.
		IRoutesDownloadManager rdm = (IRoutesDownloadManager) services
				.get(RoutesDownloadKeys.ROUTES_DOWNLOAD_MANAGER);

		rdm.removeRoute(key, relativeDir);
		// The callback runs only after removeRoute has returned, on the same thread.
		if (callback != null) {
			callback.onRouteRemoved();
		}
	}

	/**
	 * The route is removed only on OK. Cancel just closes the dialog.
	 */
	public void confirmRemoveRoute(final String key,
			final String relativeDir, Context context,
			final ServiceContext services, final RemoveCallback callback) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setMessage(I18n.getString("RouteRemoveDialog.message"))
				.setTitle(I18n.getString("RouteRemoveDialog.title"))
				.setPositiveButton(I18n.getString("RouteRemoveDialog.ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								removeRouteAndNotify(key, relativeDir, services,
										callback);
							}
						})
				.setNegativeButton(I18n.getString("RouteRemoveDialog.cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
}
