/*
 * Shows a video control overlay inflated from a layout into this frame: title, play and pause
 * buttons, seek bar, elapsed and remaining time, loading spinner and an optional share button.
 * User actions go out through a VideoEventListener (play, pause, seek) and a VideoShareListener,
 * and the owner pushes progress and times back in through the setters. The top and bottom bars are
 * shown and hidden through a Handler with message codes 1 to 4, so a pending auto-hide can be
 * cancelled. panelVisible records the intended state, and a single-finger tap toggles it when the
 * panel is enabled. Which button shows, and what a click does, depend on whether AppManager
 * reports the app in front.
 */
package com.talrizo.core.ui.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrizo.core.R;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.util.EventLogger;

import java.util.Locale;

public class VideoControl extends FrameLayout {

	/**
	 * Receives play, pause and seek requests; until setEventControl is called it is null and those
	 * requests are dropped.
	 */
	private VideoEventListener eventListener;
	VideoShareListener shareListener;

	/**
	 * False by default, so taps are not used to toggle the panel until setEnableShowPannel(true)
	 * is called.
	 */
	private boolean panelEnabled;
	boolean panelVisible = true;

	/**
	 * Codes: 1 shows instantly, 2 shows animated, 3 hides instantly, 4 hides animated. Hiding
	 * moves each bar off its own edge by its height and fades its background to 0. Exceptions,
	 * such as views that were never inflated in the editor preview, are swallowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				View topFrame = findViewById(R.id.topFrame);
				View topFrameBackground = findViewById(R.id.topFrameBackground);
				View bottomFrame = findViewById(R.id.bottomFrame);
				View bottomFrameBackground = findViewById(R.id.bottomFrameBackground);
				switch (msg.what) {
				case 1: // show
					topFrame.setTranslationY(0);
					bottomFrame.setTranslationY(0);
					topFrameBackground.setAlpha(1f);
					bottomFrameBackground.setAlpha(1f);
					break;
				case 2: // show with anim
					topFrame.animate().translationY(0).start();
					bottomFrame.animate().translationY(0).start();
					topFrameBackground.animate().alpha(1f).setInterpolator(new AccelerateInterpolator(2)).start();
					bottomFrameBackground.animate().alpha(1f).setInterpolator(new AccelerateInterpolator(2)).start();
					break;
				case 3: // hide
					// Cleared here as well because the delayed auto-hide sent by showPanel reaches
					// this case without going through hidePanel.
					panelVisible = false;
					topFrame.setTranslationY(-topFrame.getHeight());
					bottomFrame.setTranslationY(bottomFrame.getHeight());
					topFrameBackground.setAlpha(0f);
					bottomFrameBackground.setAlpha(0f);
					break;
				case 4: // hide with anim
					panelVisible = false;
					topFrame.animate().translationY(-topFrame.getHeight()).start();
					bottomFrame.animate().translationY(bottomFrame.getHeight()).start();
					topFrameBackground.animate().alpha(0f).start();
					bottomFrameBackground.animate().alpha(0f).start();
					break;
				}
			} catch (Exception ex) {
			}
		}
	};

	public VideoControl(Context context) {
		super(context);
		initViews();
	}

	public VideoControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public VideoControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Returns a DateFormat pattern rather than a formatted time; the pattern includes hours only
	 * when the total is above 3,600,000 ms.
	 */
	final String formatTime(int timeTotal) {
		return timeTotal > 3600 * 1000 ? "kk:mm:ss" : "mm:ss";
	}

	/**
	 * Takes milliseconds. For example, 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s and gives
	 * "01:02:05", while 65,000 ms gives "01:05". Locale.US keeps the digits ASCII.
	 */
	private static String formatDuration(int timeTotal) {
		int totalSeconds = timeTotal / 1000;
		int hours = totalSeconds / 3600;
		int minutes = totalSeconds / 60 % 60;
		int seconds = totalSeconds % 60;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	private SeekBar getSeekBar() {
		return (SeekBar) findViewById(R.id.seekBar);
	}

	protected void initViews() {
		// In the layout editor nothing is inflated or wired, so the later lookups find no child
		// views.
		if (isInEditMode()) {
			return;
		}

		// Inflating with this view as root attaches the layout as children, which is why later
		// findViewById calls on this view find them.
		View view = inflate(getContext(), R.layout.video_control, this);
		View playView = view.findViewById(R.id.play);
		View pauseView = view.findViewById(R.id.pause);
		playView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both click listeners go through showPlayButton or showPauseButton, which pick
				// the visible button from AppManager.isInFront and forward to the event listener.
				if (!AppManager.getInstance().isInFront()) {
					showPauseButton();
					EventLogger.logEvent("0__251_104");
				} else {
					showPlayButton();
				}
			}
		});
		pauseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppManager.getInstance().isInFront()) {
					showPlayButton();
				} else {
					showPauseButton();
					EventLogger.logEvent("0__251_104");
				}
			}
		});

		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; setProgress calls from code also fire this callback, but
				// with fromUser false.
				if (fromUser) {
					seekTo(progress);
				}
			}
		});
		View shareView = findViewById(R.id.share);
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareListener != null) {
					shareListener.onShareClicked();
				}
			}
		});
		// shareListener has not been set yet during construction, so the button starts hidden
		// until setShareListener changes it.
		shareView.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * Passes the raw seek bar value through unchanged; the event listener decides what it means.
	 */
	public final void seekTo(int progress) {
		if (eventListener != null) {
			eventListener.seek(progress);
		}
	}

	public void hidePanel(boolean anim) {
		panelVisible = false;
		// Drops pending show messages so a queued show cannot undo this hide.
		handler.removeMessages(2);
		handler.removeMessages(1);
		handler.sendEmptyMessage(anim ? 4 : 3);
	}

	public void showPanel(boolean anim, boolean autoHide) {
		panelVisible = true;
		// Cancels any pending hide, including an auto-hide queued by an earlier call, so the
		// 4-second timer restarts on each call.
		handler.removeMessages(4);
		handler.removeMessages(3);

		handler.sendEmptyMessage(anim ? 2 : 1);
		if (autoHide) {
			// The auto-hide uses the same animated or instant style as the show and fires 4000 ms
			// later.
			handler.sendEmptyMessageDelayed(anim ? 4 : 3, 4000);
		}
	}

	/**
	 * Updates the visible button first and then tells the listener to play; showPauseButton pauses
	 * first and then updates the button.
	 */
	public final void showPlayButton() {
		if (!AppManager.getInstance().isInFront()) {
			findViewById(R.id.play).setVisibility(View.VISIBLE);
			findViewById(R.id.pause).setVisibility(View.GONE);
		} else {
			findViewById(R.id.play).setVisibility(View.GONE);
			findViewById(R.id.pause).setVisibility(View.VISIBLE);
		}
		if (eventListener != null) {
			eventListener.play();
		}
	}

	public final void showPauseButton() {
		if (eventListener != null) {
			eventListener.pause();
		}
		if (!AppManager.getInstance().isInFront()) {
			findViewById(R.id.pause).setVisibility(View.VISIBLE);
			findViewById(R.id.play).setVisibility(View.GONE);
		} else {
			findViewById(R.id.pause).setVisibility(View.GONE);
			findViewById(R.id.play).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses the same visibility rule as showPlayButton, so it returns true right after
	 * showPlayButton whatever the app state.
	 */
	public final boolean isPlayButtonShown() {
		if (!AppManager.getInstance().isInFront()) {
			return findViewById(R.id.play).getVisibility() == View.VISIBLE;
		} else {
			return findViewById(R.id.pause).getVisibility() == View.VISIBLE;
		}
	}

	public boolean isPanelShown() {
		return panelVisible;
	}

	public int getProgress() {
		return getSeekBar().getProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps are not consumed when the panel is disabled or more than one pointer is down.
		if (!panelEnabled) {
			return super.onTouchEvent(event);
		}

		if (event.getPointerCount() != 1) {
			return super.onTouchEvent(event);
		}

		// Only ACTION_DOWN toggles the panel; showing it also arms the 4-second auto-hide.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (panelVisible) {
				hidePanel(true);
			} else {
				showPanel(true, true);
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Each part is null-checked because nothing is inflated in the editor preview. Disabling also
	 * hides the panel instantly, which sets panelVisible to false.
	 */
	public void setEnableShowPannel(boolean enabled) {
		panelEnabled = enabled;
		View bottomFrame = findViewById(R.id.bottomFrame);
		if (bottomFrame != null)
			bottomFrame.setVisibility(enabled ? View.VISIBLE : View.GONE);
		View topFrame = findViewById(R.id.topFrame);
		if (topFrame != null)
			topFrame.setVisibility(enabled ? View.VISIBLE : View.GONE);
		View topFrameBackground = findViewById(R.id.topFrameBackground);
		if (topFrameBackground != null)
			topFrameBackground.setVisibility(enabled ? View.VISIBLE : View.GONE);
		View bottomFrameBackground = findViewById(R.id.bottomFrameBackground);
		if (bottomFrameBackground != null)
			bottomFrameBackground.setVisibility(enabled ? View.VISIBLE : View.GONE);
		if (!enabled) {
			hidePanel(false);
		}
	}

	public void setEventControl(VideoEventListener videoEventControl) {
		this.eventListener = videoEventControl;
	}

	public void setLoadingVisible(boolean loadingVisible) {
		findViewById(R.id.progressBar).setVisibility(loadingVisible ? VISIBLE : GONE);
	}

	public void setProgress(int progress) {
		getSeekBar().setProgress(progress);
	}

	public void setSecondProgress(int secondProgress) {
		getSeekBar().setSecondaryProgress(secondProgress);
	}

	public void setShareListener(VideoShareListener shareListener) {
		this.shareListener = shareListener;
		View shareView = findViewById(R.id.share);
		if (shareView != null) {
			shareView.setVisibility(shareListener == null ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Posting to this view's queue lets callers on other threads use it; the text changes on the
	 * UI thread later.
	 */
	public void setTimeElapse(final int elapse) {
		this.post(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.elapseTime)).setText(formatDuration(elapse));
			}
		});
	}

	public void setTimeLeft(final int left) {
		this.post(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.leftTime)).setText(formatDuration(left));
			}
		});
	}

	/**
	 * Sets the text directly, so it has to be called on the UI thread.
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}
}
