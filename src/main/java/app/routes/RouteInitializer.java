/*
 * Contract for objects that build route data from the app context when init is called.
 */
package app.routes;

import core.content.AppContext;

public interface RouteInitializer {
 
	public void init(AppContext ctx);
}
