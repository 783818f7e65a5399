// Stand-in for a page renderer: shows a served page (its content, content type and base URL) in a web view.
package core.engine.pages;

import android.webkit.WebView;

public abstract class PageRenderer {

	/** Options of the shown pages; null options mean the defaults. */
	public static class PageOptions {
	}

	public abstract void show(WebView view, String baseUrl, String html, String mimeType);
}
