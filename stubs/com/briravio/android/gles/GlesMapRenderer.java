// Stand-in for the GL map renderer: draws nothing, keeps the view last forced on it and the view size.
package com.briravio.android.gles;

import core.engine.pages.MapView;

import java.util.List;

public abstract class GlesMapRenderer {
	public int _width;
	public int _height;
	/** {ax, ay, bx, by} of the last forced view, or null when the map is centred. */
	public float[] forcedView;

	/** Ids of the map's UI layers. */
	public abstract List<String> getMapIHMIds();

	/** Starts from the whole map: no forced view. */
	public void initMapCenter(MapView map) {
		forcedView = null;
	}

	public void forceViewOnTwoPointsWithBestDetails(float ax, float ay, float bx, float by) {
		forceViewOnTwoPointsWithBestDetails(ax, ay, bx, by, _width, _height, true);
	}

	public void forceViewOnTwoPointsWithBestDetails(float ax, float ay, float bx, float by, int width, int height, boolean animate) {
		forcedView = new float[] { ax, ay, bx, by };
		_width = width;
		_height = height;
	}
}
