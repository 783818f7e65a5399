// Stand-in for a category group of the main list, with its header and item row factories.
package core.content.render.list.groups;

import core.content.Reply;
import core.content.render.list.factories.ListFactory;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroup {
	private final String categoryId;
	private final List<String[]> items = new ArrayList<String[]>();

	public CategoryGroup(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void addItem(String id, String title) {
		items.add(new String[] { id, title });
	}

	public List<String[]> getItems() {
		return items;
	}

	public static class HeaderFactory implements ListFactory {
		private final String categoryId;

		public HeaderFactory(String categoryId) {
			this.categoryId = categoryId;
		}

		public String build(String id, String title) {
			return "<li class=\"header cat_" + categoryId + "\">" + Reply.escape(title) + "</li>";
		}
	}

	public static class ItemFactory implements ListFactory {
		private final String categoryId;

		public ItemFactory(String categoryId) {
			this.categoryId = categoryId;
		}

		public String build(String id, String title) {
			return "<li class=\"item cat_" + categoryId + "\"><a href=\"getInfoFoi?id=" + id + "\">" + Reply.escape(title) + "</a></li>";
		}
	}
}
