// Stand-in for the body style provider: the font-size class of page bodies, stepped by the player's A-/A+ menu.
package core.style;

public class BodyStyleProvider {
	public static final String[] FONT_SIZES = { "fontSize_S", "fontSize_M", "fontSize_L", "fontSize_XL" };

	private int size = 1;

	public synchronized String getBodyClass() {
		return FONT_SIZES[size];
	}

	/** Moves the font size by delta steps (-1 smaller, +1 larger), kept within S..XL; true when it changed. */
	public synchronized boolean step(int delta) {
		int next = Math.max(0, Math.min(FONT_SIZES.length - 1, size + delta));
		boolean changed = next != size;
		size = next;
		return changed;
	}
}
