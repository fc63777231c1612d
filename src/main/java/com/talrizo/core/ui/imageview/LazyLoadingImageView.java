/*
 * Loads an image named by a string into this ImageView through Picasso, choosing a size variant by
 * screen density, and tells a listener whether the load worked. setImage turns the string into a
 * url with PhotoUtil.getUrl, cancels this view's pending request, picks a source and queues a
 * request whose callback sets loaded and calls the listener. A per-view ImageProcessor and a round
 * transform run as Picasso transformations; otherwise a positive radius makes onDraw erase the
 * corners. setLoadingResult is a second way in that shows a bitmap only if its url still matches
 * the last one requested.
 */
package com.talrizo.core.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.talrizo.core.R;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.ui.transform.RoundTransform;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Extends the platform ImageView instead of an AppCompat one, so that lint check is silenced.
 */
@SuppressLint("AppCompatCustomView")
public class LazyLoadingImageView extends ImageView {

    /**
     * Used by every overload that takes no listener; the three-argument setImage overwrites it, so
     * passing null there clears it.
     */
    private OnGotFinishListener gotListener;
    /**
     * Reset to false at the start of each setImage and set again by the load callbacks or
     * setLoadingResult.
     */
    private boolean loaded;
    /**
     * The resolved url of the latest setImage; setLoadingResult compares against it.
     */
    private String url;

    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app, 0, 0);
            try {
                // The flag defaults to false, so unless it is set, CENTER_CROP replaces any
                // scaleType the super constructor read from XML.
                if (!a.getBoolean(R.styleable.app_scaleTypeUseXml, false)) {
                    setScaleType(ScaleType.CENTER_CROP);
                }
            } catch (Exception e) {
            }
            // Placed after the catch, so the array is recycled even when reading an attribute
            // fails.
            a.recycle();
        }

        if (isInEditMode()) {

        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Screen width / 320 (720 on TV), set by ImageManager.init. */
    static int scaleFactor = 1;

    /**
     * A bitmap that ImageManager loaded for url: shown only while this view still wants that url.
     */
    void setLoadingResult(Bitmap bitmap, String url, boolean fromCache) {
        // A late result for an earlier url is dropped; a null url never matches, and a null bitmap
        // reports failure to the listener.
        if (url != null && url.equals(this.url)) {
            setImageBitmap(bitmap);
            loaded = bitmap != null;
            if (gotListener != null) {
                gotListener.onGotFinish(this, loaded);
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public interface OnGotFinishListener {
        void onGotFinish(LazyLoadingImageView iv, boolean success);
    }

    /** Turns each loaded bitmap into the one shown (the older screens round the avatar with it). */
    public interface ImageProcessor {
        /**
         * Returning null keeps the input bitmap unchanged, as handled in ProcessorTransform.
         */
        Bitmap progress(Bitmap bitmap);
    }

    private ImageProcessor imageProcessor;

    /** Applies to the loads started after it is set. */
    public void setImageProcessor(ImageProcessor imageProcessor) {
        // Passing null stops the transformation from being added to later loads.
        this.imageProcessor = imageProcessor;
    }

    /** Runs an ImageProcessor as a Picasso transformation; a new bitmap replaces the source. */
    static class ProcessorTransform implements Transformation {
        final ImageProcessor processor;

        ProcessorTransform(ImageProcessor processor) {
            this.processor = processor;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = processor.progress(source);
            if (result == null) {
                return source;
            }
            if (result != source) {
                // Picasso requires a transformation that returns a new bitmap to recycle its
                // input.
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso puts this key into its cache key, so a cached result stays tied to this
            // processor instance.
            return "processor" + System.identityHashCode(processor);
        }
    }

    public LazyLoadingImageView(Context context) {
        super(context);

        init(context, null);
    }

    public LazyLoadingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public LazyLoadingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Zero or less turns off the corner erase in onDraw; clipPath and paint are built on first use
     * and reused on later draws.
     */
    private float radius = 0;
    Path clipPath;
    Paint paint;

    /**
     * The image is drawn first, then the area outside the rounded path is drawn with DST_OUT. Only
     * pixels under the path survive, so the corners become transparent.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the erase below has pixels to remove.
        super.onDraw(canvas);
        try {
            if (radius > 0) {
                canvas.save();
                final int width = getWidth();
                final int height = getHeight();
                // Very small views are left square, for example radius 20 on a view 18 pixels
                // tall.
                if (width >= radius && height > radius) {
                    Path clipPath = this.clipPath;
                    if (clipPath == null) {
                        clipPath = new Path();
                        this.clipPath = clipPath;
                    } else {
                        clipPath.reset();
                    }
                    // Traces a rounded rectangle whose quadratic corners use the view corners as
                    // control points; with width 100 and radius 10 the top edge runs from (10,0)
                    // to (90,0), then curves to (100,10).
                    clipPath.moveTo(radius, 0);
                    clipPath.lineTo(width - radius, 0);
                    clipPath.quadTo(width, 0, width, radius);
                    clipPath.lineTo(width, height - radius);
                    clipPath.quadTo(width, height, width - radius, height);
                    clipPath.lineTo(radius, height);
                    clipPath.quadTo(0, height, 0, height - radius);
                    clipPath.lineTo(0, radius);
                    clipPath.quadTo(0, 0, radius, 0);
                    // Inverse fill paints everything outside the outline, so within the view only
                    // the four corner areas are drawn.
                    clipPath.setFillType(Path.FillType.INVERSE_WINDING);

                    Paint p = this.paint;
                    if (p == null) {
                        p = new Paint();
                        this.paint = p;
                    }
                    p.setFilterBitmap(true);
                    p.setDither(true);
                    p.setAntiAlias(true);
                    // The default paint colour is opaque, so DST_OUT clears the covered pixels
                    // fully.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawPath(clipPath, p);
                    // Cleared so the cached paint holds no xfermode between draws.
                    p.setXfermode(null);
                }

                // Pairs with the save above, including when the size check skipped the drawing.
                canvas.restore();
            }
        } catch (Exception e) {
            // A failed draw is logged instead of being thrown out of onDraw.
            ViewUtil.printError("Lazy onDraw:", e);
        }
    }

    public void setImage(String s) {
        setImage(s, null, gotListener);
    }

    public void setImageAssets(String assetLoc) {
        // The asset url still goes through setImage with an empty size type.
        setImageOrig("file:///android_asset/" + assetLoc);
    }

    public void setImageGotListener(OnGotFinishListener gotFinishListener) {
        this.gotListener = gotFinishListener;
    }

    public void setImageId(String id) {
        setImage(id, null, gotListener);
    }

    public void setImageIdAssets(String assetLoc) {
        setImageAssets(assetLoc);
    }

    public void setImageIdLarge(String id) {
        setImageLarge(id);
    }

    public void setImageIdMedium(String id) {
        setImageMedium(id);
    }

    public void setImageIdMediumRound(String id) {
        setImage(id, "small2", gotListener);
    }

    public void setImageIdOrig(String id) {
        setImage(id, "", gotListener);
    }

    public void setImageIdSmall(String id) {
        setImageSmall(id);
    }

    public void setImageIdSmallRound(String id) {
        setImage(id, "small2", gotListener);
    }

    /**
     * Density buckets are below 1.5, below 2.5, and the rest, and debug mode asks for one size up;
     * density 2.0 gives "480", or "640" in debug mode.
     */
    public void setImageLarge(String s) {
        final float density = getResources().getDisplayMetrics().density;
        if (AppManager.getInstance().isDebugMode()) {
            if (density < 1.5) {
                setImage(s, "480", gotListener);
            } else if (density < 2.5) {
                setImage(s, "640", gotListener);
            } else {
                setImage(s, "720", gotListener);
            }
        } else {
            if (density < 1.5) {
                setImage(s, "320", gotListener);
            } else if (density < 2.5) {
                setImage(s, "480", gotListener);
            } else {
                setImage(s, "640", gotListener);
            }
        }
    }

    /**
     * Same buckets as setImageLarge; density 3.0 gives "320", or "480" in debug mode.
     */
    public void setImageMedium(String s) {
        final float density = getResources().getDisplayMetrics().density;
        if (AppManager.getInstance().isDebugMode()) {
            if (density < 1.5) {
                setImage(s, "240", gotListener);
            } else if (density < 2.5) {
                setImage(s, "320", gotListener);
            } else {
                setImage(s, "480", gotListener);
            }
        } else {
            if (density < 1.5) {
                setImage(s, "160", gotListener);
            } else if (density < 2.5) {
                setImage(s, "240", gotListener);
            } else {
                setImage(s, "320", gotListener);
            }
        }
    }

    public void setImageMediumRound(String s) {
        setImage(s, "small2", gotListener);
    }

    public void setImageOrig(String s) {
        setImage(s, "", gotListener);
    }

    /**
     * No debug branch here; density 1.0 gives "40" and 3.0 gives "120".
     */
    public void setImageSmall(String s) {
        final float density = getResources().getDisplayMetrics().density;
        if (density < 1.5) {
            setImage(s, "40", gotListener);
        } else if (density < 2.5) {
            setImage(s, "80", gotListener);
        } else {
            setImage(s, "120", gotListener);
        }
    }

    public void setImageSmallRound(String s) {
        setImage(s, "small2", gotListener);
    }


    /**
     * Nothing is invalidated here, and the hardware layer used by the erase is set only inside
     * setImage, so set the radius before loading.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setImage(String s, String sizeType) {
        setImage(s, sizeType, gotListener);
    }

    public void setImageId(String s, String sizeType) {
        setImage(s, sizeType, gotListener);
    }

    public void setImage(String s, String sizeType, OnGotFinishListener gotListener) {
        this.url = PhotoUtil.getUrl(s, sizeType);

        this.gotListener = gotListener;
        this.loaded = false;

        Picasso sai = Picasso.with(getContext());
        // Cancelling first keeps an older, slower request from finishing into this view after the
        // new one.
        sai.cancelRequest(this);

        String url = this.url;
        // An empty url clears the image without calling the listener.
        if (url == null || url.length() == 0) {
            setImageBitmap(null);
        } else {
            RequestCreator requestCreator = null;
            // The local file name comes from the raw string s, not from the resolved url.
            String fileName = MediaFileUtil.getFixedLocalImageName(s);
            boolean round = false;
            // Only "small2" and "medium2" get RoundTransform; they skip the layer set for radius
            // below.
            if ("small2".equals(sizeType) || "medium2".equals(sizeType)) {
                round = true;
            }
            // Source order: an existing local media file first, then an asset URL, then a
            // "file://" URI as a parsed Uri, then a path or other "file" string as a File,
            // otherwise a parsed Uri.
            if (MediaFileUtil.isMediaFileExists(getContext(), fileName)) {
                requestCreator = sai.load(new File(MediaFileUtil.getMediaFilePath(getContext(), fileName)));
            } else if (url.startsWith("file:///android_asset/")) {
                requestCreator = sai.load(url);
            } else if (url.startsWith("file://")) {
                requestCreator = sai.load(Uri.parse(url));
            } else if (url.startsWith("/") || url.startsWith("file")) {
                requestCreator = sai.load(new File(url));
            } else {
                requestCreator = sai.load(Uri.parse(url));
            }

            if (imageProcessor != null) {
                // Picasso applies transformations in the order they are added, so the processor's
                // output is what gets rounded.
                requestCreator.transform(new ProcessorTransform(imageProcessor));
            }
            if (round) {
                requestCreator.transform(new RoundTransform());
            } else {
                if (this.radius > 0) {
                    // Gives the view its own layer so the DST_OUT draw in onDraw erases only this
                    // view's pixels. Nothing in this class turns the layer off again.
                    setLayerType(LAYER_TYPE_HARDWARE, null);
                }
            }
            // The callback holds the view weakly, so a queued request's callback does not keep the
            // view reachable.
            requestCreator.into(this, new ImageLoadCallback(this));
        }
    }

    public void setImageId(String s, String sizeType, OnGotFinishListener gotListener) {
        setImage(s, sizeType, gotListener);
    }

    /**
     * Both callbacks swallow any exception, including one thrown by the listener.
     */
    static class ImageLoadCallback implements Callback {
        WeakReference<LazyLoadingImageView> viewRef;

        ImageLoadCallback(LazyLoadingImageView ts) {
            this.viewRef = new WeakReference<LazyLoadingImageView>(ts);
        }

        @Override
        public void onError() {
            try {
                // The view may already be collected, in which case only the log below runs.
                LazyLoadingImageView v = this.viewRef == null ? null : this.viewRef.get();
                if (v != null) {
                    v.loaded = false;
                    OnGotFinishListener l = v.gotListener;
                    if (l != null) {
                        l.onGotFinish(v, false);
                    }
                }
                ViewUtil.printError("LazyLoadingImageView", new Exception("image load failed"));
            } catch (Exception exception) {
            }
        }

        @Override
        public void onSuccess() {
            try {
                LazyLoadingImageView v = this.viewRef == null ? null : this.viewRef.get();
                if (v != null) {
                    v.loaded = true;
                    OnGotFinishListener l = v.gotListener;
                    if (l != null) {
                        l.onGotFinish(v, true);
                    }
                }
            } catch (Exception exception) {
            }
        }
    }
}
