// Stand-in for the distance calculator: distance in metres from a centre to a page location, on the map's scale.
package app.core.engine.geo.distance;

import app.core.engine.data.model.PoiLocation;
import app.core.engine.geo.distance.map.MapData;
import core.content.index.ContentIndex;

public class DistanceCalculator {
	private final MapData map;
	private double x, y;
	private float maxRadius = Float.MAX_VALUE;

	public DistanceCalculator(MapData map) {
		this.map = map;
	}

	public void setCenter(double x, double y, float maxRadius) {
		this.x = x;
		this.y = y;
		this.maxRadius = maxRadius;
	}

	/** Metres from the centre to the location, or -1 when it has no coordinates or lies beyond the radius. */
	public float getDistance(PoiLocation location, ContentIndex index) {
		if (location == null || !location.hasCoordinates())
			return -1;
		double d = Math.hypot(location.getGeometry().getX() - x, location.getGeometry().getY() - y) * map.getMetresPerUnit();
		return d > maxRadius ? -1 : (float) d;
	}
}
