// Stand-in for a page geometry (map coordinates x, y and altitude z).
package app.core.engine.data.model.geometry;

public interface Geometry {
	double getX();

	double getY();

	double getZ();
}
