// Stand-in for the trail handler: selects the trail named by "id" and redirects to its page
// (getPageUrl(id) + getRedirectQuery(request)); an unknown trail goes to the error URL.
package core.trail.handlers;

import core.content.AppConfig;
import core.content.AppContext;
import core.content.ContentKeys;
import core.content.index.ContentIndex;
import core.handlers.BaseHandler;
import core.trail.DefaultTrailNavigator;
import core.trail.TrailNavigator;
import web.ServiceContext;
import web.http.Request;
import web.http.Response;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class TrailHandler extends BaseHandler {

	@Override
	public void handle(Request request, Response response) throws IOException {
		ServiceContext sc = getServiceContext();
		AppContext ctx = (AppContext) sc.get(ContentKeys.APP_CONTEXT);
		Map params = getParameters(request);
		String id = (String) params.get("id");
		TrailNavigator nav = createNavigator(ctx, sc, (AppConfig) ctx.get(ContentKeys.CONFIG), ctx.getContentIndex(),
				Locale.getDefault(), params);
		if (id == null || !nav.select(id, getNavigationMode())) {
			sendToErrorUrl(request, response);
			return;
		}
		response.sendRedirect(getPageUrl(id) + getRedirectQuery(request));
	}

	/** Bit 1: remember the trail as the current FOI; bit 2: as the active route. */
	public int getNavigationMode() {
		return 1;
	}

	public String getPageUrlPrefix() {
		return "getInfoFoi?id=";
	}

	public String getPageUrl(String trailId) {
		return getPageUrlPrefix() + trailId;
	}

	public TrailNavigator createNavigator(AppContext ctx, ServiceContext serviceContext, AppConfig cfg, ContentIndex index,
			Locale locale, Map params) {
		return new DefaultTrailNavigator(ctx, index, locale);
	}

	/** The request's parameters other than "id", as "&k=v" pairs appended to the page URL. */
	public String getRedirectQuery(Request req) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : req.getParameters().entrySet())
			if (!"id".equals(e.getKey()))
				b.append('&').append(e.getKey()).append('=').append(encode(e.getValue()));
		return b.toString();
	}

	private static String encode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}
}
