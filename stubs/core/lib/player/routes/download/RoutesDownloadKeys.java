// Stand-in for the route download keys.
package core.lib.player.routes.download;

public final class RoutesDownloadKeys {
	private RoutesDownloadKeys() {
	}

	/** ServiceContext: the IRoutesDownloadManager. */
	public static final String ROUTES_DOWNLOAD_MANAGER = "routes.downloadManager";
}
