// Stand-in for the web layer's service context: the bag of shared services the handlers and installers read and fill.
package web;

import java.util.HashMap;
import java.util.Map;

public class ServiceContext {
	private final Map<Object, Object> values = new HashMap<Object, Object>();

	public synchronized Object get(Object key) {
		return values.get(key);
	}

	public synchronized void put(Object key, Object value) {
		values.put(key, value);
	}
}
