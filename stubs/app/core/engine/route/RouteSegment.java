// Stand-in for a route segment: its points (map coordinates); its position is the centre of their bounding box.
package app.core.engine.route;

import com.briravio.portal.userlocator.IPosition;

import java.util.List;

public class RouteSegment {
	private final List<double[]> points;

	public RouteSegment(List<double[]> points) {
		this.points = points;
	}

	public int getCount() {
		return points.size();
	}

	/** The centre of the segment's points (null for an empty segment). */
	public IPosition getPosition() {
		if (points.isEmpty())
			return null;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (double[] p : points) {
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]);
			maxY = Math.max(maxY, p[1]);
		}
		final double x = (minX + maxX) / 2, y = (minY + maxY) / 2;
		return new IPosition() {
			public double getCenterX() {
				return x;
			}

			public double getCenterY() {
				return y;
			}
		};
	}
}
