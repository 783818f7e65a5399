// Stand-in for the content page handler: loads the page named by "id", picks its styler from the StyledApplication's
// style table by page type, renders it with a request context over the request parameters, and replies.
package core.handlers;

import core.content.AppContext;
import core.content.ContentKeys;
import core.content.Reply;
import core.content.errors.PageException;
import core.content.index.ContentIndex;
import core.content.index.IndexException;
import core.content.links.UrlBuilder;
import core.content.lock.RenderLock;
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
import core.content.render.StyledApplication;
import core.style.BodyStyleKeys;
import web.ServiceContext;
import web.http.Request;
import web.http.Response;

import java.io.IOException;
import java.util.Map;

public class PageHandler extends BaseHandler {

	@Override
	public void handle(Request request, Response response) throws IOException {
		ServiceContext handlerContext = getServiceContext();
		Reply reply = (Reply) handlerContext.get(ContentKeys.REPLY);
		RenderLock lock = (RenderLock) handlerContext.get(ContentKeys.LOCK);
		AppContext ctx = (AppContext) handlerContext.get(ContentKeys.APP_CONTEXT);
		ResourceLoader rs = (ResourceLoader) ctx.get(ContentKeys.RESOURCE_LOADER);
		UrlBuilder urlBuilder = (UrlBuilder) ctx.get(ContentKeys.URL_BUILDER);
		ContentIndex index = ctx.getContentIndex();
		Map params = getParameters(request);
		String id = (String) params.get("id");
		lock.lock();
		try {
			PageRequest page;
			PoiSource source;
			try {
				PageResponse loaded = id == null ? null : loadPage(handlerContext, ctx, id, index, 0, params);
				page = loaded == null ? null : loaded.getPage();
				source = page == null ? null : index.getSources().getSource(page.getType());
			} catch (PageException e) {
				page = null;
				source = null;
			}
			if (page == null || source == null) {
				// the page cannot be loaded
				sendToErrorUrl(request, response);
				return;
			}
			source.load();
			ContextTypes styler = ((StyledApplication) rs).getStyler(source.getCodes()[0]);
			if (styler == null) {
				reply.sendError(response, "no style for page " + id);
				return;
			}
			// No separate information source in this content model.
			InformationSource info = null;
			RequestContext renderCtx = createRequestContext(rs, source, urlBuilder, index, info, ctx, params, handlerContext);
			reply.send(response, renderPage(page, styler, renderCtx, handlerContext));
		} catch (RenderException e) {
			reply.sendError(response, "cannot render page " + id + ": " + e.getMessage());
		} finally {
			lock.unlock();
		}
	}

	public PageResult renderPage(PageRequest pageRequest, ContextTypes contextType, RequestContext renderCtx,
			ServiceContext handlerContext) throws RenderException {
		return contextType.style(pageRequest, renderCtx);
	}

	/** The base request context; params (the request parameter map) is what styles get with get(Map.class). */
	public RequestContext createRequestContext(ResourceLoader rs, PoiSource poiSource, UrlBuilder builder, ContentIndex index,
			InformationSource informationSource, AppContext ctx, Map params, ServiceContext handlerContext) {
		return new ArrayRequestContext(new Object[] { params, rs, ctx, builder, poiSource, index, informationSource,
				handlerContext.get(BodyStyleKeys.KEY) });
	}

	/** The page pageId, or null when it does not exist. */
	public PageResponse loadPage(ServiceContext handlerContext, AppContext ctx, String pageId, ContentIndex index, int lang,
			Map params) throws PageException {
		try {
			return new PageResponse(index.getPage(pageId));
		} catch (IndexException e) {
			return null;
		}
	}
}
