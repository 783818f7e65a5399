// Stand-in for the map page handler: renders the map named by "id" (optional "layer", "mpp"), or without "id" the map of
// the current FOI (the pages' map menu calls plain "getMapPage"), with the AppContext's RENDERER styler (the MapPage that
// AppInitializer registers).
package core.engine.content;

import app.common.map.MapState;
import core.content.AppContext;
import core.content.ContentKeys;
import core.content.Reply;
import core.content.lock.RenderLock;
import core.content.render.ArrayRequestContext;
import core.content.render.ContextTypes;
import core.content.render.RenderException;
import core.handlers.BaseHandler;
import core.lib.route.PreferenceKeys;
import core.style.BodyStyleKeys;
import web.ServiceContext;
import web.http.Request;
import web.http.Response;

import java.io.IOException;
import java.util.Map;

public class MapPageHandler extends BaseHandler {

	/** The map to show ("id", else the current FOI id), or null when there is none that can be shown. */
	public String getMapId(AppContext ctx, Map params) {
		String id = (String) params.get("id");
		return id != null ? id : (String) ctx.get(PreferenceKeys.CURRENT_FOI_ID);
	}

	@Override
	public void handle(Request request, Response response) throws IOException {
		ServiceContext sc = getServiceContext();
		AppContext ctx = (AppContext) sc.get(ContentKeys.APP_CONTEXT);
		Reply reply = (Reply) sc.get(ContentKeys.REPLY);
		RenderLock lock = (RenderLock) sc.get(ContentKeys.LOCK);
		ContextTypes renderer = (ContextTypes) ctx.get(ContentKeys.RENDERER);
		Map params = getParameters(request);
		String mapId = getMapId(ctx, params);
		if (mapId == null || renderer == null) {
			sendToErrorUrl(request, response);
			return;
		}
		MapState state = new MapState(mapId, (String) params.get("layer"), (String) params.get("mpp"));
		lock.lock();
		try {
			reply.send(response, renderer.style(state, new ArrayRequestContext(new Object[] { params,
					ctx.get(ContentKeys.RESOURCE_LOADER), ctx, ctx.get(ContentKeys.URL_BUILDER), ctx.getContentIndex(),
					sc.get(BodyStyleKeys.KEY) })));
		} catch (RenderException e) {
			reply.sendError(response, "cannot render map " + mapId + ": " + e.getMessage());
		} finally {
			lock.unlock();
		}
	}
}
