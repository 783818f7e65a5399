// Stand-in for the media library: the media files (NC/) of the data folder.
package core.media;

import java.io.File;

public class MediaLibrary {
	public MediaLibrary(File dataDir) {
	}
}
