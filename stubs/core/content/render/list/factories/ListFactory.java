// Stand-in for a list row factory: builds one HTML row of the main list.
package core.content.render.list.factories;

public interface ListFactory {
	String build(String id, String title);
}
