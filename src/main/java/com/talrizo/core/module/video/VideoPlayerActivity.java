/*
 * Full-screen video screen that loads a URL from the launching intent into a VideoView and hands
 * on-screen control to a VideoControlVideoView, which reports back through the listener callbacks.
 * Lifecycle hooks remember the play state and position on pause and seek back on resume. Flags
 * track a finished-then-replayed cycle and an explicit close, and these choose which analytics
 * event is logged. Subclasses can hook replay and early exit through the empty protected and
 * public methods.
 */
package com.talrizo.core.module.video;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.talrizo.core.R;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.config.AppConfigManager;
import com.talrizo.core.ui.video.VideoControlVideoView;
import com.talrizo.core.ui.video.VideoControlListener;
import com.talrizo.core.util.EventLogger;

public class VideoPlayerActivity extends BaseActivity implements VideoControlListener {

	protected View rootView;

	private int savedPosition;
	private boolean wasPlaying;

	private boolean restartPending;

	private boolean exiting;

	@Override
	protected void reloadUi(ModelNotifier model) {
		// do nothing.
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The layout variant depends on the device whitelist, and both layouts must contain the
		// videoView and videoControl ids or the casts and calls below fail.
		if (AppConfigManager.getInstance().isWhiteListDevice()) {
			this.rootView = this.getLayoutInflater().inflate(R.layout.video_play_white_list, null);
		} else {
			this.rootView = this.getLayoutInflater().inflate(R.layout.video_play, null);
		}

		this.setContentView(this.rootView);

		// Both public fields are first assigned here, and every later callback dereferences them.
		this.videoView = (VideoView) this.findViewById(R.id.videoView);
		this.videoControl = (VideoControlVideoView) this.findViewById(R.id.videoControl);
		this.videoControl.setVideoView(this.videoView);
		this.videoControl.setControlListener(this);

		this.refreshSurfaceSize();

		this.startPlayback();
	}

	protected void refreshData() {

	}

	@Override
	public void finish() {
		super.finish();
		// Close-button exits set exiting first, so only other ways out with progress of 90 or less
		// count as an early exit.
		if (!exiting && videoControl.getProgress() <= 90) {
			EventLogger.logEvent("0__251_106");
			onEarlyExit();
		}
	}

	@Override
	protected void onPreCreate() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		this.refreshSurfaceSize();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// VideoView positions are in milliseconds, and onResume reads these saved values.
		this.wasPlaying = videoView.isPlaying();
		this.savedPosition = videoView.getCurrentPosition();
		if(!exiting) {
			this.videoControl.showPauseButton();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.videoControl.showPanel(true, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wasPlaying && !videoControl.isPlayButtonShown()) {
			this.videoControl.showPlayButton();
		}
		// resume slightly before the position where playback was left
		this.savedPosition -= 1000;
		// For example, a pause at 5000 ms seeks to 4000 ms, while a pause at 800 ms gives -200 and
		// no seek. On the first resume the value is 0, so it becomes -1000 and nothing seeks.
		if (this.savedPosition > 0) {
			videoView.seekTo(this.savedPosition);
		}
	}

	public VideoView getVideoView() {
		return videoView;
	}

	protected void startPlayback() {

		// Only the URI is set here; the activity itself never calls start on the view.
		videoView.setVideoURI(Uri.parse(getVideoUrl()));
	}

	protected String getVideoUrl() {
		return getIntent().getStringExtra("KEY_S_URL");
	}

	public void onPlayFromStart() {

	}

	@Override
	public void onPlayClicked() {
		this.videoControl.showPlayButton();
	}

	@Override
	public void onPlayStarted() {
		// A start that follows a completion is treated as a replay: it runs the onPlayFromStart
		// hook and logs a different event from a normal start.
		if (this.restartPending) {
			this.onPlayFromStart();
			EventLogger.logEvent("0__251_105");
		}else{
			EventLogger.logEvent("0__251_103");
		}		
		this.restartPending = false;
	}

	@Override
	public void onPlayCompleted() {
		this.restartPending = true;
	}

	@Override
	public void onCloseClicked() {
		// Must be set before finish so the early-exit branch there is skipped.
		this.exiting = true;
		EventLogger.logEvent("0__251_107");
		this.finish();
	}

	@Override
	public void onPanelHidden() {

	}
	
	private void refreshSurfaceSize() {
		// Any failure, Throwable included, is swallowed and the surface keeps its previous size.
		try {
			this.videoView.getHolder().setSizeFromLayout();
		}catch(Throwable t) {
			
		}
	}
	
	public void onEarlyExit() {
		
	}

	public VideoControlVideoView videoControl;
	public VideoView videoView;

	@Override
	public void onProgressChanged(int nowProgress, int duration) {
		
	}

}
