// Stand-in for the route source: the segments of the current route, read from a track file
// {"segments":[[[x,y],[x,y],...],...]} (map coordinates).
package app.core.engine.route.source;

import app.core.engine.route.RouteSegment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RouteSource {
	private final List<RouteSegment> segments;

	public RouteSource(List<RouteSegment> segments) {
		this.segments = segments;
	}

	/** The route source of a track file, or null when it cannot be read. */
	public static RouteSource read(File track) {
		try {
			JSONArray segs = new JSONObject(new String(Files.readAllBytes(track.toPath()), StandardCharsets.UTF_8)).getJSONArray("segments");
			List<RouteSegment> list = new ArrayList<RouteSegment>();
			for (int i = 0; i < segs.length(); i++) {
				JSONArray pts = segs.getJSONArray(i);
				List<double[]> points = new ArrayList<double[]>();
				for (int j = 0; j < pts.length(); j++)
					points.add(new double[] { pts.getJSONArray(j).getDouble(0), pts.getJSONArray(j).getDouble(1) });
				list.add(new RouteSegment(points));
			}
			return new RouteSource(list);
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	public boolean hasSegments() {
		return !segments.isEmpty();
	}

	/** Segment i (1-based), or null. */
	public RouteSegment getSegment(int i) {
		return i >= 1 && i <= segments.size() ? segments.get(i - 1) : null;
	}
}
