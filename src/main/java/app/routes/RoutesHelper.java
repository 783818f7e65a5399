/*
 * Registers itself as a ready listener at start. Once the app context is ready, it runs
 * HomepageRouteLoader, publishes the loader under both route keys and adds a Renderer to the
 * content library. The library is read from the service context, where AppInitializer.start puts
 * it.
 */
package app.routes;

import core.content.AppContext;
import core.content.ContentKeys;
import core.content.links.LinkBuilder;
import core.content.render.ResourceLoader;
import core.content.render.list.context.PageContext;
import core.platform.content.ContentLibrary;
import core.platform.content.ContentRenderer;
import core.platform.display.builders.PageContextBuilder;
import core.runtime.log.Logger;

import web.Dispatcher;
import web.Service;
import web.ServiceContext;

/**
 * this helper will register the service for getting ready pandan routes
 *
 */
public class RoutesHelper implements Service, AppContext.ReadyListener  {

	@Override
	public void start(Dispatcher dispatcher) {
		long d = System.currentTimeMillis();
		

		AppContext appContext = (AppContext) dispatcher.getContext()
				.get(ContentKeys.APP_CONTEXT);
		appContext.addReadyListener(this);
		if (Logger.getInstance().isEnabled()) {
			Logger.getInstance().log(
					"routes helper init in : "
							+ (System.currentTimeMillis() - d) + " ms", 2);
		}
		
	}

	@Override
	public void onReady(final AppContext ctx) {

		RouteInitializer loader = new HomepageRouteLoader();
		loader.init(ctx);
			ServiceContext pandanCtx = (ServiceContext) ctx
					.get(ContentKeys.SERVICE_CONTEXT); 

		// The same loader instance goes into the service context and is registered in the app
		// context, so either lookup returns the collected routes.
		pandanCtx.put(ServiceKeys.routeLoaderKey,loader);
			
		ctx.register(ServiceKeys.routeLoaderAppKey,loader);

		PageContextBuilder builder = new PageContextBuilder();
		ResourceLoader rs = (ResourceLoader) ctx.get(ContentKeys.RESOURCE_LOADER);
		LinkBuilder linkBuilder = (LinkBuilder) ctx
				.get(ContentKeys.LINK_BUILDER);
		ContentLibrary contentLib = (ContentLibrary) pandanCtx
				.get(ContentKeys.CONTENT_LIBRARY);
		Renderer renderer = new Renderer(
				builder, linkBuilder, ctx, rs,loader);
		// The renderer is added together with the content index from the app context.
		contentLib.addRenderer(renderer, ctx.getContentIndex());
		
	}

	/**
	 * Wraps each rendered content piece in <g> and </g>: beginContent writes the opening tag into
	 * the buffer, and endContent appends the closing tag after the text.
	 */
	public static class Renderer extends ContentRenderer {
	
		public Renderer(PageContext pageContext, LinkBuilder linkBuilder,
				AppContext ctx, ResourceLoader resourceLoader,RouteInitializer loader) {
			super(pageContext, linkBuilder, ctx, resourceLoader);
			
		}

		@Override
		public String endContent(String text,
				String lang, long duration, long time) {
			StringBuffer buffer = new StringBuffer().append(text);
			buffer.append("</g>");
			return buffer.toString();
		}

		@Override
		public void beginContent(StringBuffer contentBuffer) {
			contentBuffer.append("<g>");
		}
	}
}
