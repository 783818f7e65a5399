// Stand-in for the current route: a view on the active route code stored in the AppContext.
package core.lib.route;

import core.content.AppContext;
import core.content.ContentKeys;

public class CurrentRoute {
	private final AppContext ctx;

	public CurrentRoute(AppContext ctx) {
		this.ctx = ctx;
	}

	public String getRouteName() {
		return (String) ctx.get(ContentKeys.CURRENT_ROUTE);
	}

	public void clear() {
		ctx.register(ContentKeys.CURRENT_ROUTE, null);
	}
}
