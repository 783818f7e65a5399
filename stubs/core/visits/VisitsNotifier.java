// Stand-in for the visits notifier: remembers visited pages and media links.
package core.visits;

import java.util.HashSet;
import java.util.Set;

public class VisitsNotifier {
	private final Set<String> visited = new HashSet<String>();

	/** Marks a page id, or a media link or file name, as visited. */
	public synchronized void markVisited(String id) {
		if (id != null)
			visited.add(id);
	}

	public synchronized boolean isVisited(String id) {
		return id != null && visited.contains(id);
	}

	/** A link counts as visited when the link or its file name was marked. */
	public synchronized boolean isVisitedLink(String link) {
		if (link == null)
			return false;
		return visited.contains(link) || visited.contains(link.substring(link.lastIndexOf('/') + 1));
	}
}
