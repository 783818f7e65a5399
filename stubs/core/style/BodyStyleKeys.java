// Stand-in for the body style key.
package core.style;

public final class BodyStyleKeys {
	private BodyStyleKeys() {
	}

	/** ServiceContext: the BodyStyleProvider. */
	public static final String KEY = "style.bodyStyle";
}
