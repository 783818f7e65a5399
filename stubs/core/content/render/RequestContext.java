// Stand-in for the request context: the request-scoped services a styler looks up by class.
package core.content.render;

public interface RequestContext extends ContextTypes.RenderInput {
	/** The first object of that class, else null. */
	<T> T get(Class<T> type);
}
