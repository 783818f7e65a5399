// Stand-in for a screen manager: the screen's navigation (title bar) and its list configuration (row factories).
package core.platform.display;

import core.content.render.list.bars.TitleBar;
import core.content.render.list.factories.ListFactory;

public class ScreenManager {

	public static class Navigation {
		private TitleBar titleBar;

		/** animate is ignored: there is no animation here. */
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

	/** A list configuration of factoryCount empty slots. */
	public ScreenManager(int factoryCount) {
		listConfig = new ListConfig(new ListFactory[factoryCount]);
	}

	public Navigation getNavigation() {
		return navigation;
	}

	public ListConfig getListConfig() {
		return listConfig;
	}
}
