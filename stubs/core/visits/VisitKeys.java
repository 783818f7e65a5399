// Stand-in for the visit keys.
package core.visits;

public final class VisitKeys {
	private VisitKeys() {
	}

	/** ServiceContext: the VisitsNotifier. */
	public static final String POI_VISITS_NOTIFIER_KEY = "visits.notifier";
}
