// Stand-in for the content index: the pages of the data folder D, read from D/pages/<id>.json on first use.
package core.content.index;

import core.content.page.PageRequest;
import core.content.poi.PoiSource;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentIndex {

	/** The page sources, one per page type key (the key is the type id as text, e.g. "30"; any other key gives code -1). */
	public class Sources {
		public PoiSource getSource(String key) {
			int code;
			try {
				code = Integer.parseInt(key);
			} catch (NumberFormatException e) {
				code = -1;
			}
			return new PoiSource(key, new int[] { code }, ContentIndex.this);
		}
	}

	private final File pagesDir;
	private final Map<String, PageRequest> pages = new HashMap<String, PageRequest>();
	private final Sources sources = new Sources();

	public ContentIndex(File dataDir) {
		pagesDir = new File(dataDir, "pages");
	}

	/** The page named id, read from D/pages/<id>.json; IndexException when there is no such (readable) page. */
	public synchronized PageRequest getPage(String id) throws IndexException {
		if (id == null || id.length() == 0 || id.indexOf('/') >= 0 || id.indexOf('\\') >= 0 || id.startsWith("."))
			throw new IndexException("no page " + id);
		PageRequest page = pages.get(id);
		if (page != null)
			return page;
		File f = new File(pagesDir, id + ".json");
		if (!f.isFile())
			throw new IndexException("no page " + id);
		try {
			page = new PageRequest(id, new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		} catch (IOException | JSONException | NumberFormatException e) {
			throw new IndexException("cannot read page " + id, e);
		}
		pages.put(id, page);
		return page;
	}

	/** The ids of all pages in D/pages, sorted. */
	public List<String> getPageIds() {
		List<String> ids = new ArrayList<String>();
		String[] names = pagesDir.list();
		if (names != null)
			for (String n : names)
				if (n.endsWith(".json"))
					ids.add(n.substring(0, n.length() - 5));
		Collections.sort(ids);
		return ids;
	}

	public Sources getSources() {
		return sources;
	}
}
