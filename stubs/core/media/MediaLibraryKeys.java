// Stand-in for the media library key.
package core.media;

public final class MediaLibraryKeys {
	private MediaLibraryKeys() {
	}

	/** ServiceContext: the MediaLibrary. */
	public static final String KEY = "media.library";
}
