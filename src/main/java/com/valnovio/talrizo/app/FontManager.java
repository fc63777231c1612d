package com.valnovio.talrizo.app;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's number font (assets/fonts/PaktExtraBold.ttf), loaded once and shared.
 */
public class FontManager {

    private static final FontManager instance = new FontManager();

    private Typeface paktExtraBold;

    protected FontManager() {
    }

    public static FontManager getInstance() {
        return instance;
    }

    /** null when the font can't be read: the view then keeps the default face. */
    public synchronized Typeface getPaktExtraBolod(Context context) {
        if (paktExtraBold == null) {
            try {
                paktExtraBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/PaktExtraBold.ttf");
            } catch (Exception e) {
            }
        }
        return paktExtraBold;
    }

    public Typeface getTypeface(Context context) {
        return getPaktExtraBolod(context);
    }
}
