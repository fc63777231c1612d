/*
 * Draws a round download indicator. Every state gets a thin outline circle, plus a progress arc, a
 * bitmap, or both, chosen by the current State. Callers set max, then push progress and state.
 * setProgress and setState request a redraw, but setMax does not, so a new maximum appears on the
 * next redraw. The bitmaps are decoded at construction and scaled into the padded area on each
 * draw.
 */
package com.valnovio.talrizo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;

public class DownloadProgressBarRound extends View {

	/**
	 * Progress and max share units, and the arc sweep is their ratio. max starts at 0, so setMax
	 * has to be called before the ING or PAUSE state is drawn.
	 */
	private long max;
	private long progress;
	public static enum State {UNDO, ING, DONE, PAUSE};
	State state = State.UNDO;
	private Bitmap doneBitmap;
	private Bitmap undoBitmap;
    private Bitmap pauseBitmap;

	/**
	 * The paint and rectangles are reused across onDraw calls, so a frame allocates none of them.
	 */
	Paint paint = new Paint();
	Rect rect = new Rect();
	RectF bounds = new RectF();
	Rect srcRect = new Rect();
	RectF arcBounds = new RectF();
	
	public DownloadProgressBarRound(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null);
	}

	public DownloadProgressBarRound(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, null);
	}

	public DownloadProgressBarRound(Context context) {
		super(context);
		init(context, null);
	}

	public State getState() {
		return state;
	}

	void init(Context context, AttributeSet attrs) {
		doneBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_download_done);
		undoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_download_undo);
		pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_download_pause);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		// rect and bounds both hold the padded content area. rect is the integer target for
		// bitmaps, and bounds is the float base for the arc.
		rect.left = getPaddingLeft();
		rect.right = w - getPaddingRight();
		rect.top = getPaddingTop();
		rect.bottom = h - getPaddingBottom();
		bounds.left = getPaddingLeft();
		bounds.right = w - getPaddingRight();
		bounds.top = getPaddingTop();
		bounds.bottom = h - getPaddingBottom();
		paint.setDither(true);
		paint.setAntiAlias(true);
		
		paint.setColor(Color.rgb(58, 60, 72));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ViewUtil.dipToPx(getContext(), 1));
		// The outline is centered in the padded area, with half the smaller side as radius. For a
		// 100 by 80 padded area at the origin, the center is (50, 40) and the radius is 40.
		canvas.drawCircle((rect.right + rect.left) >> 1, (rect.bottom + rect.top) >> 1, Math.min((rect.right - rect.left) >> 1, (rect.bottom - rect.top) >> 1), paint);
		
		if (state == DownloadProgressBarRound.State.ING) {
			paint.setStrokeWidth(ViewUtil.dipToPx(getContext(), 3));
			paint.setColor(Color.rgb(138, 106, 255));
			
			// Insetting by 1.5 dp, half the 3 dp stroke, keeps the stroke inside the padded area,
			// since a stroke is centered on its path.
			int off = ViewUtil.dipToPx(getContext(), 1.5f);
			arcBounds.left = bounds.left + off;
			arcBounds.top = bounds.top + off;
			arcBounds.right = bounds.right - off;
			arcBounds.bottom = bounds.bottom - off;
			
			// The arc starts at -90 degrees, the top, and sweeps clockwise by progress/max of a
			// full turn. Progress 25 of max 100 gives 90 degrees, a quarter circle.
			canvas.drawArc(arcBounds, -90, (float) progress / max * 360f, false, paint);
		}
		else if (state == DownloadProgressBarRound.State.DONE) {
			if (doneBitmap != null) {
				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.right = doneBitmap.getWidth();
				srcRect.bottom = doneBitmap.getHeight();

				// The bitmap is scaled to fill the padded rect, whatever its own size.
				canvas.drawBitmap(doneBitmap, srcRect, rect, null);
			}
		}
		else if (state == DownloadProgressBarRound.State.PAUSE) {

			paint.setStrokeWidth(ViewUtil.dipToPx(getContext(), 3));
			paint.setColor(Color.rgb(138, 106, 255));
			int off = ViewUtil.dipToPx(getContext(), 1.5f);
			arcBounds.left = bounds.left + off;
			arcBounds.top = bounds.top + off;
			arcBounds.right = bounds.right - off;
			arcBounds.bottom = bounds.bottom - off;

            // The paused state keeps the partial arc and draws the pause bitmap over it.
            canvas.drawArc(arcBounds, -90, (float) progress / max * 360f, false, paint);

            if (pauseBitmap != null) {
                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = doneBitmap.getWidth();
                srcRect.bottom = doneBitmap.getHeight();
				canvas.drawBitmap(pauseBitmap, srcRect, rect, null);
            }

        }
		else {
			// UNDO falls through to here and shows the undo bitmap with no arc.
			if (undoBitmap != null) {
				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.right = undoBitmap.getWidth();
				srcRect.bottom = undoBitmap.getHeight();

				canvas.drawBitmap(undoBitmap, srcRect, rect, null);
			}
		}
	}
	
	public void setMax(long max) {
		this.max = max;
	}
	public void setProgress(long progress) {
		this.progress = progress;
		// postInvalidate lets progress be set from a thread other than the UI thread.
		postInvalidate();
	}
	public void setState(State state) {
		this.state = state;
		if (state == DownloadProgressBarRound.State.DONE) {
			// Only the done state gets a transparent background. Every other state uses the round
			// highlight mask.
			this.setBackgroundResource(R.drawable.transparent);
		}
		else {
			this.setBackgroundResource(R.drawable.common_highlight_mask_light_round);
		}
		postInvalidate();
	}
}
