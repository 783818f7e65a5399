/*
 * An abstract Android activity that hosts the player's WebView, puts native helpers in its
 * JavaScript scope and builds the route table the page engine serves. onCreate turns off the lock
 * screen. initWebView registers the route downloader, route-removal dialog, visit tracker and
 * sound players under fixed JavaScript names. configurePlugins then fills a RouteConfig with
 * parameters, installers, handler classes and URL endpoints. Several objects are static: the
 * downloader, bridge, visit tracker, plugin context, script builder, active runtime context and
 * last map rectangle. They outlive one activity instance, so onResume points them back at the
 * current activity and WebView.
 */
package com.briravio.application.digne;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import core.engine.cache.CacheKeys;
import core.engine.cache.CacheManager;
import core.engine.content.ClientHandler;
import core.engine.content.MapIfoiHandler;
import core.engine.content.MapPageHandler;
import core.engine.content.SvgHandler;
import core.engine.content.TextHandler;
import core.engine.content.download.routes.RoutesDownloadBridge;
import core.engine.content.download.routes.RoutesDownloadBridgeImpl;
import core.engine.content.download.routes.RoutesDownloadFactory;
import core.engine.content.modules.cache.DefaultScriptBuilder;
import app.info.CurrentInfoHandler;
import app.info.HomepageHandler;
import app.info.InfoFoiRouteProvider;
import app.info.PlayerAwareRouteHandler;
import app.info.QuizHandler;
import app.info.WelcomeHandler;
import app.init.AppInitializer;
import app.poi.page.MapPage;
import app.pandan.PandanBaseApp;
import app.routes.RoutesHelper;
import core.engine.controls.ControlHelper;
import core.engine.controls.pages.info.handlers.CloseHandler;
import core.engine.controls.pages.info.handlers.InfoPageViewportHandler;
import core.engine.executors.NewRouteExecutorProvider;
import core.engine.host.HandlerKeys;
import core.engine.pages.DefaultPageRenderer;
import core.engine.pages.MapView;
import core.engine.pages.PageEngine;
import core.engine.pages.PageLayout;
import core.engine.pages.PageRenderer;
import core.engine.pages.SessionState;
import core.engine.pages.bridge.BridgeKeys;
import core.engine.pages.bridge.SessionBridge;
import core.engine.pages.bridge.SessionBridgeImpl;
import core.engine.pages.navigation.actions.GoBackRoute;
import core.engine.pages.navigation.actions.GoRoute;
import core.engine.pages.navigation.actions.TwoBacksRoute;
import core.content.AppContext;
import core.content.ContentKeys;
import core.engine.plugin.PluginMessenger;
import core.engine.plugin.RouteSettings;
import core.engine.plugin.data.sources.DataSourceHolder;
import core.content.render.ContextTypes;
import core.content.render.ResourceLoader;
import core.engine.plugin.runtime.context.RuntimeContextType;
import core.engine.plugin.runtime.context.documents.handler.DocumentHandler;
import core.engine.plugin.runtime.flow.startup.StartupFlow;
import core.engine.plugin.session.handlers.SessionHandlerBase;
import core.engine.renderer.PluginSetup;
import core.engine.renderer.Renderer;
import core.engine.renderer.RendererException;
import core.engine.renderer.config.ClassEntry;
import core.engine.renderer.config.EndpointEntry;
import core.engine.renderer.config.RouteConfig;
import core.engine.renderer.config.RouteEntry;
import core.engine.renderer.context.RuntimeContext;
import core.engine.renderer.context.impl.RuntimeContextImpl;
import core.engine.scripts.ScriptBuilder;
import core.engine.scripts.ScriptProvider;
import core.engine.tracking.TypeResolver;
import core.engine.visits.VisitKnower;
import core.engine.visits.VisitKnowerKeys;
import core.engine.visits.impl.VisitKnowerImpl;

import web.Service;
import web.ServiceContext;
import web.Dispatcher;
import inject.services.messages.ToastChannel;

import cc.midevia.modelViewerPictures.ModelViewerPicturesStyler;
import cc.midevia.virtualVisitCube.VirtualVisitCubeStyler;

import com.briravio.android.APlayer;
import com.briravio.android.APlayerSDK17;
import com.briravio.android.APlayerSDK26;
import com.briravio.android.gles.AugmentedRealityGlView;
import com.briravio.android.gles.GlesMapRenderer;
import com.briravio.android.video.LectureVideo;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.application.limousin.routesDL.routeRemoveDialog.RouteRemoveDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Subclasses supply the map identifiers and the five route-download settings. The two styler
 * interfaces let this activity serve as the class provider for the styler objects built in
 * PlayerSupport.
 */
public abstract class APlayerImpl extends APlayerSDK26 implements VirtualVisitCubeStyler.IVirtualVisitCubeClassProvider,
		ModelViewerPicturesStyler.IModelViewerPicturesClassProvider {
	/**
	 * Built in the constructor, so it posts to the thread that created the activity. It is handed
	 * to the route downloader both in onResume and when the download factory configures it.
	 */
	public Handler uiHandler;
	public JsSoundPlayers soundPlayers;
	public RouteRemoveDialog routeRemoveHandler;
	/**
	 * Obtained in onCreate and re-enabled in onDestroy, so onDestroy relies on onCreate having run
	 * first.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;

	
	/**
	 * The JavaScript-facing video player returned by createVideoPlayer.
	 */
	public class JsVideoPlayerAppSpecific extends APlayerSDK17.JsVideoPlayerImpl {
		@JavascriptInterface
		@Override
		public void playVideoNoResume(String lectureFile) {
			// The static flag is cleared before delegating to the one-argument playVideo inherited
			// from the base player.
			APlayer.resumeEnabled = false;
			playVideo(lectureFile);
		}

		/**
		 * Resolves the video and optional subtitle to playable locations, then starts the video
		 * activity for a result. Any resolution that fails or lands outside the allowed folder
		 * returns without starting anything.
		 */
		@JavascriptInterface
		public void playVideo(String lectureFile, int width, int height, String subtitleFile) {
			DataSourceHolder ds = APlayer.dataSource;

			String outVideoFile;
			String outSubtitleFile = null;

			// With a data source, the source resolves both names. A null video result aborts
			// playback, while a null subtitle result only means no subtitle extras are sent.
			if (ds.getSource() != null) {
				String localVideoFile = APlayer.dataSource.getSource().resolve(lectureFile, true);
				if (localVideoFile == null)
					return;

				outVideoFile = localVideoFile;
				if (subtitleFile != null && subtitleFile.length() > 0)
					outSubtitleFile = APlayer.dataSource.getSource().resolve(subtitleFile, true);
			} else {
				// Without a source, files sit under the map data path plus "/NC". For data path
				// "/d" and lecture "v/a.mp4" this gives "/d/NC/v/a.mp4"; "/a.mp4" gives
				// "/d/NC/a.mp4".
				String dataPath = APlayer.mapView.getDataPath();
				dataPath += "/NC";
				String baseDir = dataPath;

				// A name that already starts with a slash or backslash is appended as is, so no
				// doubled separator is produced.
				if (lectureFile.startsWith("/") || lectureFile.startsWith("\\"))
					dataPath += lectureFile;
				else
					dataPath += File.separator + lectureFile;
				// Rejects names that climb out of the NC folder. For example "../x.mp4"
				// canonicalises to "/d/x.mp4", so the method returns before any intent is built.
				if (!isInsideFolder(baseDir, dataPath))
					return;
				outVideoFile = Uri.fromFile(new File(dataPath)).toString();

				// dataPath now holds the video path, so the subtitle path is rebuilt from the data
				// path rather than appended to it.
				if (subtitleFile != null && subtitleFile.length() > 0) {
					dataPath = APlayer.mapView.getDataPath();
					dataPath += "/NC";
					if (subtitleFile.startsWith("/") || subtitleFile.startsWith("\\"))
						dataPath += subtitleFile;
					else
						dataPath += File.separator + subtitleFile;
					// A subtitle outside the NC folder cancels the whole playback, not just the
					// subtitle.
					if (!isInsideFolder(baseDir, dataPath))
						return;
					outSubtitleFile = Uri.fromFile(new File(dataPath)).toString();
				}
			}

			Intent i = new Intent(getApplicationContext(), getVideoActivityClass());
			i.putExtra("video", outVideoFile);
			// Subtitle extras also carry an "lf" directory of the form dataPath/lf/<loader id>/.
			// This reads the static pluginContext, which PlayerSupport.createResourceLoader must
			// have set.
			if(outSubtitleFile!=null){
				i.putExtra("subtitle", outSubtitleFile);
			
				ResourceLoader loader = (ResourceLoader) pluginContext.get(ContentKeys.RESOURCE_LOADER);
				i.putExtra("lfDir", APlayer.mapView.getDataPath() + "/lf/"+loader.getId()+"/");
			}
			// Keeps the screen bright while the video plays. The lock goes into the inherited mWl
			// field.
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			mWl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "mediaWl");
			mWl.acquire();

			// Native sound players are paused before the video starts. onActivityResult then
			// notifies the page through pv() when the video activity returns.
			pauseSoundPlayers();
			startActivityForResult(i, APlayer.videoRequestCode);
		}

		/**
		 * Canonical paths resolve ".." and symbolic links before the prefix test. Adding a
		 * trailing separator stops base "/d/NC" from matching "/d/NC2/x". An IOException counts as
		 * outside.
		 */
		private boolean isInsideFolder(String baseDir, String path) {
			try {
				String base = new File(baseDir).getCanonicalPath();
				String target = new File(path).getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}

	}

	/**
	 * One static instance shared by every activity instance. onResume re-points it at the current
	 * activity, WebView, session and handler.
	 */
	public static RoutesDownloadBridge routesDownloader;
	/**
	 * Replaced on each initWebView call, put in the service registry by configurePlugins, and
	 * re-attached in onResume.
	 */
	public static SessionBridge jsBridge;
	public static VisitKnower ifoiVisitKnower;
	/**
	 * Set as a side effect of PlayerSupport.createResourceLoader; null until then.
	 */
	public static AppContext pluginContext = null;

	static {
		// The overrides only delegate to super. They exist so the methods carry
		// @JavascriptInterface, which the WebView needs before JavaScript can call them.
		ifoiVisitKnower = new VisitKnowerImpl() {

			@Override
			@JavascriptInterface
			public void addContentVisited(String contentId) {
				super.addContentVisited(contentId);
			}

		};
		// Exposed to the page as "routesDownloadManager". Its JavaScript-callable methods are
		// re-declared with the annotation, as for the visit tracker.
		routesDownloader = new RoutesDownloadBridgeImpl() {

			@Override
			public String getInfoPagePrefix() {
				// Same prefix as getInfoPageUrl and isHomePage.
				return "getInfoFoi?id=";
			}

			@Override
			public String getRouteIdsToAutoDownload() {
				return null;
			}

			@Override
			@JavascriptInterface
			public String getDownloadProgressMega(String id) {
				return super.getDownloadProgressMega(id);
			}

			@JavascriptInterface
			@Override
			public String getDownloadProgressPercent(String id) {
				return super.getDownloadProgressPercent(id);
			}

			@JavascriptInterface
			@Override
			public boolean isRouteDownloaded(String pageId) {
				return super.isRouteDownloaded(pageId);
			}

			@JavascriptInterface
			@Override
			public void startDownload(String urlBase, String pageId) {
				super.startDownload(urlBase, pageId);
			}
		};
	}
	
	/**
	 * Factory for the script builder that getOrCreateCacheManager falls back to when the static
	 * field is null.
	 */
	public ScriptBuilder createCacheManager(){
		return new DefaultScriptBuilder();
	}
	
	public APlayerImpl() {
		this.soundPlayers = new JsSoundPlayers();
		this.routeRemoveHandler = new RouteRemoveDialog() {

			@JavascriptInterface
			@Override
			public void showAlertDialog(String urlBase) {
				// Both dialog variants end in confirmRemoveRoute. The destination variant also
				// passes a page id. getActiveContext and getRouteContext return the same static
				// runtime context.
				confirmRemoveRoute(urlBase, null, APlayerImpl.this, APlayerImpl.getActiveContext().getCurrentPage(), null);
			}

			@JavascriptInterface
			public void showAlertDialogForDestination(String urlBase, String pageId) {
				confirmRemoveRoute(urlBase, pageId, APlayerImpl.this, APlayerImpl.getRouteContext().getCurrentPage(), null);
			}

		};
		this.uiHandler = new Handler();
	}

	/**
	 * Exposed as "jsSoundPlayers". get grows the list lazily: on an empty list, get(2) adds
	 * players 0, 1 and 2 and returns the third. A negative index adds nothing and is passed
	 * straight to players.get.
	 */
	public class JsSoundPlayers {
		public List<JsSoundPlayer> players = new LinkedList<JsSoundPlayer>();

		@JavascriptInterface
		public JsSoundPlayer get(int i) {
			while ((players.size() - 1) < i)
				players.add(new JsSoundPlayerImpl(false));

			return players.get(i);
		}
	}

	@Override
	public boolean isHomePage(String url) {
		// A substring test, so URLs with trailing parameters, such as those built by
		// getInfoPageUrl, still count as the home page.
		return url.contains("getInfoFoi?id=10-homepage");
	}
	
	/**
	 * The last map rectangle requested through the renderer. The value -1 marks that none has been
	 * stored. The fields are static, so a newly created renderer can restore the view.
	 */
	public static float viewLeft = -1;
	public static float viewTop = -1;
	public static float viewRight = -1;
	public static float viewBottom = -1;

	/**
	 * Each setter returns the value it stored.
	 */
	public static float setViewRight(float viewRight) {
		return APlayerImpl.viewRight = viewRight;
	}

	public static float getViewRight() {
		return viewRight;
	}

	public static float setViewTop(float viewTop) {
		return APlayerImpl.viewTop = viewTop;
	}

	public static float getViewTop() {
		return viewTop;
	}

	public static float setViewLeft(float viewLeft) {
		return APlayerImpl.viewLeft = viewLeft;
	}

	public static float getViewLeft() {
		return viewLeft;
	}

	public static float setViewBottom(float viewBottom) {
		return APlayerImpl.viewBottom = viewBottom;
	}

	public static float getViewBottom() {
		return viewBottom;
	}

	@Override
	public GlesMapRenderer createMapRenderer() {
		return new GlesMapRenderer() {

			// Filled by the instance initializer below from the subclass's getMapIdentifiers
			// during construction.
			public String[] mapIdentifiers;

			@Override
			public List<String> getMapIHMIds() {

				return Arrays.asList(mapIdentifiers);
			}

			@Override
			public void initMapCenter(MapView map) {
				// Only left and top are tested against -1. When both are unset the default
				// centring runs; otherwise the stored rectangle is re-applied at the renderer's
				// current size.
				if (APlayerImpl.getViewLeft() == -1 && APlayerImpl.getViewTop() == -1)
					super.initMapCenter(map);
				else {

					this.forceViewOnTwoPointsWithBestDetails(APlayerImpl.getViewLeft(), APlayerImpl.getViewTop(),
							APlayerImpl.getViewRight(), APlayerImpl.getViewBottom(), _width, _height, false);
				}
			}

			@Override
			public void forceViewOnTwoPointsWithBestDetails(float aCoordX, float aCoordY, float bCoordX, float bCoordY) {

				// Records the rectangle before delegating, so the next initMapCenter can restore
				// it. The seven-argument call in initMapCenter is a different overload and does
				// not pass through here.
				APlayerImpl.setViewLeft(aCoordX);
				APlayerImpl.setViewTop(aCoordY);
				APlayerImpl.setViewRight(bCoordX);
				APlayerImpl.setViewBottom(bCoordY);

				super.forceViewOnTwoPointsWithBestDetails(aCoordX, aCoordY, bCoordX, bCoordY);
			}

			{
				this.mapIdentifiers = getMapIdentifiers();
			}

		};
	}

	@Override
	public AugmentedRealityGlView createAugmentedRealityView() {
		return null;
	}

	public SessionHandlerBase createHandlerFor(DataSourceHolder ds) {
		return new PlayerSessionHandler(this, ds);
	}

	@Override
	public PageEngine createPageEngine() {
		// Every renderer the engine creates is a RuntimeContextImpl and is published as the static
		// active context, so getActiveContext returns the most recently created one.
		PageEngine engine = new PageEngine(getConfig().getEngineSettings()) {
			@Override
			public Renderer createRenderer(Renderer.Config cfg, Service[] handlerConfig)
					throws RendererException {
				RuntimeContextImpl res = new RuntimeContextImpl((PluginSetup) cfg, handlerConfig);
				APlayerImpl.setActiveContext(res);

				return res;
			}
		};

		// Returns null when startPageEngine reports failure.
		if (startPageEngine(engine))
			return engine;

		return null;
	}

	public abstract String[] getMapIdentifiers();

	public SessionState createSessionState() {
		return new SessionState();
	}

	/**
	 * Session handler base that PlayerSessionHandler extends. It supplies the resource loader and
	 * the message channel.
	 */
	public abstract class PlayerSupport extends APlayerSDK26.SdkSessionHandler {

		public PlayerSupport(DataSourceHolder sources) {
			super(sources);
		}
		
		@Override
		public ResourceLoader createResourceLoader(ServiceContext registry) {
			// Captures the application context into the static field before building the loader;
			// playVideo later reads it for the subtitle directory.
			pluginContext = (AppContext) registry.get(ContentKeys.APP_CONTEXT);
			return new PandanBaseApp() {

				@Override
				public ControlHelper createNotifier() {
					return PlayerSupport.this.getControlHelper();
				}

				@Override
				public ContextTypes createMapRenderer() {
					return new ModelViewerPicturesStyler(APlayerImpl.this, 1, 1);
				}

				@Override
				public ContextTypes createListRenderer() {
					return new VirtualVisitCubeStyler(APlayerImpl.this, 1, 2);
				}
			};

		}

		@Override
		public PluginMessenger createMessenger(boolean jsReady, AppContext ctx) {
			// showMessage does nothing, speech included, unless the WebView and its handler exist.
			// The toast is posted to that handler, while the speech call runs straight away on the
			// calling thread.
			return new PluginMessenger(getHost(), ctx) {
				@Override
				public void showMessage(ToastChannel toastChannel, String message, final String ttsMessage) {
					if (webView != null
							&& webView.getHandler() != null) {
						webView.getHandler().post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(APlayerImpl.this, message, Toast.LENGTH_SHORT).show();
							}
						});
						if (ttsMessage != null) {
							PlayerSupport.this.speak(ttsMessage);
						}
					}
				}
			};
		}
	}

	// optional override
	public void addClasses(Vector classes) {
	}

	// optional override
	public void addEndpoints(Vector endpoints) {
	}

	// optional override
	public void addHandlers(Vector handlers) {
	}

	/**
	 * These five values feed routesDownloader.configure in configurePlugins. The storage path is
	 * root plus subfolder, so root "/s/" and subfolder "r" give "/s/r".
	 */
	public abstract String getDownloadFolderName();

	public abstract String getRouteStorageRoot();

	public abstract String getRouteSubfolder();

	public abstract String getRoutesServerUrl();

	public abstract int getMaxConcurrentDownloads();

	/**
	 * The activity that playVideo's intent starts.
	 */
	@Override
	public Class<?> getVideoActivityClass() {
		return LectureVideo.class;
	}

	@Override
	public long getStartupDelay() {
		return 0;
	}

	@Override
	public String getExtraParameters() {
		return "";
	}

	@Override
	public APlayer.JsVideoPlayer createVideoPlayer() {
		return new JsVideoPlayerAppSpecific();
	}

	@Override
	public boolean isStandalone() {
		return true;
	}

	@Override
	public PageRenderer.PageOptions getPageOptions() {
		return null;
	}
	
	/**
	 * Page "42" gives "getInfoFoi?id=42&target=1". The same prefix is used by the downloader's
	 * getInfoPagePrefix and by isHomePage.
	 */
	@Override
	public String getInfoPageUrl(String pageId) {
		return "getInfoFoi?id=" + pageId + "&target=1";
	}

	@Override
	public JsSoundPlayer createSoundPlayer() {
		return new APlayerSDK17.JsSoundPlayerImpl(false);
	}

	/**
	 * The base setup runs first, then the four shared objects are registered under the names the
	 * page scripts use. A new bridge is created on every call.
	 */
	@Override
	public void initWebView() {
		super.initWebView();

		webView.addJavascriptInterface(routesDownloader, "routesDownloadManager");
		webView.addJavascriptInterface(routeRemoveHandler, "routeRemoveDialog");
		webView.addJavascriptInterface(ifoiVisitKnower, "ifoiVisitKnower");
		webView.addJavascriptInterface(soundPlayers, "jsSoundPlayers");

		jsBridge = new SessionBridgeImpl(this);
		routeTracker.attach(this);
	}
	
	/**
	 * Returns the static builder, creating it through createCacheManager only when the field is
	 * null. The same instance is handed to the downloader and initialised by the ScriptProvider.
	 */
	public final ScriptBuilder getOrCreateCacheManager(){
		if(cacheManager==null)
			cacheManager = createCacheManager();
		return cacheManager;
	}
	
	
	/**
	 * Static and shared. The ScriptProvider in configurePlugins initialises it with the app
	 * context and this activity's cache directory.
	 */
	public static ScriptBuilder cacheManager = new DefaultScriptBuilder();

	@Override
	public String getStartupFlowClassName() {
		return StartupFlow.class.getName();
	}

	/**
	 * Covers only the players created through JsSoundPlayers.get; null entries are skipped.
	 */
	@Override
	public void pauseSoundPlayers() {
		for (JsSoundPlayer player : this.soundPlayers.players) {
			if (player != null) {
				player.pause();
			}
		}
	}

	/**
	 * Each player is stopped before it is released.
	 */
	@Override
	public void releaseSoundPlayers() {
		for (JsSoundPlayer player : this.soundPlayers.players) {
			if (player != null) {
				player.stop();
				player.release();
			}
		}
	}

	@Override
	public void onDestroy() {

		// Downloads stop and the lock screen comes back before the base class tears the activity down.
		routesDownloader.stopDownloads();
		mKeyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	/**
	 * Quitting stops downloads but leaves the lock screen alone; only onDestroy re-enables it.
	 */
	@Override
	public void onQuit() {
		routesDownloader.stopDownloads();
		super.onQuit();
	}

	/**
	 * Builds the whole route configuration and assigns it to the setup at the end. The subclass
	 * hooks addHandlers, addClasses and addEndpoints each run after the built-in entries of their
	 * kind.
	 */
	@Override
	public void configurePlugins(PluginSetup setup) {

		RouteConfig rc = new RouteConfig();

		rc.parameters = new Vector<RouteEntry>();
		RouteEntry re = new RouteEntry();
		re.key = "URLToGoWhenError";
		re.value = "./getHomePage";
		rc.parameters.add(re);

		re = new RouteEntry();
		re.key = "URLToShowIFoi";
		// The "#ID" token in this URL template stands for the page id.
		re.value = "go?url=getInfoFoi&id=#ID";
		rc.parameters.add(re);

		rc.installers = new Vector<Service>();

		rc.installers.add(createSessionState());
		rc.installers.add(createHandlerFor(APlayer.dataSource));
		rc.installers.add(new InfoPageViewportHandler());

		rc.installers.add(new NewRouteExecutorProvider() {

			// Returns null when the configured route format is not supported by DocumentHandler,
			// so no document context type is offered.
			@Override
			public RuntimeContextType createContextType(AppContext pluginContext) {
				RouteSettings rs = (RouteSettings) pluginContext.get(ContentKeys.SETTINGS);
				if (!DocumentHandler.isSupported(rs.getFormat()))
					return null;

				return new DocumentHandler();
			}
		});

		rc.installers.add(new ClientHandler());
		rc.installers.add(new AppInitializer() {
			@Override
			public ContextTypes createRenderer() {
				return new MapPage();
			}
		});
		rc.installers.add(new CloseHandler());
		// Routes listener lookups resolve to this activity's route tracker.
		rc.installers.add(new TypeResolver() {
			@Override
			public APlayer.RouteListener resolve(ServiceContext registry) {
				return routeTracker;
			}
		});

		// When started, puts the shared static visit tracker, bridge and this activity into the
		// service registry, so engine code and the page scripts use the same instances. It also
		// adds a new CacheManager.
		rc.installers.add(new Service() {

			@Override
			public void start(Dispatcher holder) {
				ServiceContext registry = holder.getContext();
				registry.put(VisitKnowerKeys.KEY, ifoiVisitKnower);
				registry.put(BridgeKeys.KEY, jsBridge);
				registry.put(CacheKeys.KEY, new CacheManager());
				registry.put(HandlerKeys.KEY, APlayerImpl.this);
			}
		});
		// Builds no new manager: it configures and returns the static downloader. For data dir
		// "/d" the local and download dirs are "/d/routes2beDL/" and "/d/routesDLed/".
		rc.installers.add(new RoutesDownloadFactory() {

			@Override
			public IRoutesDownloadManager create(ServiceContext registry) {
				AppContext ctx = (AppContext) registry.get(ContentKeys.APP_CONTEXT);
				RouteSettings rs = (RouteSettings) ctx.get(ContentKeys.SETTINGS);
				
				String localDir = rs.getDataDir() + File.separator + "routes2beDL" + File.separator;
				String downloadDir = rs.getDataDir() + File.separator + "routesDLed" + File.separator;
				String routeSubfolder = getRouteSubfolder();
				String routeStorage = getRouteStorageRoot() + routeSubfolder;
				String httpRequestBase = rs.getServerUrl();

				routesDownloader.configure(localDir, downloadDir, routeStorage, httpRequestBase,
						routeSubfolder, getRoutesServerUrl(), getDownloadFolderName(), APlayerImpl.this,
						getPackageName(), webView, APlayer.userSession,
						getMaxConcurrentDownloads(), uiHandler, getOrCreateCacheManager());
				return routesDownloader;
			}
		});

		rc.installers.add(new RoutesHelper());
		// Initialises the shared static builder each time create is called, then returns it.
		rc.installers.add(new ScriptProvider() {

			@Override
			public ScriptBuilder create(ServiceContext registry) {
				cacheManager.initialize((AppContext) registry.get(ContentKeys.APP_CONTEXT), APlayerImpl.this.getCacheDir());
				return cacheManager;
			}
		});

		addHandlers(rc.installers);

		// Maps route names to handler classes. The endpoint table below refers to handlers by
		// these names.
		rc.classes = new Vector<ClassEntry>();
		ClassEntry ce = new ClassEntry();
		ce.name = "goBack";
		ce.className = GoBackRoute.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "twoBacks";
		ce.className = TwoBacksRoute.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "go";
		ce.className = GoRoute.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "getHomePage";
		ce.className = HomepageHandler.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "index";
		ce.className = WelcomeHandler.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "getMapIFoi";
		ce.className = MapIfoiHandler.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "getMapPage";
		ce.className = MapPageHandler.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "getInfoFoi";
		ce.className = PlayerAwareRouteHandler.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "tt.txt";
		ce.className = TextHandler.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "cm.svg";
		ce.className = SvgHandler.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "selectRoute";
		ce.className = InfoFoiRouteProvider.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "getQuizzAnswer";
		ce.className = QuizHandler.class.getName();
		rc.classes.add(ce);

		ce = new ClassEntry();
		ce.name = "getSteps";
		ce.className = CurrentInfoHandler.class.getName();
		rc.classes.add(ce);

		addClasses(rc.classes);

		// Maps URL paths to the route names above. Every name used here has a class entry.
		rc.endpoints = new Vector<EndpointEntry>();
		EndpointEntry ee = new EndpointEntry();
		ee.name = "getQuizzAnswer";
		ee.path = "/getQuizzAnswer";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "goBack";
		ee.path = "/goBack";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "twoBacks";
		ee.path = "/twoBacks";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "go";
		ee.path = "/go";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "getHomePage";
		ee.path = "/getHomePage";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "index";
		ee.path = "/index";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "getMapIFoi";
		ee.path = "/getMapIFoi";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "getMapPage";
		ee.path = "/getMapPage";
		rc.endpoints.add(ee);

		// A second path, "/home", for the same home-page handler as "/getHomePage".
		ee = new EndpointEntry();
		ee.name = "getHomePage";
		ee.path = "/home";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "cm.svg";
		ee.path = "/cm.svg";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "getInfoFoi";
		ee.path = "/getInfoFoi";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "tt.txt";
		ee.path = "/tt.txt";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "selectRoute";
		ee.path = "/selectRoute";
		rc.endpoints.add(ee);

		ee = new EndpointEntry();
		ee.name = "getSteps";
		ee.path = "/getSteps";

		rc.endpoints.add(ee);

		addEndpoints(rc.endpoints);

		setup.routeConfig = rc;
	}

	@Override
	public boolean isRouteBased() {
		return true;
	}

	@Override
	public PageRenderer createPageRenderer(PageLayout.ViewType side) {
		return new DefaultPageRenderer();
	}

	/**
	 * Any return from the video activity, whatever its result code, triggers the page's pv()
	 * function before the base handling runs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == APlayer.videoRequestCode)
			webView.loadUrl("javascript:pv();");

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The lock screen is turned off after the base setup, using a lock named by the package;
	 * onDestroy re-enables it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = km.newKeyguardLock(getPackageName());
		mKeyguardLock.disableKeyguard();
	}

	/**
	 * The downloader, bridge and tracker are shared or outlive the activity, so each resume
	 * re-points them at this activity, its WebView, the user session and the UI handler.
	 */
	@Override
	public void onResume() {
		super.onResume();

		routesDownloader.setActivity(this);
		routesDownloader.setWebView(webView);
		routesDownloader.setUserSession(APlayer.userSession);
		routesDownloader.setHandler(uiHandler);
		((SessionBridgeImpl) jsBridge).attach(this);
		routeTracker.attach(this);
	}

	/**
	 * Stores into the inherited static runtimeContext and returns the same object. Both getters
	 * below read that one field.
	 */
	public static RuntimeContext setActiveContext(RuntimeContext context) {
		runtimeContext = context;
		return context;
	}

	public static RuntimeContext getActiveContext() {
		return runtimeContext;
	}

	public static RuntimeContext getRouteContext() {
		return runtimeContext;
	}
}
