// Stand-in for the bridge to the native map view: remembers the viewport the map page asked to load.
package app.core.map;

public class MapBridge {
	private static final MapBridge INSTANCE = new MapBridge();
	private String viewport;

	public static MapBridge getInstance() {
		return INSTANCE;
	}

	public synchronized void load(String viewport) {
		this.viewport = viewport;
	}

	/** The last viewport loaded, or null. */
	public synchronized String getViewport() {
		return viewport;
	}
}
