// Stand-in for a screen manager: the screen's navigation (title bar) and its list configuration (row factories).
package core.platform.display;

import core.content.render.list.bars.TitleBar;
import core.content.render.list.factories.ListFactory;
import core.content.render.list.groups.CategoryGroup;

public class ScreenManager {

	public static class Navigation {
		private TitleBar titleBar;

		/** animate is accepted for the call shape; there is no animation here. */
		public void setTitleBar(TitleBar bar, boolean animate) {
			titleBar = bar;
		}

	}

	public static class ListConfig {
		private ListFactory[] factories;

		public ListConfig(ListFactory[] factories) {
			this.factories = factories;
		}

		/** The live array. */
		public ListFactory[] getFactories() {
			return factories;
		}

		public void clearFactories() {
			factories = new ListFactory[0];
		}

		public void setFactories(ListFactory[] f) {
			factories = f;
		}
	}

	private final Navigation navigation = new Navigation();
	private final ListConfig listConfig;

	/** Header/item factories of the given categories, in order. */
	public ScreenManager(String[] categories) {
		ListFactory[] f = new ListFactory[categories.length * 2];
		for (int i = 0; i < categories.length; i++) {
			f[2 * i] = new CategoryGroup.HeaderFactory(categories[i]);
			f[2 * i + 1] = new CategoryGroup.ItemFactory(categories[i]);
		}
		listConfig = new ListConfig(f);
	}

	public Navigation getNavigation() {
		return navigation;
	}

	public ListConfig getListConfig() {
		return listConfig;
	}
}
