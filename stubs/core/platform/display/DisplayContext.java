// Stand-in for a display context: the size of the view a renderer is chosen for.
package core.platform.display;

public class DisplayContext {
	public final int width;
	public final int height;

	public DisplayContext(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
