/*
 * Subtitle renderer that puts each trimmed cue into the TextView, and shows or hides it only while
 * the activity has subtitles enabled.
 */
package com.briravio.digneDLEN;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import subtitleplayer.android.widget.SubtitleRenderer;

public class SubtitleView extends SubtitleRenderer {
	final LectureVideo video;
	
	public SubtitleView(final LectureVideo video, final VideoView videoView, final TextView textView) {
		super(videoView, textView);
		this.video = video;
	}

	@Override
	public void showSubtitle(String subtitle) {
    	String res = subtitle.trim();
    	while (res.endsWith("\n")) {
    		res = res.substring(0, res.length()-1);
    	}
        textView.setText(res);
        // With subtitles off, the text is still updated but visibility is left alone, so the
        // toggle can show the current cue as soon as it is turned back on.
        if (video.isSubtitlesEnabled()){
            if (res.length() == 0) {
            	textView.setVisibility(View.INVISIBLE);
            } else {
            	textView.setVisibility(View.VISIBLE);
            }
        }
	}

}
