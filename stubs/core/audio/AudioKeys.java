// Stand-in for the audio profile keys.
package core.audio;

public final class AudioKeys {
	private AudioKeys() {
	}

	/** ServiceContext: the AudioProfile. */
	public static final String CONTEXT_KEY = "audio.profile";
	/** AppContext: the AudioProfile. */
	public static final String APP_KEY = "audio.appProfile";
}
