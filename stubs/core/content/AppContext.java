// Stand-in for the application context: the app-wide registry (key -> value) around the content index, with ready listeners.
package core.content;

import com.briravio.portal.geotransform.IGeoTransformer;
import core.content.index.ContentIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContext {

	/** Called once the context is fully loaded (content index readable, resource loader registered). */
	public interface ReadyListener {
		void onReady(AppContext ctx);
	}

	/** Identity key object for register/get. */
	public static class ParserHelper {
		public ParserHelper() {
		}
	}

	private final ContentIndex index;
	private final Map<Object, Object> values = new HashMap<Object, Object>();
	private final List<ReadyListener> listeners = new ArrayList<ReadyListener>();
	private boolean ready;

	public AppContext(ContentIndex index) {
		this.index = index;
	}

	public synchronized Object get(Object key) {
		return values.get(key);
	}

	public synchronized void register(Object key, Object value) {
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	public ContentIndex getContentIndex() {
		return index;
	}

	/** Calls back at once when the context is ready already. */
	public void addReadyListener(ReadyListener l) {
		synchronized (this) {
			if (!ready) {
				listeners.add(l);
				return;
			}
		}
		l.onReady(this);
	}

	public void setReady() {
		List<ReadyListener> todo;
		synchronized (this) {
			ready = true;
			todo = new ArrayList<ReadyListener>(listeners);
			listeners.clear();
		}
		for (ReadyListener l : todo)
			l.onReady(this);
	}

	/** Geo transformer of the content (registered under ContentKeys.GEO_TRANSFORMER), or null. */
	public IGeoTransformer getGeoTransformer() {
		return (IGeoTransformer) get(ContentKeys.GEO_TRANSFORMER);
	}

	/** The current route source (registered under ContentKeys.ROUTE_SOURCE), or null. */
	public Object getRouteSource() {
		return get(ContentKeys.ROUTE_SOURCE);
	}

	/** The app's map data (registered under ContentKeys.MAP_DATA), or null. */
	public Object getMapData() {
		return get(ContentKeys.MAP_DATA);
	}
}
