// Stand-in for the engine's document handler: the runtime context type of the JSON page documents.
package core.engine.plugin.runtime.context.documents.handler;

import core.engine.plugin.runtime.context.RuntimeContextType;

public class DocumentHandler implements RuntimeContextType {
	/** Pages are JSON files (pages/<id>.json). */
	public static final String FORMAT = "json";

	public static boolean isSupported(String format) {
		return FORMAT.equals(format);
	}
}
