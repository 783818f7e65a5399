// Stand-in for the default trail navigator: checks the trail page exists and stores it as the current FOI/route,
// with the route's track as the current route source.
package core.trail;

import core.content.AppContext;
import core.content.ContentKeys;
import core.content.index.ContentIndex;
import core.content.index.IndexException;
import core.lib.route.PreferenceKeys;

import app.core.engine.route.source.RouteSource;
import core.engine.content.download.routes.RoutesDownloadBridge;
import core.lib.player.routes.download.RoutesDownloadKeys;
import web.ServiceContext;

import java.io.File;
import java.util.Locale;

public class DefaultTrailNavigator implements TrailNavigator {
	private final AppContext ctx;
	private final ContentIndex index;

	public DefaultTrailNavigator(AppContext ctx, ContentIndex index, Locale locale) {
		this.ctx = ctx;
		this.index = index;
	}

	/** mode bit 1: current FOI id (PreferenceKeys.CURRENT_FOI_ID); bit 2: active route (ContentKeys.CURRENT_ROUTE). */
	public boolean select(String trailId, int mode) {
		try {
			index.getPage(trailId);
		} catch (IndexException e) {
			return false;
		}
		if ((mode & 1) != 0)
			ctx.register(PreferenceKeys.CURRENT_FOI_ID, trailId);
		if ((mode & 2) != 0) {
			ctx.register(ContentKeys.CURRENT_ROUTE, trailId);
			// The route's track, when the route is downloaded, is what distance lists measure from.
			ServiceContext services = (ServiceContext) ctx.get(ContentKeys.SERVICE_CONTEXT);
			Object routes = services == null ? null : services.get(RoutesDownloadKeys.ROUTES_DOWNLOAD_MANAGER);
			if (routes instanceof RoutesDownloadBridge)
				ctx.register(ContentKeys.ROUTE_SOURCE, RouteSource.read(new File(((RoutesDownloadBridge) routes).getRouteFolder(trailId), "track.json")));
		}
		return true;
	}
}
