// A position on the map, given by the centre of its area.
package com.briravio.portal.userlocator;

public interface IPosition {
	double getCenterX();

	double getCenterY();
}
