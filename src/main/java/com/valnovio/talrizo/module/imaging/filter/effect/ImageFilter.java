package com.valnovio.talrizo.module.imaging.filter.effect;

/**
 * A photo filter of the picture editor: changes the pixels of the buffer and returns it.
 */
public interface ImageFilter {
    PixelBuffer process(PixelBuffer pixelBuffer);
}
