// Stand-in for a file slot of a page: the media file name (under D/NC/) and the slot's parameter string.
package app.core.content.page;

public class FragmentSlot {
	private final String fileName;
	private final String key;

	public FragmentSlot(String fileName, String key) {
		this.fileName = fileName;
		this.key = key;
	}

	/** The file name, or null; "diaporama.swf" names a slideshow archive. */
	public String getFileName() {
		return fileName;
	}

	/** The archive key, or the media info of a video slot ("w=640&h=360..."), or null. */
	public String getKey() {
		return key;
	}
}
