// Stand-in for the media library: the media files (NC/) of the data folder.
package core.media;

import java.io.File;

public class MediaLibrary {
	private final File mediaDir;

	public MediaLibrary(File dataDir) {
		this.mediaDir = new File(dataDir, "NC");
	}

	public File getFile(String name) {
		return new File(mediaDir, name);
	}

	public boolean contains(String name) {
		return name != null && getFile(name).isFile();
	}
}
