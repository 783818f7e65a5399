// Stand-in for the plugin setup: the route settings, the host activity and the route configuration the player fills.
package core.engine.renderer;

import android.app.Activity;
import core.engine.plugin.RouteSettings;
import core.engine.renderer.config.RouteConfig;

public class PluginSetup implements Renderer.Config {
	public RouteConfig routeConfig;
	public RouteSettings settings;
	public Activity host;

	public PluginSetup(RouteSettings settings, Activity host) {
		this.settings = settings;
		this.host = host;
	}
}
