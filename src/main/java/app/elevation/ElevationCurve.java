package app.elevation;

import android.os.Environment;

import core.audio.AudioProfile;

import java.io.File;

public class ElevationCurve extends AudioProfile {

	public boolean markerMode;
	public boolean markerChecked = false;

	/**
	 * Parallel tables: each frequency pairs with the gain at the same index, so both arrays need
	 * the same length and the frequencies must stay in ascending order.
	 */
	public  int[] frequencies = new int[]{20,  30,  40,  50,  60,  80,  100, 150, 200, 300, 400, 500,    800,  1000, 1500, 2000, 3000, 4000, 5000,   6000, 8000, 10000, 15000, 20000};
	public short[] gains =      new short[]{-2000, 0, 580, 1100, 1100, 1100,1150, 1200,1200,  550,  280,  170,    70,    0,   0,  140,  550,  900,  500,    0,-800,  -1360, -1800, -2000};

	// samples the range at 31.6% and interpolates the gain between the surrounding table entries
	public  short getGainFor(int[] frequencyRange) {
		short gain=0;
		// frequencyRange needs at least two entries. Example: the range {100, 200} gives 100 + 100 *
		// 0.316 = 131.6, rounded to 132, which falls between the 100 and 150 entries.
		int currentFreq = Math.round(frequencyRange[0] + ((frequencyRange[1] - frequencyRange[0]) * 0.316f));
        // Frequencies below the first entry or above the last take the end gain without
        // interpolation.
        if (currentFreq < frequencies[0]) {
        	gain = gains[0];
        } else if (currentFreq > frequencies[frequencies.length - 1]) {
        	gain = gains[gains.length - 1];
        } else {
            boolean done = false;
            for (int k = 0; k < frequencies.length - 1
                    && !done; k++) {
                if (currentFreq >= frequencies[k]
                        && currentFreq <= frequencies[k + 1]) {
                    gain = (short) ((float) (gains[k]
                            * (frequencies[k + 1] - currentFreq) + gains[k + 1]
                            * (currentFreq - frequencies[k]))
                            / (frequencies[k + 1] - frequencies[k]));

                    done = true;
                }
            }
        } 
		return gain;
	}

	// checked once: the mode is on when the marker file exists on external storage
    public boolean isMarkerMode() {

    	// Only the first call touches storage. A marker file created later is not seen until
    	// markerChecked is reset.
    	if (!markerChecked) {
    		File markerFile = new File(Environment
    				.getExternalStorageDirectory().getAbsolutePath(),
    				"briravio-digne.loc");
    		if (markerFile.exists()) {
    			markerMode = true;
    		}
    		markerChecked = true;
    	}
    	return markerMode;
    }

}
