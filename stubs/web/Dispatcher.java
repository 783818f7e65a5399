// Stand-in for the web layer's dispatcher: routes a relative URL by endpoint path to the handler class named for it,
// serves page assets from the data folder, sends "campoi:<id>" page links to the configured URLToShowIFoi, and unknown URLs
// to the configured error URL.
package web;

import core.engine.renderer.config.ClassEntry;
import core.engine.renderer.config.EndpointEntry;
import core.engine.renderer.config.RouteConfig;
import core.engine.renderer.config.RouteEntry;
import core.handlers.BaseHandler;
import core.history.HistoryKeys;
import core.history.NavigationHistory;
import web.http.Request;
import web.http.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Dispatcher {
	/** Folders of the data folder that are served as they are. */
	public static final String[] ASSET_FOLDERS = { "css/", "js/", "images/", "NC/", "lf/" };

	private final ServiceContext context;
	private final File dataDir;
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final Map<String, String> classes = new HashMap<String, String>();
	private final Map<String, String> endpoints = new HashMap<String, String>();
	private final Map<String, BaseHandler> handlers = new HashMap<String, BaseHandler>();

	public Dispatcher(ServiceContext ctx, RouteConfig config, File dataDir) {
		this.context = ctx;
		this.dataDir = dataDir;
		if (config != null) {
			if (config.parameters != null)
				for (RouteEntry e : config.parameters)
					parameters.put(e.key, e.value);
			if (config.classes != null)
				for (ClassEntry e : config.classes)
					classes.put(e.name, e.className);
			if (config.endpoints != null)
				for (EndpointEntry e : config.endpoints)
					endpoints.put(e.path.startsWith("/") ? e.path : "/" + e.path, e.name);
		}
	}

	public ServiceContext getContext() {
		return context;
	}

	/** A named engine parameter (RouteEntry), e.g. "URLToGoWhenError", or null. */
	public String getParameter(String key) {
		return parameters.get(key);
	}

	public void dispatch(String url, Response response) throws IOException {
		String show = getParameter("URLToShowIFoi");
		if (url != null && url.startsWith("campoi:") && show != null) {
			response.sendRedirect(show.replace("#ID", url.substring("campoi:".length())));
			return;
		}
		Request request = new Request(url);
		String name = endpoints.get(request.getPath());
		BaseHandler handler = name == null ? null : getHandler(name);
		if (handler == null) {
			String path = request.getPath().substring(1);
			if (serveAsset(path, response))
				return;
			if (isAssetPath(path))
				response.setStatus(404);
			else
				sendToErrorUrl(request, response);
			return;
		}
		handler.handle(request, response);
		String type = response.getContentType();
		if (response.getRedirect() == null && response.getStatus() == 200 && type != null && type.startsWith("text/html")) {
			NavigationHistory history = (NavigationHistory) context.get(HistoryKeys.KEY);
			if (history != null)
				history.visit(request.getUrl());
		}
	}

	/** Redirects to URLToGoWhenError, or answers 404 when the failing URL is that error URL itself. */
	public void sendToErrorUrl(Request request, Response response) {
		String error = getParameter("URLToGoWhenError");
		if (error == null || new Request(error).getPath().equals(request.getPath())) {
			response.setStatus(404);
			response.setContentType("text/plain");
			response.write("not found: " + request.getUrl());
		} else {
			response.sendRedirect(error);
		}
	}

	private synchronized BaseHandler getHandler(String name) throws IOException {
		BaseHandler handler = handlers.get(name);
		if (handler == null) {
			String className = classes.get(name);
			if (className == null)
				return null;
			try {
				handler = (BaseHandler) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new IOException("cannot create handler " + className, e);
			}
			handler.setServiceContext(context);
			handlers.put(name, handler);
		}
		return handler;
	}

	private static boolean isAssetPath(String path) {
		for (String folder : ASSET_FOLDERS)
			if (path.startsWith(folder))
				return true;
		return false;
	}

	private boolean serveAsset(String path, Response response) throws IOException {
		if (dataDir == null || path.contains("..") || !isAssetPath(path))
			return false;
		File file = new File(dataDir, path);
		if (!file.isFile())
			return false;
		response.setContentType(contentTypeOf(path));
		response.write(Files.readAllBytes(file.toPath()));
		return true;
	}

	public static String contentTypeOf(String path) {
		String type = URLConnection.guessContentTypeFromName(path);
		return type != null ? type : "application/octet-stream";
	}
}
