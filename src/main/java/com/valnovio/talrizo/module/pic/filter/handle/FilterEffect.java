/*
 * Builds one of seven fixed image filters from a name string and runs it over a bitmap through a
 * PixelBuffer. filter() wraps the bitmap, asks newFilter() for a fresh filter on each attempt,
 * processes and flushes the buffer, then converts it back to a bitmap; any throwable inside an
 * attempt moves on to the next one.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import android.content.Context;
import android.graphics.Bitmap;

import com.valnovio.talrizo.module.imaging.filter.effect.GrayscaleFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.HalftoneFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.VividFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.YCbCrFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.DarkenFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.ImageFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.PixelBuffer;
import com.valnovio.talrizo.module.imaging.filter.effect.SoftLightFilter;

/**
 * Maps a filter name to a new ImageFilter and applies it to a bitmap. Only the seven filters the
 * filter bar offers (FilterItemFragment) are built.
 */
public class FilterEffect {
    /**
     * Compared by exact string equality in newFilter(); any string outside the seven listed yields
     * a null filter.
     */
    String name;
    int level;

    public FilterEffect(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public Bitmap filter(final Context context, Bitmap bitmap) {
        // With no context nothing is filtered and the input bitmap comes back unchanged.
        if (context==null) {
            return bitmap;
        }
        // up to three attempts; the original bitmap is returned if all of them fail
        for(int i = 3 ; i > 0 ; i--) {
            try {
                PixelBuffer pixelBuffer = new PixelBuffer(bitmap);
                // A null from newFilter() makes process() throw, which the catch absorbs, so an
                // unknown name ends with the input bitmap after three attempts.
                ImageFilter filter = newFilter(context);
                filter.process(pixelBuffer);
                pixelBuffer.flush();
                return pixelBuffer.toBitmap();
            }catch (Throwable e) {}
        }
        return bitmap;
    }

    public ImageFilter newFilter(final Context context) {
        if ("原图".equals(name)) {
            // The first name maps to a pass-through filter that returns the buffer untouched.
            return new ImageFilter() {
                @Override
                public PixelBuffer process(PixelBuffer pixelBuffer) {
                    return pixelBuffer;
                }
            };
        }else if ("麻点".equals(name)) {
            return new HalftoneFilter(HalftoneFilter.Mode.DOTS);
        }else if ("鲜艳".equals(name)) {
            return new YCbCrFilter(new YCbCrFilter.ChannelRange(-0.3f, 0.3f));
        }else if ("柔光".equals(name)) {
            return new SoftLightFilter(3, 0.1f, 0.1f);
        }else if ("暗淡".equals(name)) {
            return new DarkenFilter(50);
        }else if ("黑白".equals(name)) {
            return new GrayscaleFilter();
        }else if ("鲜明".equals(name)) {
            return new VividFilter();
        }
        return null;
    }
}
