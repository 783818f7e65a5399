// Converts map coordinates (x, y, z) into the coordinates of the navigation system.
package com.briravio.portal.geotransform;

public interface IGeoTransformer {
	double[] transform(double x, double y, double z);
}
