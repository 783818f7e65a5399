// Stand-in for the default page renderer: loads the content, with its type, and the engine base URL into the web view.
package core.engine.pages;

import android.webkit.WebView;

public class DefaultPageRenderer extends PageRenderer {
	public void show(WebView view, String baseUrl, String html, String mimeType) {
		view.loadDataWithBaseURL(baseUrl, html, mimeType, "utf-8", null);
	}
}
