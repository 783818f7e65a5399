// Stand-in for the update library's checker: tells whether an app's local content is missing or differs from the server's.
package core.lib.update;

import java.io.File;
import java.io.IOException;

public interface Updater {
	/**
	 * True when the content in dataDir is missing or older than the server's copy of targetApp.
	 * Throws FileNotFoundException when the server has no content for targetApp, IOException when it cannot be reached.
	 */
	boolean isUpdateNeeded(String baseUrl, String targetApp, String language, File dataDir) throws IOException;
}
