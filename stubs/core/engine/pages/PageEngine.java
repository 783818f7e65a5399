// Stand-in for the page engine: creates the renderer (runtime context) for a plugin setup and starts it.
package core.engine.pages;

import core.engine.plugin.RouteSettings;
import core.engine.renderer.PluginSetup;
import core.engine.renderer.Renderer;
import core.engine.renderer.RendererException;
import core.engine.renderer.context.RuntimeContext;
import web.Service;

public abstract class PageEngine {
	public PageEngine(RouteSettings settings) {
	}

	public abstract Renderer createRenderer(Renderer.Config cfg, Service[] installers) throws RendererException;

	/** createRenderer with setup.routeConfig.installers, then start(); the renderer must be a RuntimeContext. */
	public RuntimeContext start(PluginSetup setup) throws RendererException {
		if (setup.routeConfig == null)
			throw new RendererException("no route configuration");
		Service[] installers = setup.routeConfig.installers == null ? new Service[0]
				: setup.routeConfig.installers.toArray(new Service[0]);
		Renderer r = createRenderer(setup, installers);
		if (!(r instanceof RuntimeContext))
			throw new RendererException("renderer is not a runtime context");
		r.start();
		return (RuntimeContext) r;
	}
}
