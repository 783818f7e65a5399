// Stand-in for a yes/no text slot of a page (given as true/false in the page file).
package app.core.engine.data.model;

public class FlagDescription extends PoiDescription {
	private final boolean value;

	public FlagDescription(boolean value) {
		super(String.valueOf(value));
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}
}
