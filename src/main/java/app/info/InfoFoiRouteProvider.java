/*
 * Gives the trail handler its getInfoFoi page URLs, a default trail navigator and a redirect query
 * that carries the id of the page being left.
 */
package app.info;

import core.content.AppConfig;
import core.content.AppContext;
import core.content.index.ContentIndex;
import core.trail.DefaultTrailNavigator;
import core.trail.TrailNavigator;
import core.trail.handlers.TrailHandler;

import web.ServiceContext;
import web.http.Request;

import java.util.Locale;
import java.util.Map;

public class InfoFoiRouteProvider extends TrailHandler {
	@Override
	public int getNavigationMode()  {
		return 3;
	}
	@Override
	public String getPageUrlPrefix() {
		return "getInfoFoi?id=";
	}	

	@Override
	public String getPageUrl(String trailId) {
		// TS adds the current time in milliseconds, so two URLs built for the same trail differ.
		return "getInfoFoi?id=" +  trailId + "&TS=" + System.currentTimeMillis();
	}
	@Override
	public TrailNavigator createNavigator(AppContext ctx,
			ServiceContext pandanCtx, AppConfig cfg, ContentIndex index, Locale locale, Map params) {
		return new DefaultTrailNavigator(ctx, index, locale);
	}
	@Override
	public String getRedirectQuery(Request req) {
		// The id parameter of the current request is appended as from;
		// PlayerAwareRouteHandler.loadPage reads a posted from value to record history.
		return super.getRedirectQuery(req) + "&from=" +  req.getParameter("id");
	}
}
