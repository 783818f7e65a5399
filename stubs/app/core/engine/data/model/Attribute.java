// Stand-in for one item of a page reference list: the id of the page it names.
package app.core.engine.data.model;

public class Attribute {
	private final String value;

	public Attribute(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
