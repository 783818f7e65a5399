// Stand-in for the navigation history: the pages shown (for going back) and, per page, the page last opened from it.
package core.history;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationHistory {
	private final List<String> shown = new ArrayList<String>();
	private final Map<String, String> openedFrom = new HashMap<String, String>();

	/** Records a step from page "from" to page "to". */
	public synchronized void add(String from, String to) {
		openedFrom.put(from, to);
	}

	/** The page last opened from pageId, or null. */
	public synchronized String lookup(String pageId) {
		return openedFrom.get(pageId);
	}

	/** Records a shown page URL (a repeat of the last one is not added). */
	public synchronized void visit(String url) {
		if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(url))
			shown.add(url);
	}

	/** Drops the current page and steps-1 more; returns the URL now on top, or null when history is too short. */
	public synchronized String back(int steps) {
		if (shown.size() <= steps)
			return null;
		for (int i = 0; i < steps; i++)
			shown.remove(shown.size() - 1);
		return shown.get(shown.size() - 1);
	}
}
