// Stand-in for the engine's route downloader: fetches a route's files from the content server into the route storage.
package core.engine.content.download.routes;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import core.engine.scripts.ScriptBuilder;

import static core.lib.download.task.RouteDownloader.encode;
import static core.lib.download.task.RouteDownloader.open;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * A route <id> is GET <routesServerUrl>routes/<routeSubfolder>/<id>/files.txt (one relative path a line),
 * then each file into <routeStorage>/<id>/. The marker file downloadFolderName in that folder says the
 * route is complete; <localDir>/<id> marks a route still to download (refreshRoutes resumes it).
 */
public abstract class RoutesDownloadBridgeImpl implements RoutesDownloadBridge {
	public static final String NOT_DOWNLOADED = "notDownloaded";
	public static final String DOWNLOADING = "downloading";
	public static final String DOWNLOADED = "downloaded";
	public static final String STOPPED = "stopped";
	public static final String FAILED = "failed";

	private String localDir;
	private String routeStorage;
	private String routeSubfolder;
	private String routesServerUrl;
	private String downloadFolderName;
	private WebView webView;
	private Handler handler;
	private ExecutorService executor;
	private final Map<String, Download> downloads = new ConcurrentHashMap<String, Download>();
	/** Route id -> size text, once the server has told it. */
	private final Map<String, String> sizes = new ConcurrentHashMap<String, String>();

	/** Prefix of a route page's URL ("getInfoFoi?id="); a key may be given as such a URL. */
	public abstract String getInfoPagePrefix();

	/** Comma-separated route ids that refreshRoutes downloads, or null. */
	public abstract String getRouteIdsToAutoDownload();

	@Override
	public void configure(String localDir, String downloadDir, String routeStorage, String httpRequestBase,
			String routeSubfolder, String routesServerUrl, String downloadFolderName, Activity activity,
			String packageName, WebView webView, String userSession, int maxConcurrentDownloads, Handler uiHandler,
			ScriptBuilder cacheManager) {
		this.localDir = localDir;
		this.routeStorage = routeStorage;
		this.routeSubfolder = routeSubfolder;
		this.routesServerUrl = routesServerUrl.endsWith("/") ? routesServerUrl : routesServerUrl + "/";
		this.downloadFolderName = downloadFolderName;
		this.webView = webView;
		this.handler = uiHandler;
		if (executor == null)
			executor = Executors.newFixedThreadPool(Math.max(1, maxConcurrentDownloads), r -> {
				Thread t = new Thread(r, "route-download");
				t.setDaemon(true);
				return t;
			});
	}

	@Override
	public void setActivity(Activity activity) {
		// the downloads need no activity
	}

	@Override
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void setUserSession(String userSession) {
		// the content server stand-in asks for no session
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public synchronized void startDownload(String routeUrl, String relativeDir) {
		String id = routeId(routeUrl);
		if (isRouteDownloaded(id) || isDownloadInProgress(id))
			return;
		new File(localDir).mkdirs();
		try {
			new File(localDir, id).createNewFile();
		} catch (IOException e) {
			Log.w("RoutesDownload", "cannot mark " + id, e);
		}
		Download d = new Download(id);
		downloads.put(id, d);
		d.future = executor.submit(d);
	}

	@Override
	public void refreshRoutes() {
		List<String> ids = new ArrayList<String>();
		if (getRouteIdsToAutoDownload() != null)
			for (String id : getRouteIdsToAutoDownload().split(","))
				if (id.trim().length() > 0)
					ids.add(id.trim());
		String[] pending = new File(localDir).list();
		if (pending != null)
			for (String id : pending)
				ids.add(id);
		for (String id : ids)
			startDownload(id, null);
	}

	@Override
	public void stopDownloads() {
		for (Download d : downloads.values()) {
			if (!DOWNLOADING.equals(d.status))
				continue;
			d.status = STOPPED;
			if (d.future != null)
				d.future.cancel(true);
		}
	}

	@Override
	public String getRouteStatus(String routeUrl) {
		String id = routeId(routeUrl);
		if (isRouteDownloaded(id))
			return DOWNLOADED;
		Download d = downloads.get(id);
		return d == null ? NOT_DOWNLOADED : d.status;
	}

	@Override
	public boolean isDownloadInProgress(String routeUrl) {
		Download d = downloads.get(routeId(routeUrl));
		return d != null && DOWNLOADING.equals(d.status);
	}

	@Override
	public String getDownloadProgressMega(String routeUrl) {
		Download d = downloads.get(routeId(routeUrl));
		return mega(d == null ? 0 : d.done);
	}

	@Override
	public String getDownloadProgressPercent(String routeUrl) {
		String id = routeId(routeUrl);
		Download d = downloads.get(id);
		if (d == null)
			return isRouteDownloaded(id) ? "100" : "0";
		if (d.total > 0)
			return String.valueOf(d.done * 100 / d.total);
		return d.fileCount == 0 ? "0" : String.valueOf(d.filesDone * 100 / d.fileCount);
	}

	@Override
	public boolean isRouteDownloaded(String routeUrl) {
		return new File(routeDir(routeId(routeUrl)), downloadFolderName).exists();
	}

	@Override
	public void removeRoute(String routeUrl, String relativeDir) {
		String id = routeId(routeUrl);
		Download d = downloads.remove(id);
		if (d != null && d.future != null) {
			d.status = STOPPED;
			d.future.cancel(true);
		}
		delete(routeDir(id));
		new File(localDir, id).delete();
	}

	/** Total size of the route's files on the server, as "12.3 MB" or "35 KB"; "" when the server cannot tell. */
	@Override
	public String getDownloadSize(String routeUrl) {
		String id = routeId(routeUrl);
		String known = sizes.get(id);
		if (known != null)
			return known;
		final String base = routeBaseUrl(id);
		FutureTask<Long> size = new FutureTask<Long>(new Callable<Long>() {
			@Override
			public Long call() throws IOException {
				long total = 0;
				for (String f : readLines(base + "files.txt"))
					total += Math.max(0, contentLength(base + encode(f)));
				return total;
			}
		});
		// The page may be built on the UI thread, where Android refuses network calls.
		Thread t = new Thread(size, "route-size");
		t.setDaemon(true);
		t.start();
		try {
			long bytes = size.get(10, TimeUnit.SECONDS);
			String text = bytes < 1048576 ? (bytes + 1023) / 1024 + " KB" : mega(bytes) + " MB";
			sizes.put(id, text);
			return text;
		} catch (Exception e) {
			Log.w("RoutesDownload", "no size for " + routeUrl, e);
			return "";
		}
	}

	private class Download implements Runnable {
		final String id;
		volatile String status = DOWNLOADING;
		volatile long done;
		volatile long total;
		volatile int fileCount;
		volatile int filesDone;
		Future<?> future;

		Download(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			try {
				String base = routeBaseUrl(id);
				List<String> files = readLines(base + "files.txt");
				fileCount = files.size();
				long sum = 0;
				for (String f : files)
					sum += Math.max(0, contentLength(base + encode(f)));
				total = sum;
				File dir = routeDir(id);
				String root = dir.getCanonicalPath() + File.separator;
				for (String f : files) {
					if (!DOWNLOADING.equals(status))
						return;
					File out = new File(dir, f);
					if (!out.getCanonicalPath().startsWith(root))
						throw new IOException("file outside the route: " + f);
					out.getParentFile().mkdirs();
					copy(base + encode(f), out);
					filesDone++;
				}
				if (!DOWNLOADING.equals(status))
					return; // stopped while the last file was ending
				new File(dir, downloadFolderName).createNewFile();
				new File(localDir, id).delete();
				status = DOWNLOADED;
				refreshPage();
			} catch (IOException e) {
				if (DOWNLOADING.equals(status))
					status = FAILED;
				Log.w("RoutesDownload", "route " + id + " not downloaded", e);
			}
		}

		private void copy(String url, File out) throws IOException {
			HttpURLConnection c = open(url);
			try (InputStream in = c.getInputStream(); OutputStream o = new FileOutputStream(out)) {
				byte[] buf = new byte[16384];
				for (int n; (n = in.read(buf)) > 0;) {
					if (!DOWNLOADING.equals(status))
						throw new IOException("stopped");
					o.write(buf, 0, n);
					done += n;
				}
			} finally {
				c.disconnect();
			}
		}
	}

	/** The route page, when shown, reloads itself to show the new state. */
	private void refreshPage() {
		final WebView view = webView;
		if (handler == null || view == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl("javascript:if(typeof refreshPage=='function')refreshPage();");
			}
		});
	}

	private String routeId(String key) {
		String prefix = getInfoPagePrefix();
		if (prefix != null && key.startsWith(prefix)) {
			key = key.substring(prefix.length());
			int amp = key.indexOf('&');
			if (amp >= 0)
				key = key.substring(0, amp);
		}
		return key;
	}

	public File getRouteFolder(String routeUrl) {
		return routeDir(routeId(routeUrl));
	}

	private File routeDir(String id) {
		return new File(routeStorage, id);
	}

	private String routeBaseUrl(String id) {
		return routesServerUrl + "routes/" + routeSubfolder + "/" + encode(id) + "/";
	}

	private static String mega(long bytes) {
		return String.format(Locale.US, "%.1f", bytes / 1048576.0);
	}

	private static long contentLength(String url) throws IOException {
		HttpURLConnection c = open(url);
		long n = c.getContentLengthLong();
		c.disconnect();
		return n;
	}

	private static List<String> readLines(String url) throws IOException {
		HttpURLConnection c = open(url);
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;)
				if (line.trim().length() > 0)
					lines.add(line.trim());
		} finally {
			c.disconnect();
		}
		return lines;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
