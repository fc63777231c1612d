/*
 * Image view that fills its bottom blurHeight pixels with a blurred mirror of the image just
 * above, making a frosted strip. When a bitmap arrives it renders the image center-cropped, flips
 * and blurs the bottom rows on a background thread, and composites both parts. The result is
 * posted back to the UI thread and also saved to a media file under a "gauss_blur_" key. On a
 * later load, loadImage tries the memory cache, then that saved file, and only then the network.
 * Any Exception or OutOfMemoryError during compositing falls back to the unprocessed bitmap.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talrizo.core.R;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.UrlUtil;

import java.lang.ref.WeakReference;

public class BlurBottomImageView extends LazyLoadingImageView {
	
	int blurHeight = 0;

	public BlurBottomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	public BlurBottomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.blurImageView);
			try {
				// The dimension arrives in pixels. It stays 0 when the attribute is absent or
				// unreadable, and 0 turns the blur off entirely.
				blurHeight = (int) arr.getDimension(R.styleable.blurImageView_blurHeight, 0);
			} catch (Exception ex) {
			}

			arr.recycle();
		}
		
	}

	@Override
	protected void onBitmapLoaded(Bitmap value, String url, boolean working) {
		float w = getWidth();
		float h = getHeight();
		// Fixed dimensions take precedence over the current layout size, so blurring can happen
		// before the view is laid out.
		if (this.fixedWidth > 0) {
			w = this.fixedWidth;
		}
		if (this.fixedHeight > 0) {
			h = this.fixedHeight;
		}
		// If any condition fails, such as a zero size, a null bitmap or working being true, the
		// bitmap goes straight to the parent unchanged at the end.
		if (!working && this.blurHeight > 0 && value != null && w > 0 && h > 0) {

			String currentUrl = displayUrl;

			if (value != null && url != null) {
				if (url.equals(currentUrl)) {
				}
			}

			final float wposition = w;
			final float hposition = h;

			// The worker holds only a weak reference, so a view dropped meanwhile is not kept
			// alive and the result is discarded.
			final WeakReference<BlurBottomImageView> targetRef = new WeakReference<BlurBottomImageView>(this);
			final String targetUrl = url;
			final boolean targetWorking = working;
			final Bitmap targetBitmap = value;

			BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap target;
						try {
							// render the image cropped to the area above the blurred strip
							ImageView bottomView = new ImageView(getContext());
							bottomView.setImageBitmap(targetBitmap);
							bottomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// The image area is the full height minus the strip. With w=400, h=600
							// and blurHeight=100, the image is cropped into 400x500.
							bottomView.measure(View.MeasureSpec.makeMeasureSpec((int) wposition, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) hposition - blurHeight, View.MeasureSpec.EXACTLY));
							bottomView.layout(0, 0, bottomView.getMeasuredWidth(), bottomView.getMeasuredHeight());

							int tw = bottomView.getMeasuredWidth();
							int th = bottomView.getMeasuredHeight();
							Bitmap bottomBitmap = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bottomBitmap);
							bottomView.draw(canvas);

							int targetBlurHeight = blurHeight;

							// vertical flip: the bottom strip is mirrored before blurring
							Matrix matrix = new Matrix();
							// A y-scale of -1 mirrors the strip vertically, so row 499 (next to
							// the seam) becomes the strip's first row and the blur appears to
							// continue the image.
							matrix.setValues(new float[] { 1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 1f });

							// Takes the bottom blurHeight rows of the rendered image, rows 400 to
							// 499 in the example, and applies the flip.
							Bitmap blurSrc = Bitmap.createBitmap(bottomBitmap, 0, bottomBitmap.getHeight() - targetBlurHeight, bottomBitmap.getWidth(), targetBlurHeight, matrix, true);
							// Blur radius is 55dp converted to pixels for this device.
							Bitmap blurResult = BitmapUtils.blur(blurSrc, ViewUtil.dipToPx(getContext(), 55));
							blurSrc.recycle();

							target = Bitmap.createBitmap((int) wposition, (int) hposition, Bitmap.Config.ARGB_8888);
							Canvas bc = new Canvas(target);
							Rect sr1 = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
							Rect sr2 = new Rect(0, 0, blurResult.getWidth(), blurResult.getHeight());
							// The strip is drawn stretched into the band from th down to the full
							// height, rows 500 to 600 in the example, directly under the unblurred
							// image.
							Rect dr2 = new Rect(0, th, tw, (int) hposition);
							bc.drawBitmap(bottomBitmap, sr1, sr1, null);
							bc.drawBitmap(blurResult, sr2, dr2, null);

							final BlurBottomImageView strongTargetView = targetRef.get();
							if (strongTargetView != null) {
								strongTargetView.post(new Runnable() {
									@Override
									public void run() {
										// This runs on the UI thread through post, because the
										// parent sets the bitmap on the view.
										applyBase(target, targetUrl, targetWorking);
									}
								});
							}

						} catch (Exception ex) {
							// An Exception during compositing posts the original bitmap instead,
							// and nothing is written to storage.
							final BlurBottomImageView strongTargetView = targetRef.get();
							if (strongTargetView != null) {
								strongTargetView.post(new Runnable() {
									@Override
									public void run() {
										applyBase(targetBitmap, targetUrl, targetWorking);
									}
								});
							}
							return;
						}

						try {
							// The storage key is the URL path with slashes removed and cut at the
							// first '@', so size variants of the same path share one file.
							String url = Uri.parse(targetUrl).getPath().replace("/", "");
							if (url.contains("@")) {
								url = url.substring(0, url.indexOf("@"));
							}
							MediaFileUtil.store(AppManager.getInstance().getAppContext(), "gauss_blur_" + url, target);
						} catch (Exception ex) {
						}
					} catch (OutOfMemoryError ex) {
						// On out-of-memory the original bitmap is shown instead of the composite.
						final BlurBottomImageView strongTargetView = targetRef.get();
						if (strongTargetView != null) {
							strongTargetView.post(new Runnable() {
								@Override
								public void run() {
									applyBase(targetBitmap, targetUrl, targetWorking);
								}
							});
						}
					}
				}
			});
			// The result arrives later through post, so the direct parent call below must not also
			// run.
			return;
		}
		applyBase(value, url, working);
	}

	private void applyBase(Bitmap value, String url, boolean working) {
		super.onBitmapLoaded(value, url, working);
	}

	@Override
	public void loadImage(String bitmapUrl, String imageUrl) {
		this.setIsRoundImageView(false);
		
		if (bitmapUrl != null && bitmapUrl.length() > 0) {
			String url = buildUrl(bitmapUrl, imageUrl);
			this.displayUrl = url;

			// A memory-cache hit is shown at once, passing through bitmapProcessor when one is
			// set.
			Bitmap cachedBitmap = getCachedBitmap(this.displayUrl);
			if (cachedBitmap != null) {
				if (bitmapProcessor != null) {
					this.setImageBitmap(bitmapProcessor.process(cachedBitmap));
				} else {
					this.setImageBitmap(cachedBitmap);
				}
				this.setLoaded(true);
			} else {
				// A previously stored blurred composite is loaded from local storage instead of
				// being fetched and blurred again.
				String tempFileKey = "gauss_blur_" + UrlUtil.toCacheKey(bitmapUrl);
				if (MediaFileUtil.isMediaFileExists(getContext(), tempFileKey)) {
					loadLocalImage(tempFileKey, this.fixedWidth, this.fixedHeight, false);
				} else {
					this.setUrl(url);
				}
			}
		} else {
			super.setImageBitmap(null);
			this.setLoaded(false);
		}
	}

}
