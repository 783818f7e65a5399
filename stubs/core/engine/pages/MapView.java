// Stand-in for the map view: knows the app's data root (NC/ and lf/ live under it).
package core.engine.pages;

public class MapView {
	private final String dataPath;

	public MapView(String dataPath) {
		this.dataPath = dataPath;
	}

	public String getDataPath() {
		return dataPath;
	}
}
