/*
 * Renders the fixed 1000-welcome page with WelcomePage under the render lock and sends the result
 * through the Reply from the service context. Its request context holds only the resource loader,
 * the app context and the body style, in that order.
 */
package app.info;

import app.poi.page.WelcomePage;

import core.content.AppContext;
import core.content.ContentKeys;
import core.content.Reply;
import core.content.index.ContentIndex;
import core.content.index.IndexException;
import core.content.lock.RenderLock;
import core.content.page.PageRequest;
import core.content.render.ArrayRequestContext;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.handlers.BaseHandler;
import core.style.BodyStyleKeys;
import core.style.BodyStyleProvider;

import web.ServiceContext;
import web.http.Request;
import web.http.Response;

import java.io.IOException;

public class WelcomeHandler extends BaseHandler {

	public ContextTypes welcomeStyle = new WelcomePage();

	@Override
	public void handle(
			final Request request,
			final Response response) throws IOException {
		ServiceContext handlerContext = getServiceContext();

		Reply reply = (Reply) handlerContext
				.get(ContentKeys.REPLY);
		RenderLock lock = (RenderLock) handlerContext.get(ContentKeys.LOCK);
		AppContext ctx = (AppContext) handlerContext
				.get(ContentKeys.APP_CONTEXT);
		ResourceLoader rs = (ResourceLoader) ctx
				.get(ContentKeys.RESOURCE_LOADER);
		BodyStyleProvider bodyStyle = (BodyStyleProvider) handlerContext
				.get(BodyStyleKeys.KEY);

		ContentIndex idx = ctx.getContentIndex();

		try {
			lock.lock();

			PageRequest pageRequest = null;
			try {
				pageRequest = idx.getPage("1000-welcome");
			} catch (IndexException e) {
				e.printStackTrace();
			}
		
			RequestContext renderContext = new ArrayRequestContext(
					new Object[] { rs, ctx,
							bodyStyle });
			try {

				PageResult r = welcomeStyle.style(pageRequest, renderContext);

				reply.send(response, r);
			} catch (RenderException e) {
				e.printStackTrace();
				reply.sendError(response,
						"cannot get welcome page !");
			}
		} finally {
			// The lock is released here even when sending the reply throws.
			lock.unlock();
		}
	}

}
