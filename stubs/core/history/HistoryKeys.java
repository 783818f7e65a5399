// Stand-in for the history key.
package core.history;

public final class HistoryKeys {
	private HistoryKeys() {
	}

	/** ServiceContext: the NavigationHistory. */
	public static final String KEY = "history.navigation";
}
