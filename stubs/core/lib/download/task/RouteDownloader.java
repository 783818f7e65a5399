// Stand-in for the download library's task: downloads the files an app folder on the server lists into a local folder.
package core.lib.download.task;

import core.lib.download.group.DownloadContext;
import core.lib.download.item.DownloadItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteDownloader {
	/** The items of one download, in order. */
	public static class DownloadPlan implements Iterable<DownloadItem> {
		private final List<DownloadItem> items = new ArrayList<DownloadItem>();
		public void add(DownloadItem item) { items.add(item); }
		public int size() { return items.size(); }
		@Override
		public Iterator<DownloadItem> iterator() { return items.iterator(); }
	}

	/** rootFolder: the app folder's URL on the server; destFolder: the local folder it is copied to (neither ends with '/'). */
	protected final String rootFolder, destFolder, appId;
	protected final DownloadContext group;

	public RouteDownloader(String destRoot, String appId, String folder, String srcUrl, DownloadContext group) {
		this.destFolder = destRoot;
		this.appId = appId;
		this.rootFolder = srcUrl + folder;
		this.group = group;
	}

	/**
	 * One item per line of <rootFolder>/files.txt (paths relative to the folder).
	 * UncheckedIOException when the list cannot be read (cause FileNotFoundException when the server has no such folder).
	 */
	public DownloadPlan createPlan() {
		DownloadPlan plan = new DownloadPlan();
		try {
			HttpURLConnection c = open(rootFolder + "/files.txt");
			String root = new File(destFolder).getCanonicalPath() + File.separator;
			try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null; ) {
					String f = line.trim();
					if (f.isEmpty())
						continue;
					if (!new File(destFolder, f).getCanonicalPath().startsWith(root))
						throw new IOException("file outside " + destFolder + ": " + f);
					plan.add(new DownloadItem(f, rootFolder + "/" + encode(f), destFolder + "/" + f));
				}
			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return plan;
	}

	/** Downloads each item of the plan in turn, reporting to the group; stops at the first item that fails. */
	public void execute(DownloadPlan plan) throws IOException {
		group.addItems(plan.size());
		for (DownloadItem item : plan) {
			if (Thread.currentThread().isInterrupted())
				throw new IOException(appId + ": download interrupted");
			download(item);
			group.itemDone();
		}
	}

	private static void download(DownloadItem item) throws IOException {
		File dest = new File(item.dest), part = new File(item.dest + ".part");
		dest.getParentFile().mkdirs();
		HttpURLConnection c = open(item.src);
		try (InputStream in = c.getInputStream()) {
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			c.disconnect();
		}
		Files.move(part.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Percent-encodes each segment of a relative path ("/" first keeps a ':' from reading as a scheme). */
	public static String encode(String path) {
		try {
			return new URI(null, null, "/" + path, null).toASCIIString().substring(1);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(path, e);
		}
	}

	/** Opens url for reading; a non-200 answer is a FileNotFoundException. */
	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		int code = c.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			c.disconnect();
			throw new FileNotFoundException(url + ": " + code);
		}
		return c;
	}
}
