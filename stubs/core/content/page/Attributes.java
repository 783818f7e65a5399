// Stand-in for a page reference list of a page (its items name other pages), with an optional list value.
package core.content.page;

import app.core.engine.data.model.Attribute;

import java.util.List;

public class Attributes {
	private final List<Attribute> items;
	private final String value;

	public Attributes(List<Attribute> items, String value) {
		this.items = items;
		this.value = value;
	}

	public int size() {
		return items.size();
	}

	public Attribute get(int i) {
		return items.get(i);
	}

	/** The list's own value (a number as text), or null. */
	public String getValue() {
		return value;
	}
}
