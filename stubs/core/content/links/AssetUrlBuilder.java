// Stand-in for the static-asset URL builder (css/, js/, images/, lf/ under the data folder); also answers QuizPageRenderer.
package core.content.links;

import app.core.engine.url.render.QuizPageRenderer;

public class AssetUrlBuilder implements UrlBuilder, QuizPageRenderer {

	/** "/css/x.css" -> "css/x.css"; the flag (true at every call) asks for a URL relative to the page. */
	public String build(String path, boolean flag) {
		if (path == null || path.length() == 0)
			return null;
		String p = path;
		while (p.startsWith("/") || p.startsWith("./"))
			p = p.substring(p.startsWith("/") ? 1 : 2);
		return flag ? p : "/" + p;
	}

	/** The id (relative folder) under which the named application's local files are served. */
	public String getPageId(String name) {
		return name == null ? null : build("lf/" + name + "/", true);
	}
}
