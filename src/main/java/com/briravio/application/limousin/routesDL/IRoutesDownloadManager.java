/*
 * Contract for a route download manager keyed by route URL: start and remove downloads under a
 * relative directory, query status, progress and size as strings, and refresh the route list.
 */
package com.briravio.application.limousin.routesDL;

public interface IRoutesDownloadManager {
	public abstract void refreshRoutes();
	public abstract String getRouteStatus(String routeUrl);
	public abstract boolean isDownloadInProgress(String routeUrl);
	public abstract String getDownloadProgressMega(String routeUrl);
	public abstract String getDownloadProgressPercent(String routeUrl);
	public abstract void removeRoute(String routeUrl, String relativeDir);
	public abstract boolean isRouteDownloaded(String routeUrl);
	public abstract void startDownload(String routeUrl, String relativeDir);
	public abstract String getDownloadSize(String routeUrl);
}
