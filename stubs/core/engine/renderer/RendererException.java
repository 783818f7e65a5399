// Stand-in for the failure to create or start a renderer.
package core.engine.renderer;

public class RendererException extends Exception {
	public RendererException(String msg) {
		super(msg);
	}

	public RendererException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
