// Stand-in for the location of a page: the page id and its point, if the page has coordinates.
package app.core.engine.data.model;

import app.core.engine.data.model.geometry.PointGeometry;

public class PoiLocation {
	private final String id;
	private final PointGeometry point;

	public PoiLocation(String id, PointGeometry point) {
		this.id = id;
		this.point = point;
	}

	/** The id of the page to open. */
	public String getId() {
		return id;
	}

	public boolean hasCoordinates() {
		return point != null;
	}

	/** The point, or null. */
	public PointGeometry getGeometry() {
		return point;
	}
}
