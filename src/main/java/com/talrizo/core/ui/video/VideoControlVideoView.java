/*
 * Connects VideoControl to a platform VideoView. Its event listener turns play, pause and seek
 * into VideoView calls and reports play and pause to an optional VideoControlListener. While the
 * view is attached to a window, a TimerTask scheduled through TaskScheduler posts a UI-thread
 * refresh each time it runs. That refresh reads the duration and position and updates the seek bar
 * percentage and the elapsed and remaining times. setVideoView shows the loading spinner and hands
 * one VideoPreparedListener the prepared, completion and error callbacks.
 */
package com.talrizo.core.ui.video;

import android.content.Context;
import android.util.AttributeSet;

import com.talrizo.core.util.TaskScheduler;

import java.util.TimerTask;

public class VideoControlVideoView extends VideoControl {

	/**
	 * The current refresh task; startProgressTimer replaces it, and stopProgressTimer cancels and
	 * clears it.
	 */
	private TimerTask progressTask;

	android.widget.VideoView videoView;

	VideoControlListener controlListener;

	public VideoControlVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoControlVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoControlVideoView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Installed during construction, because initViews runs from the VideoControl constructor.
		// Until setVideoView is called, play and pause only notify controlListener.
		setEventControl(new VideoEventListener() {
			@Override
			public void play() {
				try {
					if (videoView != null) {
						videoView.start();
					}
					if (controlListener != null)
						controlListener.onPlayStarted();
				} catch (Exception e) {
				}
			}

			@Override
			public void seek(int progress) {
				if (videoView != null) {
					// Progress is a percentage, so for a 200,000 ms video, progress 25 seeks to
					// 200,000 * 25 / 100 = 50,000 ms.
					videoView.seekTo(videoView.getDuration() * progress / 100);
				}
			}

			@Override
			public void pause() {
				try {
					if (videoView != null) {
						videoView.pause();
					}
					if (controlListener != null)
						controlListener.onPaused();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Started by onAttachedToWindow and stopped by onDetachedFromWindow, so the refresh only runs
	 * while the view is attached.
	 */
	public void startProgressTimer() {
		// Cancels the previous task so repeated calls leave only one refresh loop running.
		if (progressTask != null) {
			progressTask.cancel();
		}
		progressTask = new TimerTask() {
			@Override
			public void run() {
				if (videoView != null) {
					// The timer task only posts; the VideoView itself is read on the UI thread.
					post(new Runnable() {
						@Override
						public void run() {
							int timeTotal = videoView.getDuration();
							int timeCurrent = videoView.getCurrentPosition();

							// Skipped until the duration is positive, which also avoids dividing
							// by zero. For example, 30,000 ms of 120,000 gives progress 25,
							// elapsed "00:30" and remaining "01:30".
							if (timeTotal > 0) {
								setProgress(timeCurrent * 100 / timeTotal);
								setTimeElapse(timeCurrent);
								setTimeLeft(Math.max(0, timeTotal - timeCurrent));
								if (controlListener != null)
									controlListener.onProgressChanged(Math.max(0, timeCurrent), timeTotal);
							}
						}
					});
				}

			}
		};
		TaskScheduler.schedule(progressTask, 0, 500);
	}

	public void stopProgressTimer() {
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startProgressTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopProgressTimer();
	}

	public void setControlListener(VideoControlListener controlListener) {
		this.controlListener = controlListener;
	}

	public void setVideoView(android.widget.VideoView videoView) {
		this.videoView = videoView;
		// The spinner is shown here; VideoPreparedListener receives this control so it can respond
		// to the player's events.
		setLoadingVisible(true);

		VideoPreparedListener videoPreparedListener = new VideoPreparedListener(this);
		this.videoView.setOnPreparedListener(videoPreparedListener);
		this.videoView.setOnCompletionListener(videoPreparedListener);
		this.videoView.setOnErrorListener(videoPreparedListener);
		this.videoView.setOnCompletionListener(videoPreparedListener);
	}
}
