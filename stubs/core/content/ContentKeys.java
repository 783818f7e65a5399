// Stand-in for the content layer's key holder: keys of the AppContext and of the ServiceContext.
package core.content;

public final class ContentKeys {
	private ContentKeys() {
	}

	// ServiceContext keys
	public static final String APP_CONTEXT = "content.appContext";
	public static final String REPLY = "content.reply";
	public static final String LOCK = "content.lock";
	public static final String CONTENT_LIBRARY = "content.contentLibrary";
	public static final String TITLE_BARS = "content.titleBars";
	public static final String SCREEN_MANAGERS = "content.screenManagers";
	public static final String MAIN_SCREEN = "content.mainScreen";
	public static final String LIST_MANAGER = "content.listManager";
	public static final String HYBRID_LIST_MANAGER = "content.hybridListManager";
	public static final String DISPATCHER = "content.dispatcher";

	// AppContext keys
	public static final String RESOURCE_LOADER = "content.resourceLoader";
	public static final String SETTINGS = "content.settings";
	public static final String CONFIG = "content.config";
	public static final String LINK_BUILDER = "content.linkBuilder";
	public static final String URL_BUILDER = "content.urlBuilder";
	public static final String SERVICE_CONTEXT = "content.serviceContext";
	public static final String RENDERER = "content.renderer";
	/** Code (page id) of the active route, a String. */
	public static final String CURRENT_ROUTE = "content.currentRoute";
	public static final String GEO_TRANSFORMER = "content.geoTransformer";
	public static final String ROUTE_SOURCE = "content.routeSource";
	public static final String MAP_DATA = "content.mapData";
}
