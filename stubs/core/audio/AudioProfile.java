// Stand-in for an audio equalization profile: flat (no gain) unless a subclass says otherwise.
package core.audio;

public class AudioProfile {
	/** Gain in millibels for a band {low, high}. */
	public short getGainFor(int[] frequencyRange) {
		return 0;
	}

	public boolean isMarkerMode() {
		return false;
	}
}
