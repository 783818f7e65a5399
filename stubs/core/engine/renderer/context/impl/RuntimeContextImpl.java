// Stand-in for the runtime context: builds the AppContext over the data folder, the ServiceContext defaults and the
// dispatcher, runs the installers in order, then makes the AppContext ready; serves URLs for the player.
package core.engine.renderer.context.impl;

import core.content.AppConfig;
import core.content.AppContext;
import core.content.ContentKeys;
import core.content.Reply;
import core.content.index.ContentIndex;
import core.content.links.ContentUrlBuilder;
import core.content.links.LinkBuilder;
import core.content.lock.RenderLock;
import core.content.render.list.bars.TitleBar;
import core.content.render.list.groups.ListManager;
import core.content.render.list.web.WebListRenderer;
import core.engine.renderer.PluginSetup;
import core.engine.renderer.Renderer;
import core.engine.renderer.RendererException;
import core.engine.renderer.context.RuntimeContext;
import core.history.HistoryKeys;
import core.history.NavigationHistory;
import core.lib.route.CurrentRoute;
import core.lib.route.PreferenceKeys;
import core.media.MediaLibrary;
import core.media.MediaLibraryKeys;
import core.platform.display.ScreenManager;
import core.style.BodyStyleKeys;
import core.style.BodyStyleProvider;
import core.visits.VisitKeys;
import core.visits.VisitsNotifier;
import web.Dispatcher;
import web.Service;
import web.ServiceContext;
import web.http.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RuntimeContextImpl implements Renderer, RuntimeContext {
	/** Redirects followed by request() before it gives up. */
	public static final int MAX_REDIRECTS = 10;

	private final PluginSetup setup;
	private final Service[] installers;
	private AppContext appContext;
	private ServiceContext serviceContext;
	private Dispatcher dispatcher;
	private String currentUrl;

	public RuntimeContextImpl(PluginSetup setup, Service[] installers) {
		this.setup = setup;
		this.installers = installers == null ? new Service[0] : installers;
	}

	public void start() throws RendererException {
		File dataDir = new File(setup.settings.getDataDir());
		ContentIndex index;
		try {
			index = new ContentIndex(dataDir);
		} catch (Exception e) {
			throw new RendererException("cannot read the content of " + dataDir, e);
		}
		appContext = new AppContext(index);
		serviceContext = new ServiceContext();
		dispatcher = new Dispatcher(serviceContext, setup.routeConfig, dataDir);

		appContext.register(ContentKeys.SERVICE_CONTEXT, serviceContext);
		appContext.register(ContentKeys.SETTINGS, setup.settings);
		appContext.register(ContentKeys.CONFIG, new AppConfig(dataDir.getPath()));
		appContext.register(ContentKeys.LINK_BUILDER, new LinkBuilder("getInfoFoi?id="));
		appContext.register(ContentKeys.URL_BUILDER, new ContentUrlBuilder());

		serviceContext.put(ContentKeys.APP_CONTEXT, appContext);
		serviceContext.put(ContentKeys.DISPATCHER, dispatcher);
		serviceContext.put(ContentKeys.REPLY, new Reply());
		serviceContext.put(ContentKeys.LOCK, new RenderLock());
		serviceContext.put(BodyStyleKeys.KEY, new BodyStyleProvider());
		serviceContext.put(VisitKeys.POI_VISITS_NOTIFIER_KEY, new VisitsNotifier());
		serviceContext.put(HistoryKeys.KEY, new NavigationHistory());
		serviceContext.put(MediaLibraryKeys.KEY, new MediaLibrary(dataDir));
		serviceContext.put(PreferenceKeys.CURRENT_ROUTE, new CurrentRoute(appContext));
		serviceContext.put(ContentKeys.TITLE_BARS, new TitleBar[0]);
		Map<Object, ScreenManager> screens = new HashMap<Object, ScreenManager>();
		// The app's initializer puts its own row factories in slots 4 and 8.
		screens.put(ContentKeys.MAIN_SCREEN, new ScreenManager(9));
		serviceContext.put(ContentKeys.SCREEN_MANAGERS, screens);
		ListManager lists = new ListManager();
		lists.addRenderer(new WebListRenderer());
		serviceContext.put(ContentKeys.LIST_MANAGER, lists);

		for (Service s : installers)
			s.start(dispatcher);
		appContext.setReady();
	}

	public ServiceContext getCurrentPage() {
		return serviceContext;
	}

	public AppContext getAppContext() {
		return appContext;
	}

	public Response request(String url) {
		String u = url;
		Response r;
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			r = new Response();
			try {
				dispatcher.dispatch(u, r);
			} catch (IOException | RuntimeException e) {
				r = new Response();
				((Reply) serviceContext.get(ContentKeys.REPLY)).sendError(r, "cannot serve " + u + ": " + e);
			}
			if (r.getRedirect() == null) {
				if (r.getStatus() != 204) // 204: the current page stays shown
					currentUrl = new web.http.Request(u).getUrl();
				return r;
			}
			u = r.getRedirect();
		}
		Response loop = new Response();
		((Reply) serviceContext.get(ContentKeys.REPLY)).sendError(loop, "too many redirects from " + url);
		return loop;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}
}
