/*
 * Full-screen activity that plays the URI given in the "video" extra through a code-built
 * VideoView with a media controller, and finishes once playback ends. Leaving the screen saves the
 * playback position in onStop. Coming back seeks to that position in onResume and starts playback
 * again.
 */
package com.briravio.android.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class LectureVideo2 extends Activity {
	public int resumePosition= 0;
	public VideoView videoView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must run before setContentView below, or the title bar cannot be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		
    	videoView  =  new VideoView(this);
    	videoView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));    
    	
        MediaController mc = new MediaController(this);
        mc.setAnchorView(videoView);        
        // getExtras() is read directly, so the starting intent needs a "video" string extra.
        Uri video = Uri.parse(getIntent().getExtras().getString("video"));
        videoView.setMediaController(mc);
		videoView.setVideoURI(video);
		videoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();				
			}
		});
		
		setContentView(videoView);
        videoView.start();
    }    
    @Override
    public void onResume() {
    	super.onResume();
    	// resumePosition is 0 until onStop has run once, so the first resume restarts from the
    	// beginning.
    	if (videoView != null){
        	videoView.seekTo(resumePosition);
        	videoView.start();
    	}
    }
    @Override
    public void onStop() {
    	super.onStop();
    	// Saved in milliseconds before pausing, so onResume returns to the same point.
    	resumePosition = videoView.getCurrentPosition();
    	videoView.pause();
    }
}
