// Stand-in for the map state rendered by the map page: map id, optional layer and scale (metres per pixel).
package app.common.map;

import app.core.document.Document;

public class MapState implements Document {
	private final String mapId, layer, mpp;

	public MapState(String mapId, String layer, String mpp) {
		this.mapId = mapId;
		this.layer = layer;
		this.mpp = mpp;
	}

	public String getMapId() {
		return mapId;
	}

	/** The layer, or null. */
	public String getLayer() {
		return layer;
	}

	/** The scale, or null. */
	public String getMpp() {
		return mpp;
	}
}
