// Stand-in for a category group of the main list, with its header and item row factories.
package core.content.render.list.groups;

import core.content.render.list.factories.ListFactory;

public class CategoryGroup {

	public CategoryGroup(String categoryId) {
	}

	public static class HeaderFactory implements ListFactory {
		public HeaderFactory(String categoryId) {
		}
	}

	public static class ItemFactory implements ListFactory {
		public ItemFactory(String categoryId) {
		}
	}
}
