// Stand-in for the script builder ("cache manager"): the cache directory that page scripts and native viewers use.
package core.engine.scripts;

import core.content.AppContext;

import java.io.File;

public interface ScriptBuilder {
	void initialize(AppContext ctx, File cacheDir);

	/** The cache root directory (no trailing separator). */
	String getCacheRoot();
}
