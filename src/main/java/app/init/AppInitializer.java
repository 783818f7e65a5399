/*
 * On start, builds a ContentLibrary from the services in the app context, stores it in the service
 * context and registers as a ready listener. Once the app context is ready it replaces the main
 * screen's title bar, registers the renderer made by the subclass's createRenderer and clears the
 * renderer factories of the web list renderers. It then adds an iti category group with its header
 * and item factories and finally registers an ElevationCurve. start has to run first, because it
 * registers the listener.
 */
package app.init;

import app.elevation.ElevationCurve;

import core.audio.AudioKeys;
import core.content.AppConfig;
import core.content.AppContext;
import core.content.ContentKeys;
import core.content.index.ContentIndex;
import core.content.links.LinkBuilder;
import core.content.render.ContextTypes;
import core.content.render.ResourceLoader;
import core.content.render.list.ListRenderer;
import core.content.render.list.bars.TitleBar;
import core.content.render.list.factories.ListFactory;
import core.content.render.list.groups.CategoryGroup;
import core.content.render.list.groups.ListManager;
import core.content.render.list.web.WebListRenderer;
import core.platform.content.ContentLibrary;
import core.platform.display.DisplayContext;
import core.platform.display.RendererFactory;
import core.platform.display.ScreenManager;
import core.platform.display.builders.PageContextBuilder;
import core.platform.display.builders.PlayerContextBuilder;
import core.runtime.log.Logger;

import web.Dispatcher;
import web.Service;
import web.ServiceContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

public abstract class AppInitializer implements Service,
		AppContext.ReadyListener {

	public abstract ContextTypes  createRenderer();
		
	/**
	 * Puts one ElevationCurve in the service context under the audio key and registers the same
	 * instance in the app context, so both lookups return it.
	 */
	public final void registerElevation(ServiceContext ctx) {
		ElevationCurve elevation = new ElevationCurve(); 
	ctx.put(AudioKeys.CONTEXT_KEY, elevation);
	AppContext appContext = (AppContext) ctx.get(ContentKeys.APP_CONTEXT);
	appContext.register(AudioKeys.APP_KEY, elevation);
		}

	@Override
	public void start(Dispatcher dispatcher) {
		// Start time, used to log how many milliseconds the init took.
		long d = System.currentTimeMillis();
		ServiceContext ctx = dispatcher.getContext();
		AppContext appContext = (AppContext) ctx.get(ContentKeys.APP_CONTEXT);
		AppConfig config = (AppConfig) appContext
				.get(ContentKeys.CONFIG);
		ContentIndex index = appContext.getContentIndex();

		LinkBuilder linkBuilder = (LinkBuilder) appContext
				.get(ContentKeys.LINK_BUILDER);
		ResourceLoader rs = (ResourceLoader) appContext.get(ContentKeys.RESOURCE_LOADER);

		ContentLibrary lib = new ContentLibrary(
				linkBuilder, config.getContentPath(), index,
				new PageContextBuilder(), new PlayerContextBuilder(), appContext, rs);
		ctx.put(ContentKeys.CONTENT_LIBRARY, lib);
		
		
		// onReady is called through this registration once the app context is ready.
		appContext.addReadyListener(this);
		if (Logger.getInstance().isEnabled()) {
			Logger.getInstance().log(
					"Northvale app init in : "
							+ (System.currentTimeMillis() - d) + " ms", 2);
		}
	}

	@Override
	public void onReady(final AppContext ctx) {
		
		ServiceContext pandanCtx = (ServiceContext) ctx.get(ContentKeys.SERVICE_CONTEXT);
		TitleBar[] appBars = (TitleBar[]) pandanCtx
				.get(ContentKeys.TITLE_BARS);
		
		// replace the title bar
		ScreenManager mainScreen = (ScreenManager) ((Map) pandanCtx
						.get(ContentKeys.SCREEN_MANAGERS)).get(ContentKeys.MAIN_SCREEN);
		// The last title bar in the array is used; an empty array leaves the current bar in place.
		if (appBars.length != 0) {
			mainScreen.getNavigation().setTitleBar(appBars[appBars.length - 1], false);
		}

		// The factory ignores the display context and size and returns whatever createRenderer
		// gives.
		ContextTypes cr = RendererFactory.create(ctx, null,
				new RendererFactory() {
					@Override
					public ContextTypes build(DisplayContext contextType, int width, int height) {
						return createRenderer();
					}
				});

			ctx.register(ContentKeys.RENDERER, cr);

		ListManager listManager = (ListManager) pandanCtx.get(ContentKeys.LIST_MANAGER);

		ListManager listManagerHyb = (ListManager) pandanCtx.get(ContentKeys.HYBRID_LIST_MANAGER);

		// webviews list renderer factories are set to null
		Enumeration elemsRender = Collections.enumeration(listManager
				.getRenderers());
		while (elemsRender.hasMoreElements()) {
			ListRenderer elem = (ListRenderer) elemsRender
					.nextElement();
			if (elem instanceof WebListRenderer) {
				((WebListRenderer) elem).setRendererFactory(null);
			}
		}
		// The hybrid list manager may be absent; its renderers are then left alone.
		if (listManagerHyb != null) {
			elemsRender = Collections.enumeration(listManagerHyb.getRenderers());
			while (elemsRender.hasMoreElements()) {
				ListRenderer elem = (ListRenderer) elemsRender
						.nextElement();
				if (elem instanceof WebListRenderer) {
					((WebListRenderer) elem).setRendererFactory(null);
				}
			}
		}

		// add new CategoryGroup to the main list
		final CategoryGroup groupIti = new CategoryGroup(
				"iti");
		// Each manager gets its own CategoryGroup instance, both named iti.
		listManager.addGroup(groupIti);
		if (listManagerHyb != null) {
			listManagerHyb
					.addGroup(new CategoryGroup("iti"));
		}

		// replace factories 4 and 8
		ListFactory[] factories = mainScreen.getListConfig().getFactories();
		factories[4] = new CategoryGroup.HeaderFactory(
				"iti");
		factories[8] = new CategoryGroup.ItemFactory(
				"iti");
		mainScreen.getListConfig().clearFactories();
		mainScreen.getListConfig().setFactories(factories);
	
		registerElevation(pandanCtx);

		
	}
}
