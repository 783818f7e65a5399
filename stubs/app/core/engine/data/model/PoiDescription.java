// Stand-in for a text slot of a page.
package app.core.engine.data.model;

public class PoiDescription {
	private final String text;

	public PoiDescription(String text) {
		this.text = text;
	}

	/** The text, may be null or empty. */
	public String getText() {
		return text;
	}
}
