package com.talrizo.core.ui.imageview.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

/**
 * A GIF as frame animation: the image is sampled every 100 ms of its running time. loop: start
 * over after the last frame.
 */
public class GifDrawable extends AnimationDrawable {
    private static final int FRAME_MS = 100;

    public GifDrawable(InputStream in, boolean loop) {
        setOneShot(!loop);
        Movie movie = Movie.decodeStream(in);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        int duration = Math.max(movie.duration(), 1);
        for (int t = 0; t < duration; t += FRAME_MS) {
            Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(t);
            movie.draw(new Canvas(frame), 0, 0);
            addFrame(new BitmapDrawable(Resources.getSystem(), frame), Math.min(FRAME_MS, duration - t));
        }
    }
}
