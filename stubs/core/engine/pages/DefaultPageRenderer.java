// Stand-in for the default page renderer: loads the HTML with the engine base URL into the web view.
package core.engine.pages;

import android.webkit.WebView;

public class DefaultPageRenderer extends PageRenderer {
	public void show(WebView view, String baseUrl, String html) {
		view.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}
}
