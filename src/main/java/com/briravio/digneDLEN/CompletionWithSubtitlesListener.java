/*
 * Completion listener that stops the subtitle renderer, then lets the inherited handler finish the
 * activity.
 */
package com.briravio.digneDLEN;

import android.media.MediaPlayer;

import subtitleplayer.android.widget.SubtitleRenderer;

public class CompletionWithSubtitlesListener extends LectureVideo.CompletionListener {
	final private SubtitleRenderer renderer;
	public CompletionWithSubtitlesListener(final LectureVideo video, final SubtitleRenderer subtitleRenderer) {
		// Binds this inner-class instance to the given LectureVideo.
		video.super();
		this.renderer = subtitleRenderer;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		renderer.stop();
		super.onCompletion(mp);
	}
}
