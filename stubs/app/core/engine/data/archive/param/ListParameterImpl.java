// Stand-in for the list parameter of a slideshow archive ("imageFlash": image paths under D/NC/).
package app.core.engine.data.archive.param;

import java.util.Iterator;
import java.util.List;

public class ListParameterImpl implements ListParameter {
	private final List<String> values;

	public ListParameterImpl(List<String> values) {
		this.values = values;
	}

	public int size() {
		return values.size();
	}

	public Iterator iterator() {
		return values.iterator();
	}
}
