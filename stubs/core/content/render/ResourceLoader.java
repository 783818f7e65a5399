// Stand-in for the resource loader: the loaded application (assets, archives, configuration files and values).
package core.content.render;

import app.core.engine.data.archive.ArchiveFile;
import core.content.links.UrlBuilder;

public interface ResourceLoader {
	/** Builder of static asset URLs. */
	UrlBuilder getUrlBuilder();

	ArchiveFile loadDiaporama(String fileName);

	/** Text of a configuration file, or null when absent. */
	String readFile(String name);

	/** Names the "lf/<id>/" local-files folder. */
	String getId();

	String getName();

	/** Configured value for prefix + page id, else prefix + page type, else prefix + code; null when none. */
	String lookup(String prefix, String pageId, String pageType, int code);
}
