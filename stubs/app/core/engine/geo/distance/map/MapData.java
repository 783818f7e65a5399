// Stand-in for the map data used for distances: the map's scale in metres per coordinate unit (1 by default).
package app.core.engine.geo.distance.map;

public class MapData {
	private final double metresPerUnit;

	/** From another MapData, a number (metres per unit), or anything else / null (coordinates already in metres). */
	public MapData(Object source) {
		if (source instanceof MapData)
			metresPerUnit = ((MapData) source).metresPerUnit;
		else if (source instanceof Number)
			metresPerUnit = ((Number) source).doubleValue();
		else
			metresPerUnit = 1;
	}

	public double getMetresPerUnit() {
		return metresPerUnit;
	}
}
