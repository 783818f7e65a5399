// Stand-in for the engine renderer: what a page engine creates from its configuration and starts.
package core.engine.renderer;

public interface Renderer {

	/** The configuration a renderer is created from (PluginSetup). */
	interface Config {
	}

	void start() throws RendererException;
}
