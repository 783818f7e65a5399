// Stand-in for the engine's visit knower: records a visited content into the visits the pages show.
package core.engine.visits.impl;

import core.engine.visits.VisitKnower;
import core.visits.VisitsNotifier;

import java.util.LinkedHashSet;
import java.util.Set;

public class VisitKnowerImpl implements VisitKnower {
	private VisitsNotifier notifier;
	/** Visits reported before the notifier is known. */
	private final Set<String> pending = new LinkedHashSet<String>();

	/** The page visits (service context, core.visits.VisitKeys.POI_VISITS_NOTIFIER_KEY). */
	public synchronized void setNotifier(VisitsNotifier notifier) {
		this.notifier = notifier;
		if (notifier == null)
			return;
		for (String id : pending)
			notifier.markVisited(id);
		pending.clear();
	}

	@Override
	public synchronized void addContentVisited(String contentId) {
		if (notifier != null)
			notifier.markVisited(contentId);
		else
			pending.add(contentId);
	}
}
