// Stand-in for the render failure raised by stylers.
package core.content.render;

public class RenderException extends Exception {
	private final int code;

	public RenderException(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
