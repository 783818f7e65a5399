// Stand-in for the update library's Android checker: compares <baseUrl><targetApp>/version.txt with the local version.txt.
package core.lib.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.lib.update.Updater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class AndroidUpdater implements Updater {
	private final Activity activity;

	public AndroidUpdater(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean isUpdateNeeded(String baseUrl, String targetApp, String language, File dataDir) throws IOException {
		NetworkInfo net = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (net == null || !net.isConnected())
			throw new IOException("no network");
		String remote = readVersion(baseUrl + targetApp + "/version.txt?lang=" + language);
		File local = new File(dataDir, "version.txt");
		if (!local.isFile())
			return true;
		List<String> lines = Files.readAllLines(local.toPath(), StandardCharsets.UTF_8);
		return !remote.equals(lines.isEmpty() ? "" : lines.get(0).trim());
	}

	/** The first line of the server's version file; FileNotFoundException when it has none. */
	private static String readVersion(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new FileNotFoundException(url + ": " + c.getResponseCode());
			try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
				String line = r.readLine();
				return line == null ? "" : line.trim();
			}
		} finally {
			c.disconnect();
		}
	}
}
