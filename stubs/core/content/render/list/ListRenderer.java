// Stand-in for a main-screen list renderer: renders the groups of a list manager as HTML list rows.
package core.content.render.list;

import core.content.render.list.groups.ListManager;

public interface ListRenderer {
	String render(ListManager manager);
}
