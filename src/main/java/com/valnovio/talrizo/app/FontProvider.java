package com.valnovio.talrizo.app;

/**
 * The run and history screens' name for {@link FontManager}: FontProvider.getInstance() is the
 * same shared font holder.
 */
public class FontProvider extends FontManager {
}
