// Stand-in for a list row factory: the type of the entries of a screen's list configuration.
package core.content.render.list.factories;

public interface ListFactory {
}
