/*
 * Close-button listener that stops the subtitle renderer before the inherited handler pauses the
 * video and finishes the activity.
 */
package com.briravio.digneDLEN;

import android.view.View;
import android.widget.VideoView;

import subtitleplayer.android.widget.SubtitleRenderer;

public class CloseClickWithSubtitlesListener extends LectureVideo.CloseClickListener {
	final private SubtitleRenderer renderer;
	
	public CloseClickWithSubtitlesListener(final LectureVideo video, final VideoView videoView, final SubtitleRenderer subtitleRenderer) {
		// CloseClickListener is an inner class, so its constructor is called through the owning
		// LectureVideo.
		video.super(videoView);
		this.renderer = subtitleRenderer;
	}

	@Override
	public void onClick(View v) {
		renderer.stop();
		super.onClick(v);
	}
}
