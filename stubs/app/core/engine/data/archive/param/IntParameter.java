// Stand-in for a number parameter of a slideshow archive (e.g. "nPauseImage").
package app.core.engine.data.archive.param;

public class IntParameter {
	private final int value;

	public IntParameter(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
