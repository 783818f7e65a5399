// Stand-in for the default script builder: a "scripts" folder in the given cache directory.
package core.engine.content.modules.cache;

import core.content.AppContext;
import core.engine.scripts.ScriptBuilder;

import java.io.File;

public class DefaultScriptBuilder implements ScriptBuilder {
	private File root;

	public void initialize(AppContext ctx, File cacheDir) {
		root = new File(cacheDir, "scripts");
		root.mkdirs();
	}

	public String getCacheRoot() {
		return root == null ? null : root.getAbsolutePath();
	}
}
