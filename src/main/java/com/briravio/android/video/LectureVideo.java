/*
 * Full-screen activity that plays the video whose URI string comes in the "video" intent extra, in
 * a VideoView built in code with a media controller attached. The activity finishes when playback
 * completes. onStop stores the current position and pauses, and onResume seeks back to that
 * position and starts again.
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

public class LectureVideo extends Activity {
	public int resumePosition= 0;
	public VideoView videoView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which is called further
		// down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		
    	videoView  =  new VideoView(this);
    	videoView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));    
    	
        MediaController mc = new MediaController(this);
        mc.setAnchorView(videoView);        
        // The launching intent must carry extras with a "video" string, parsed as a URI exactly as
        // given.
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
    	// On the first resume resumePosition is still 0, so this seeks to the start of the video
    	// that onCreate already started.
    	if (videoView != null){
        	videoView.seekTo(resumePosition);
        	videoView.start();
    	}
    }
    @Override
    public void onStop() {
    	super.onStop();
    	// The position is in milliseconds and is reused by the next onResume.
    	resumePosition = videoView.getCurrentPosition();
    	videoView.pause();
    }
}
