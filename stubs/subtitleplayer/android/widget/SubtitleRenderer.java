// Stand-in for the subtitle player library's renderer: follows a VideoView and shows the cue due at its position.
package subtitleplayer.android.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import subtitles.SubtitleParser.Cue;

import java.util.ArrayList;
import java.util.List;

public class SubtitleRenderer {
	/** Delay between two reads of the video position, in milliseconds. */
	public static final int PERIOD = 200;

	public final VideoView videoView;
	public final TextView textView;
	private List<Cue> cues = new ArrayList<Cue>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running = false;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) return;
			showSubtitle(cueAt(videoView.getCurrentPosition()));
			handler.postDelayed(this, PERIOD);
		}
	};

	public SubtitleRenderer(VideoView videoView, TextView textView) {
		this.videoView = videoView;
		this.textView = textView;
	}

	/** Shows the text of the cue due now ("" between cues). */
	public void showSubtitle(String subtitle) {
		textView.setText(subtitle);
	}

	/** Loads the cues and starts following the video on the main looper, until stop(). */
	public void setSubtitles(List<Cue> subtitles) {
		cues = new ArrayList<Cue>(subtitles);
		if (!running) {
			running = true;
			handler.post(tick);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	private String cueAt(int position) {
		for (Cue cue : cues) {
			if (position >= cue.start && position < cue.end) return cue.text;
		}
		return "";
	}
}
