// Stand-in for the array request context: first instanceof match among its objects, in order, then the parent.
package core.content.render;

public class ArrayRequestContext implements RequestContext {
	private final Object[] items;
	private final RequestContext parent;

	public ArrayRequestContext(Object[] items) {
		this(items, null);
	}

	public ArrayRequestContext(Object[] items, RequestContext parent) {
		this.items = items == null ? new Object[0] : items;
		this.parent = parent;
	}

	public <T> T get(Class<T> type) {
		for (Object o : items)
			if (type.isInstance(o))
				return type.cast(o);
		return parent == null ? null : parent.get(type);
	}
}
