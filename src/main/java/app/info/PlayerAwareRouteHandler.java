/*
 * Renders pages while keeping the download player's mode in step with the display context. It also
 * hands page styles a request context filled with shared services, and after a page loads it marks
 * the page visited and records the navigation step. renderPage sets the player mode before
 * delegating to the base render. loadPage does its bookkeeping only when the base loader returned
 * a page.
 */
package app.info;

import com.briravio.android.APlayer;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;

import core.content.AppContext;
import core.content.errors.PageException;
import core.content.index.ContentIndex;
import core.content.links.UrlBuilder;
import core.content.page.PageRequest;
import core.content.poi.InformationSource;
import core.content.poi.PoiSource;
import core.content.render.ArrayRequestContext;
import core.content.render.ContextTypes;
import core.content.render.PageResponse;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.handlers.PageHandler;
import core.lib.player.routes.download.RoutesDownloadKeys;
import core.history.HistoryKeys;
import core.history.NavigationHistory;
import core.media.MediaLibrary;
import core.media.MediaLibraryKeys;
import core.player.Players;
import core.engine.scripts.ScriptBuilder;
import core.scripts.SettingsKey;
import core.style.BodyStyleKeys;
import core.style.BodyStyleProvider;
import core.visits.VisitKeys;
import core.visits.VisitsNotifier;

import web.ServiceContext;

import java.util.Map;

public class PlayerAwareRouteHandler extends PageHandler {
	
	
	@Override
	public PageResult renderPage(PageRequest pageRequest,
			ContextTypes contextType, RequestContext renderCtx,
			ServiceContext handlerContext) throws RenderException {
		APlayer.Controller player = (APlayer.Controller) handlerContext
				.get(Players.DOWNLOAD_PLAYER_KEY);
		// With no download player in the service context the mode step is skipped and rendering
		// goes on as normal.
		if (player!=null) {
			int state = player.getPlayer().getMode();
			// Overlay contexts put the player in mode 0, every other context in mode 1; setMode is
			// called only when the current mode differs.
			if (contextType instanceof ContextTypes.Overlay) {
				if (state!=0) {
					player.getPlayer().setMode(0);
				}
				
			} 
			else if (state!=1) {
				player.getPlayer().setMode(1);
			}
		}
		return super.renderPage(pageRequest, contextType, renderCtx,
				handlerContext);
	}
	
	
	@Override
	public RequestContext createRequestContext(ResourceLoader rs, PoiSource poiSource, UrlBuilder builder,
		ContentIndex index, InformationSource informationSource,
			AppContext ctx, Map params,
			ServiceContext handlerContext) {
		
		// The array order is the order in which styles receive these services; the context built
		// by super is passed along with them.
		return 
		new ArrayRequestContext(
new Object[]	{
				(ScriptBuilder) handlerContext
				.get(SettingsKey.SCRIPT_BUILDER)
				,(BodyStyleProvider) handlerContext
				.get(BodyStyleKeys.KEY),
				(VisitsNotifier) handlerContext.get(VisitKeys.POI_VISITS_NOTIFIER_KEY),
				(MediaLibrary)handlerContext.get(MediaLibraryKeys.KEY),
				(IRoutesDownloadManager)handlerContext.get(RoutesDownloadKeys.ROUTES_DOWNLOAD_MANAGER),
				(NavigationHistory)handlerContext.get(HistoryKeys.KEY)},super.createRequestContext(rs, poiSource, builder, index, informationSource,
ctx, params, handlerContext));
}
	@Override
	public PageResponse loadPage(
			ServiceContext handlerContext, AppContext ctx,
			String pageId, ContentIndex index, int lang,
			Map _post) throws PageException {
		PageResponse 	response = super.loadPage(handlerContext, ctx,
				pageId, index, lang, _post);
		// A null response means no page was loaded, so nothing is marked visited and no history
		// entry is written.
		if (response != null) {
			((VisitsNotifier)handlerContext.get(VisitKeys.POI_VISITS_NOTIFIER_KEY)).markVisited(pageId);
			NavigationHistory history = (NavigationHistory)
					handlerContext
							.get(HistoryKeys.KEY);
			// _post must not be null here because get is called on it directly; a missing from
			// value only skips the history entry.
			String from = (String) _post.get("from");
			if (from != null) {
				// Links the page that was left to the one just loaded.
				history.add(from,pageId);
			}
		}

		return response;
	}
}
