// Stand-in for a page display context: the language and the link prefix that page contents are built with.
package core.content.render.list.context;

import core.lib.i18n.I18n;

public class PageContext {
	public String getLanguage() {
		return I18n.getLanguage();
	}

	public String getPagePrefix() {
		return "getInfoFoi?id=";
	}
}
