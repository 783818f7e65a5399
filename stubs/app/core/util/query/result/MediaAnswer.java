// Stand-in for a resolved page list: the pages named by a reference list of page ownerId (missing pages skipped).
package app.core.util.query.result;

import core.content.index.ContentIndex;
import core.content.index.IndexException;
import core.content.page.Attributes;
import core.content.page.PageRequest;

import java.util.ArrayList;
import java.util.List;

public class MediaAnswer {
	private final String ownerId;
	private final List<PageRequest> pages = new ArrayList<PageRequest>();

	public MediaAnswer(String ownerId, Attributes refs, ContentIndex store) {
		this.ownerId = ownerId;
		for (int i = 0; refs != null && i < refs.size(); i++) {
			try {
				pages.add(store.getPage(refs.get(i).getValue()));
			} catch (IndexException e) {
				// a reference to a missing page is left out
			}
		}
	}

	public int size() {
		return pages.size();
	}

	/** Page i (a PageRequest). */
	public Object get(int i) {
		return pages.get(i);
	}

	/** The id of the page that holds the list: the "from" of the links built from it. */
	public String getLanguage() {
		return ownerId;
	}
}
