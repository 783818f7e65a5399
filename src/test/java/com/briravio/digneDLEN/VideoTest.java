/*
 * Tests video playback under Robolectric: the page's jsVideoPlayer bridge on Player, the
 * LectureVideo activity with its subtitles and toggle, the plain player activities that resume
 * after a stop, and the elevation curve's gain lookup. Static state that tests change (the APlayer
 * data source and resume flag, LectureVideo's subtitle font) is reset after each test so one
 * test's settings do not leak into the next. Player tests run over a copy of the sample content in
 * the files dir; video activities are built from an Intent carrying URIs of files in the sample NC
 * folder.
 */
package com.briravio.digneDLEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import app.elevation.ElevationCurve;

import com.briravio.android.APlayer;
import com.briravio.application.digne.APlayerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * A path relative to the working directory, so these tests expect to run from the project
	 * root.
	 */
	private static final String NC = "stubs/content/digne/NC/";

	@After
	public void reset() {
		// Undoes the resolver set in the bridge test, the flag cleared by playVideoNoResume and
		// the font loaded by LectureVideo.
		APlayer.dataSource.setSource(null);
		APlayer.resumeEnabled = true;
		LectureVideo.subtitleFont = null;
	}

	/** Player over a copy of the sample data in its files dir (no server needed). */
	private static Player player() throws Exception {
		Path src = new File("stubs/content/digne").toPath();
		Path dst = new File(RuntimeEnvironment.getApplication().getFilesDir(), "digne").toPath();
		try (Stream<Path> all = Files.walk(src)) {
			for (Path p : (Iterable<Path>) all::iterator)
				if (Files.isDirectory(p)) Files.createDirectories(dst.resolve(src.relativize(p).toString()));
				else Files.copy(p, dst.resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		return Robolectric.buildActivity(Player.class).setup().get();
	}

	private static APlayerImpl.JsVideoPlayerAppSpecific bridge(Player p) {
		// The cast fails if the object registered under jsVideoPlayer is of another type.
		return (APlayerImpl.JsVideoPlayerAppSpecific) shadowOf(p.webView).getJavascriptInterface("jsVideoPlayer");
	}

	private static LectureVideo lecture(String subtitle, String lfDir) {
		Intent i = new Intent().putExtra("video", Uri.fromFile(new File(NC + "castle_tour.mp4")).toString());
		// subtitle and lfDir are added only when given, so passing null tests the activity with
		// those extras absent.
		if (subtitle != null) i.putExtra("subtitle", subtitle);
		if (lfDir != null) i.putExtra("lfDir", lfDir);
		return Robolectric.buildActivity(LectureVideo.class, i).setup().get();
	}

	/** Moves the video to ms and lets the renderer read it. */
	private static void at(VideoView v, int ms) {
		v.seekTo(ms);
		// idleFor advances the main looper's clock by 250 ms so posted renderer callbacks run and
		// read the new position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	@Test
	public void pageVideoStaysInsideNcAndReturnsToThePage() throws Exception {
		Player p = player();
		// NC2 is made to exist so its refusal below cannot come from a missing folder.
		new File(p.getFilesDir(), "digne/NC2").mkdirs();
		APlayerImpl.JsVideoPlayerAppSpecific video = bridge(p);
		// Three requests that leave NC: a file up at the data root, a file in the sibling NC2, and
		// a subtitle path up into conf; none may start anything.
		video.playVideo("../version.txt", 640, 360, null);
		video.playVideo("../NC2/castle_tour.mp4", 640, 360, null);
		video.playVideo("castle_tour.mp4", 640, 360, "../conf/config.json");
		assertNull("refused: nothing started", shadowOf(p).getNextStartedActivityForResult());
		// mWl stays null, so the wake lock is taken only once a video starts.
		assertNull("refused: no wake lock", p.mWl);

		// An accepted request resolves both names against digne/NC and passes lfDir as
		// digne/lf/pandan/ with a trailing slash.
		video.playVideo("castle_tour.mp4", 640, 360, "castle_tour.srt");
		IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(APlayer.videoRequestCode, started.requestCode);
		assertEquals(LectureVideo.class.getName(), started.intent.getComponent().getClassName());
		String data = p.getFilesDir() + "/digne";
		assertEquals("file://" + data + "/NC/castle_tour.mp4", started.intent.getStringExtra("video"));
		assertEquals("file://" + data + "/NC/castle_tour.srt", started.intent.getStringExtra("subtitle"));
		assertEquals(data + "/lf/pandan/", started.intent.getStringExtra("lfDir"));
		// The wake lock is held while the video activity runs and must be released once its result
		// comes back.
		assertTrue(p.mWl.isHeld());

		// Delivering RESULT_OK for the request makes Player run pv() in the page.
		shadowOf(p).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals("javascript:pv();", shadowOf(p.webView).getLastLoadedUrl());
		assertFalse(p.mWl.isHeld());

		// With a data source its resolver gives the paths; a video it cannot resolve starts nothing.
		APlayer.dataSource.setSource((file, local) -> file.startsWith("castle") ? "content://media/" + file : null);
		// The resolver returns null for lost.mp4, so nothing starts; castle names map to content
		// URIs that are passed on unchanged for both video and subtitle.
		video.playVideo("lost.mp4", 640, 360, null);
		assertNull(shadowOf(p).getNextStartedActivityForResult());
		video.playVideo("castle_tour.mp4", 640, 360, "castle_tour.srt");
		Intent i = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals("content://media/castle_tour.mp4", i.getStringExtra("video"));
		assertEquals("content://media/castle_tour.srt", i.getStringExtra("subtitle"));

		// playVideoNoResume clears the static resumeEnabled flag and still starts the video
		// through the same resolver; reset() sets the flag back.
		video.playVideoNoResume("castle_tour.mp4");
		assertFalse(APlayer.resumeEnabled);
		assertEquals("content://media/castle_tour.mp4", shadowOf(p).getNextStartedActivityForResult().intent.getStringExtra("video"));
	}

	@Test
	public void subtitlesFollowTheVideoAndTheToggleHidesThem() {
		// The lf/pandan folder supplies the font, which is expected to land in the static
		// subtitleFont and on the subtitle view.
		LectureVideo lv = lecture(Uri.fromFile(new File(NC + "castle_tour.srt")).toString(), "stubs/content/digne/lf/pandan");
		VideoView v = lv.findViewById(R.id.videos);
		TextView text = lv.findViewById(R.id.subtitles);
		Button toggle = lv.findViewById(R.id.video_sous_titres_button);
		assertTrue(v.isPlaying());
		assertTrue("the content's font", LectureVideo.subtitleFont != null && text.getTypeface() == LectureVideo.subtitleFont);

		at(v, 1000);
		assertEquals("Welcome to the castle.", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		// At 3.2 s no cue applies and the text turns INVISIBLE, which keeps its layout space,
		// whereas the toggle below uses GONE.
		at(v, 3200);
		assertEquals(View.INVISIBLE, text.getVisibility());

		// Turning subtitles off hides the text with GONE and swaps the button to cc_off_96; a
		// later seek must not bring it back.
		toggle.performClick();
		assertEquals(View.GONE, text.getVisibility());
		assertEquals(R.drawable.cc_off_96, shadowOf(toggle.getBackground()).getCreatedFromResId());
		at(v, 4000);
		assertEquals("stays hidden while off", View.GONE, text.getVisibility());
		// Turning them on at 4 s shows the cue for that time at once, without another seek.
		toggle.performClick();
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("The keep dates from the 13th century.", text.getText().toString());
		assertEquals(R.drawable.cc_on_96, shadowOf(toggle.getBackground()).getCreatedFromResId());

		// The end of the video finishes and stops the renderer.
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		assertTrue(lv.isFinishing());
		// After completion a seek no longer changes the text, so the renderer has stopped.
		at(v, 1000);
		assertEquals("The keep dates from the 13th century.", text.getText().toString());
	}

	@Test
	public void missingSubtitleIsOnlyLoggedAndCloseStopsTheRenderer() {
		// none.srt is absent from NC and lfDir is null; the activity must still build and play.
		LectureVideo lv = lecture(Uri.fromFile(new File(NC + "none.srt")).toString(), null);
		VideoView v = lv.findViewById(R.id.videos);
		TextView text = lv.findViewById(R.id.subtitles);
		at(v, 1000);
		lv.findViewById(R.id.video_close_button).performClick();
		assertTrue(lv.isFinishing());
		assertFalse(v.isPlaying());
		// The text is set by hand so any later renderer write would show up after the seek.
		text.setText("x");
		at(v, 4000);
		assertEquals("renderer stopped", "x", text.getText().toString());

		// With no subtitle extra, both the text and its toggle start INVISIBLE.
		lv = lecture(null, null);
		assertEquals(View.INVISIBLE, lv.findViewById(R.id.subtitles).getVisibility());
		assertEquals(View.INVISIBLE, lv.findViewById(R.id.video_sous_titres_button).getVisibility());
		lv.findViewById(R.id.video_close_button).performClick();
		assertTrue(lv.isFinishing());
	}

	@Test
	public void elevationCurveGainsInHertz() {
		// The cases cover each branch of the lookup on a {low, high} pair: outside the table, on
		// the first entry, on an entry, and between entries by linear interpolation, e.g. 3443 Hz
		// is 443/1000 of the way from 3000 to 4000, giving 550 + 0.443 × 350 ≈ 705.
		ElevationCurve ec = new ElevationCurve();
		assertEquals(-2000, ec.getGainFor(new int[]{0, 10}));          // below the first entry
		assertEquals(-2000, ec.getGainFor(new int[]{30000, 40000}));   // above the last
		assertEquals(-2000, ec.getGainFor(new int[]{20, 20}));         // on the first entry
		assertEquals(1150, ec.getGainFor(new int[]{100, 100}));        // on an entry
		assertEquals(0, ec.getGainFor(new int[]{1000, 1000}));
		assertEquals(1182, ec.getGainFor(new int[]{100, 200}));        // 132 Hz: 1150 + 32/50 * (1200 - 1150)
		assertEquals(705, ec.getGainFor(new int[]{1800, 7000}));       // 3443 Hz between 3000 (550) and 4000 (900)
	}

	@Test
	public void plainPlayersResumeWhereTheyStopped() throws Exception {
		// Both classes go through the same lifecycle, so a flaw in either one's resume code fails
		// for that class.
		for (Class<? extends Activity> c : java.util.Arrays.asList(com.briravio.android.video.LectureVideo.class,
				com.briravio.android.video.LectureVideo2.class)) {
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, new Intent().putExtra("video", "file:///v.mp4")).setup();
			// getField requires videoView to be a public field on each class.
			VideoView v = (VideoView) c.getField("videoView").get(ac.get());
			assertEquals(v, shadowOf(ac.get()).getContentView());
			assertEquals("file:///v.mp4", shadowOf(v).getVideoURIString());
			assertTrue(v.isPlaying());
			// Seeking to 4.2 s, stopping, then seeking to 0 while stopped checks that the restart
			// restores the position saved at pause or stop, not the view's current one.
			v.seekTo(4200);
			ac.pause().stop();
			assertFalse(v.isPlaying());
			v.seekTo(0);
			ac.restart().start().resume();
			assertEquals(4200, v.getCurrentPosition());
			assertTrue(v.isPlaying());
			// Completion must finish the activity.
			shadowOf(v).getOnCompletionListener().onCompletion(null);
			assertTrue(ac.get().isFinishing());
		}
	}
}
