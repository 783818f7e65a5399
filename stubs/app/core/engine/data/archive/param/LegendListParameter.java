// Stand-in for the legend list parameter of a slideshow archive ("legends").
package app.core.engine.data.archive.param;

import java.util.List;

public class LegendListParameter implements LegendParameter {
	private final List<String> values;

	public LegendListParameter(List<String> values) {
		this.values = values;
	}

	public int size() {
		return values.size();
	}

	public String get(int i) {
		return values.get(i);
	}
}
