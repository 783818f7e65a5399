// Stand-in for the route preference keys.
package core.lib.route;

public final class PreferenceKeys {
	private PreferenceKeys() {
	}

	/** AppContext: id of the current FOI (String) or absent. */
	public static final String CURRENT_FOI_ID = "route.currentFoiId";
	/** ServiceContext: the CurrentRoute. */
	public static final String CURRENT_ROUTE = "route.currentRoute";
}
