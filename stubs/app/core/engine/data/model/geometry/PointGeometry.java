// Stand-in for a point geometry.
package app.core.engine.data.model.geometry;

public class PointGeometry implements Geometry {
	private final double x, y, z;

	public PointGeometry(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
