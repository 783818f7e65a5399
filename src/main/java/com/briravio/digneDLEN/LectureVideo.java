/*
 * Full-screen video activity built from R.layout.video that plays the URI in the "video" extra,
 * with optional subtitles from the "subtitle" extra. With subtitles, a SubtitleView renders cues
 * into a TextView, a button toggles them, and the close and completion listeners also stop that
 * renderer. In marker mode an equalizer is attached, and onDestroy releases it. Closing or
 * reaching the end of the video finishes the activity.
 */
package com.briravio.digneDLEN;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import app.elevation.ElevationCurve;

import subtitles.SubtitleException;
import subtitles.SubtitleParser;

import subtitleplayer.android.widget.SubtitleRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class  LectureVideo extends Activity {
	/**
	 * Static, so once loaded the font is reused by later instances in the same process.
	 */
	public static Typeface subtitleFont = null;
	/**
	 * SubtitleView reads this before changing the subtitle view's visibility; the toggle button
	 * flips it.
	 */
	public boolean subtitlesEnabled = true;
	private Equalizer equalizer;
	
	/**
	 * Appends "/" only when missing, so "a/b" and "a/b/" both give "a/b/"; a null argument throws.
	 */
	public static String withTrailingSlash(String relativeDir) {
		if (!relativeDir.endsWith("/")) {
			relativeDir+="/";
		}
		return relativeDir;
	}	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		
		// The layout must be set before the findViewById calls below can find its views.
		setContentView(R.layout.video);
    	VideoView videoView  = (VideoView)findViewById(R.id.videos);
    	
        // Passing false leaves out the fast-forward and rewind buttons.
        MediaController mc = new MediaController(this, false);
        mc.setAnchorView(videoView);
        Uri video = Uri.parse(getIntent().getExtras().getString("video"));
        videoView.setMediaController(mc);
		videoView.setVideoURI(video);
		
		ElevationCurve ec = new ElevationCurve();
		// Attaches an equalizer to the video's audio session, kept until the player is destroyed. Each band gets
		// the gain ElevationCurve returns for that band's frequency range, taken from milliHertz to the table's Hz.
		if (ec.isMarkerMode()){
			equalizer = new Equalizer(0, videoView.getAudioSessionId());
			equalizer.setEnabled(true);
			short bands = equalizer.getNumberOfBands();
			for (short i=0; i< bands; i++){
				int[] freq = equalizer.getBandFreqRange(i);
				equalizer.setBandLevel(i, ec.getGainFor(new int[]{freq[0] / 1000, freq[1] / 1000}));
			}
		}
		
		// A null "subtitle" extra selects the branch without subtitles, which hides the subtitle
		// view and button.
		String subtitleFile = getIntent().getExtras().getString("subtitle");
		OnClickListener closeListener;
		OnCompletionListener completionListener;
		
		final TextView subtitlesView = (TextView)findViewById(R.id.subtitles);
		final Button subtitlesButton = (Button)findViewById(R.id.video_sous_titres_button);
		
		if (subtitleFile != null) {
			// Loads the font only if none is cached and "lfDir" is present; with lfDir "/x" the
			// file read is "/x/fonts/TSTARPRO-Regular.ttf".
			if ((subtitleFont == null) && (getIntent().hasExtra("lfDir"))) {
	        	String lfDir = withTrailingSlash(getIntent().getExtras().getString("lfDir"));
	        	subtitleFont = Typeface.createFromFile(new File(lfDir + "fonts/TSTARPRO-Regular.ttf"));
			}
			if (subtitleFont != null) {
				subtitlesView.setTypeface(subtitleFont);
			}
			
			// Created before parsing, so the listeners below get a renderer even when reading the
			// subtitles fails.
			SubtitleRenderer subtitleRenderer = new SubtitleView (this, videoView, subtitlesView);
			Uri subFile = Uri.parse(subtitleFile);
			try {
				// The subtitle string is resolved through the content resolver; the finally block
				// closes the stream whether or not parsing succeeds.
				InputStream inputStream = getContentResolver().openInputStream(subFile);
				try {
					subtitleRenderer.setSubtitles((new SubtitleParser()).parse("", inputStream));
				} finally {
					inputStream.close();
				}
				
				// The toggle is wired only after parsing succeeds; if a caught exception occurs,
				// the button gets no listener and the error is only printed.
				subtitlesButton.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						setSubtitlesEnabled(!isSubtitlesEnabled());	
						if (isSubtitlesEnabled()){
							subtitlesButton.setBackgroundResource(R.drawable.cc_on_96);
							// With no current cue the view is made INVISIBLE, which keeps its
							// layout space, unlike GONE when subtitles are off.
							if (subtitlesView.getText().length() == 0) {
								subtitlesView.setVisibility(View.INVISIBLE);
							} else {
								subtitlesView.setVisibility(View.VISIBLE);
							}
						}else{
							subtitlesView.setVisibility(View.GONE);
							subtitlesButton.setBackgroundResource(R.drawable.cc_off_96);
						}						
					}
				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SubtitleException e) {
				e.printStackTrace();
			}
			
			closeListener = new CloseClickWithSubtitlesListener(this, videoView, subtitleRenderer);
			completionListener = new CompletionWithSubtitlesListener(this, subtitleRenderer);
		} else {
			if (subtitlesView!=null) subtitlesView.setVisibility(View.INVISIBLE);
			if (subtitlesButton!=null) subtitlesButton.setVisibility(View.INVISIBLE);
			closeListener = new CloseClickListener(videoView);
			completionListener = new CompletionListener();
		}
		
		
		((Button)findViewById(R.id.video_close_button)).setOnClickListener(closeListener);
		videoView.setOnCompletionListener(completionListener);
		videoView.start();		
    }    
    
    @Override
    protected void onDestroy() {
    	// equalizer is set only in marker mode, so it can be null here.
    	if (equalizer != null) {
    		equalizer.release();
    	}
    	super.onDestroy();
    }
    
    boolean isSubtitlesEnabled() {
    	return subtitlesEnabled;
    }
    private boolean setSubtitlesEnabled(boolean en) {
    	subtitlesEnabled = en;
    	return subtitlesEnabled;
    }
    
    /**
     * Non-static so it can finish the enclosing activity; subclasses must be built through a
     * LectureVideo instance.
     */
    public class CompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			finish();				
		}
	}

	/**
	 * Pauses the given VideoView only if it is playing, then finishes the enclosing activity.
	 */
	public class CloseClickListener implements OnClickListener {
		public final VideoView videoView;
		public CloseClickListener(final VideoView videoView) {
			this.videoView = videoView;
		}
		@Override
		public void onClick(View v) {
			if (videoView.isPlaying()) {
				videoView.pause();
			}
			finish();
		}

	}
}
