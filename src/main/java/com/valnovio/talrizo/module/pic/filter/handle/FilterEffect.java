package com.valnovio.talrizo.module.pic.filter.handle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.imaging.filter.effect.BbFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.BlindFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.BrickFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.ColorQuantizeFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.ColorToneFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.GlassFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.GrayscaleFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.HalftoneFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.LomoFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.MirrorFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.VignetteFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.HazeFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.VintageFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.MonitorFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.VividFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.WavyFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.MosaicFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.XRadiationFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.NeonFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.YCbCrFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.HalftoneDotFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.GaussianScaleFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.NoiseFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.distort.BulgeFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.distort.RippleFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.distort.TwistFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.distort.WaveDistortion;
import com.valnovio.talrizo.module.imaging.filter.effect.EdgeFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.OilPaintFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.texture.CanvasTexture;
import com.valnovio.talrizo.module.imaging.filter.effect.texture.GrainTexture;
import com.valnovio.talrizo.module.imaging.filter.effect.texture.LinenTexture;
import com.valnovio.talrizo.module.imaging.filter.effect.texture.StripeTexture;
import com.valnovio.talrizo.module.imaging.filter.effect.texture.MosaicTexture;
import com.valnovio.talrizo.module.imaging.filter.effect.texture.BrickTexture;
import com.valnovio.talrizo.module.imaging.filter.effect.FeatherFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.OldFilmFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.ImageOverlayFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.DarkenFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.PosterizeFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.GaussianBlurFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.RadialBlurFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.RainbowFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.RaiseFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.SymmetryFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.SketchFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.HslFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.SaturationFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.ImageFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.SharpenFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.IllusionFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.ShiftFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.PixelBuffer;
import com.valnovio.talrizo.module.imaging.filter.effect.SoftLightFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.SupernovaFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.NegativeFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.GridFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.ThresholdFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.LensFlareFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.FrameFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.BrightFilter;
import com.valnovio.talrizo.module.imaging.filter.effect.TintFilter;

/**
 * Maps a filter name to a new ImageFilter and applies it to a bitmap.
 */
public class FilterEffect {
    String name;
    int level;

    public FilterEffect(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public Bitmap filter(final Context context, Bitmap bitmap) {
        // Without a context no filter is built, and the input bitmap is returned as is.
        if (context==null) {
            return bitmap;
        }
        // up to three attempts; the original bitmap is returned if all of them fail
        for(int i = 3 ; i > 0 ; i--) {
            // Any Throwable is swallowed here, including OutOfMemoryError. It also swallows the
            // NullPointerException raised when newFilter returns null for an unlisted name, so
            // such a name always ends with the input bitmap after three tries.
            try {
                // A new buffer and a new filter are built on every attempt.
                PixelBuffer pixelBuffer = new PixelBuffer(bitmap);
                ImageFilter filter = newFilter(context);
                filter.process(pixelBuffer);
                pixelBuffer.flush();
                return pixelBuffer.toBitmap();
            }catch (Throwable e) {}
        }
        return bitmap;
    }

    /**
     * Names match exactly and case-sensitively, and the first matching branch wins. Each call
     * returns a new instance. Any name not listed yields null, so callers outside filter must
     * check for it.
     */
    public ImageFilter newFilter(final Context context) {
        // This pass-through filter hands back the same buffer without changes.
        if ("原图".equals(name)) {
            return new ImageFilter() {
                @Override
                public PixelBuffer process(PixelBuffer pixelBuffer) {
                    return pixelBuffer;
                }
            };
        }else if ("麻点".equals(name)) {
            return new HalftoneFilter(HalftoneFilter.Mode.DOTS);
        }else if ("录像:条纹".equals(name)) {
            return new HalftoneFilter(HalftoneFilter.Mode.STRIPES);
        }else if ("录像:麻点".equals(name)) {
            return new HalftoneFilter(HalftoneFilter.Mode.RECORD_DOTS);
        }else if ("相框:1".equals(name)) {
            return new FrameFilter(20, 8 , 45, (byte)1);
        }else if ("相框:2".equals(name)) {
            return new FrameFilter(20, 8 , 45, (byte)2);
        }else if ("相框:3".equals(name)) {
            return new FrameFilter(20, 8);
        }else if ("Fill:TalriZo".equals(name)) {
            return new ImageOverlayFilter(context, R.drawable.pic_sticker_0);
        }else if ("镜像".equals(name)) {
            return new MirrorFilter(true);
        }else if ("鲜艳".equals(name)) {
            return new YCbCrFilter(new YCbCrFilter.ChannelRange(-0.3f, 0.3f));
        }else if ("YCBCr:2".equals(name)) {
            return new YCbCrFilter(new YCbCrFilter.ChannelRange(-0.276f,0.163f), new YCbCrFilter.ChannelRange(-0.202f, 0.5f));
        }else if ("纹理:1".equals(name)) {
            return new MosaicTexture(new GrainTexture(), 0.8f, 0.8f);
        }else if ("纹理:2".equals(name)) {
            return new MosaicTexture(new CanvasTexture(), 0.8f, 0.8f);
        }else if ("纹理:3".equals(name)) {
            return new MosaicTexture(new LinenTexture(), 0.8f, 0.8f);
        }else if ("纹理:4".equals(name)) {
            return new MosaicTexture(new BrickTexture(), 0.8f, 0.8f);
        }else if ("纹理:5".equals(name)) {
            return new MosaicTexture(new StripeTexture(), 0.8f, 0.8f);
        }else if ("Hsl:1".equals(name)) {
            return new HslFilter(20f);
        }else if ("Hsl:2".equals(name)) {
            return new HslFilter(40f);
        }else if ("Hsl:3".equals(name)) {
            return new HslFilter(60f);
        }else if ("Hsl:4".equals(name)) {
            return new HslFilter(90f);
        }else if ("Hsl:6".equals(name)) {
            return new HslFilter(150f);
        }else if ("Hsl:7".equals(name)) {
            return new HslFilter(200f);
        }else if ("Hsl:8".equals(name)) {
            return new HslFilter(250f);
        }else if ("Hsl:9".equals(name)) {
            return new HslFilter(300f);
        }else if ("缩放:高斯".equals(name)) {
            return new GaussianScaleFilter(30);
        }else if ("ThreeDGrid".equals(name)) {
            return new GridFilter(16, 100);
        }else if ("ColorTone_1".equals(name)) {
            return new ColorToneFilter(Color.rgb(33, 168, 254), 192);
        }else if ("ColorTone_2".equals(name)) {
            return new ColorToneFilter(0x00FF00, 192);
        }else if ("ColorTone_3".equals(name)) {
            return new ColorToneFilter(0xFF0000, 192);
        }else if ("ColorTone_4".equals(name)) {
            return new ColorToneFilter(0x00FFFF, 192);
        }else if ("柔光".equals(name)) {
            return new SoftLightFilter(3, 0.1f, 0.1f);
        }else if ("Blind_1".equals(name)) {
            return new BlindFilter(true, 96, 100, 0xFFFFFF);
        }else if ("Blind_2".equals(name)) {
            return new BlindFilter(false, 96, 100, 0);
        }else if ("Raise".equals(name)) {
            return new RaiseFilter(20);
        }else if ("Shift".equals(name)) {
            return new ShiftFilter(10);
        }else if ("Wave".equals(name)) {
            return new WaveDistortion(25,10);
        }else if ("Bulge".equals(name)) {
            return new BulgeFilter(-97);
        }else if ("Twist".equals(name)) {
            return new TwistFilter(27,106);
        }else if ("Ripple".equals(name)) {
            return new RippleFilter(38,15,true);
        }else if ("Illusion".equals(name)) {
            return new IllusionFilter(3);
        }else if ("Supernova".equals(name)) {
            return new SupernovaFilter(0xffff, 20, 100);
        }else if ("LensFlare".equals(name)) {
            return new LensFlareFilter();
        }else if ("Posterize".equals(name)) {
            return new PosterizeFilter(2);
        }else if ("暗淡".equals(name)) {
            return new DarkenFilter(50);
        }else if ("Sharp".equals(name)) {
            return new SharpenFilter();
        }else if ("玻璃".equals(name)) {
            return new GlassFilter();
        }else if ("LOMO".equals(name)) {
            return new LomoFilter();
        }else if ("底片".equals(name)) {
            return new NegativeFilter();
        }else if ("黑白".equals(name)) {
            return new GrayscaleFilter();
        }else if ("Edge".equals(name)) {
            return new EdgeFilter();
        }else if ("霓虹".equals(name)) {
            return new NeonFilter();
        }else if ("BB".equals(name)) {
            return new BbFilter();
        }else if ("监视器".equals(name)) {
            return new MonitorFilter();
        }else if ("轻描".equals(name)) {
            return new SketchFilter();
        }else if ("鲜明".equals(name)) {
            return new VividFilter();
        }else if ("Threshold".equals(name)) {
            return new ThresholdFilter();
        }else if ("噪音".equals(name)) {
            return new NoiseFilter();
        }else if ("Brick".equals(name)) {
            return new BrickFilter();
        }else if ("Gaussianblur".equals(name)) {
            return new GaussianBlurFilter();
        }else if ("明亮".equals(name)) {
            return new BrightFilter();
        }else if ("薄雾".equals(name)) {
            return new HazeFilter();
        }else if ("马赛克".equals(name)) {
            return new MosaicFilter();
        }else if ("油画".equals(name)) {
            return new OilPaintFilter();
        }else if ("径向失真".equals(name)) {
            return new RadialBlurFilter();
        }else if ("对称:1".equals(name)) {
            return new SymmetryFilter(true);
        }else if ("对称:2".equals(name)) {
            return new SymmetryFilter(false);
        }else if ("Tint".equals(name)) {
            return new TintFilter();
        }else if ("Vignette".equals(name)) {
            return new VignetteFilter();
        }else if ("ColorQuantize".equals(name)) {
            return new ColorQuantizeFilter();
        }else if ("波浪".equals(name)) {
            return new WavyFilter();
        }else if ("RainBow".equals(name)) {
            return new RainbowFilter();
        }else if ("Feather".equals(name)) {
            return new FeatherFilter();
        }else if ("麻点".equals(name)) {
            return new HalftoneDotFilter();
        }else if ("饱和度".equals(name)) {
            return new SaturationFilter();
        }else if ("Vintage".equals(name)) {
            return new VintageFilter();
        }else if ("老旧".equals(name)) {
            return new OldFilmFilter();
        }else if ("XRadiation".equals(name)) {
            return new XRadiationFilter();
        }
        // Reached for every unmatched name, including null and the empty string.
        return null;
    }
}
