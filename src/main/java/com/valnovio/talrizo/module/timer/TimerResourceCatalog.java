/*
 * Provides a single shared catalog of built-in timer colors, exercise icons and alert sounds, and
 * turns the fields stored in those beans into Android resource ids, ARGB ints and sound type
 * codes. Static arrays hold the accepted image names and codes, and a static map links names to
 * drawable or raw resource ids. The private constructor builds the three bean lists once, when
 * getInstance first runs. The lookup methods check a bean's stored value against the arrays; when
 * it is not recognised they pick a random valid value and write it back into the bean, so beans
 * passed in can be changed. Colors are kept in beans as "r,g,b,a" strings, written by setColor and
 * parsed back by getColor.
 */
package com.valnovio.talrizo.module.timer;

import android.graphics.Color;
import android.text.TextUtils;

import com.talrizo.core.bean.ColorBean;
import com.talrizo.core.bean.IconBean;
import com.talrizo.core.bean.SoundBean;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class TimerResourceCatalog {

    /**
     * Light icon names, index-aligned with darkIconImages, so entry i of each forms one light/dark
     * pair in initIconList.
     */
    public static final String[] iconImages = new String[]{"icon_walk", "icon_updown", "icon_radio", "icon_skip", "icon_elliptical", "icon_bike", "icon_aerobics", "icon_strength", "icon_stretch", "icon_plank"};
    public static final String[] darkIconImages = new String[]{"icon_walk_dark", "icon_updown_dark", "icon_radio_dark", "icon_skip_dark", "icon_elliptical_dark", "icon_bike_dark", "icon_aerobics_dark", "icon_strength_dark", "icon_stretch_dark", "icon_plank_dark"};
    /**
     * Type codes "0" to "4", parallel to soundResIds: the sound id at index i has type code i, so
     * "3003" gives type 2.
     */
    public static final String[] soundTypeCodes = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2), String.valueOf(3), String.valueOf(4)};
    public static final String[] soundResIds = new String[]{"3001", "3002", "3003", "3004", "3005"};
    public static final String[] colorImages = new String[]{"icon_bg_yellow", "icon_bg_green", "icon_bg_blue", "icon_bg_purple", "icon_bg_red", "icon_bg_pink", "icon_bg_orange", "icon_bg_gray", "icon_bg_brown"};
    /**
     * RGB ints in the same order as colorImages and initColorList; they fit in 24 bits, e.g.
     * 15968052 is 0xF3A734, so r=243, g=167, b=52.
     */
    public static final Integer[] colorValues = new Integer[]{15968052, 7652680, 7908815, 10521580, 15493478, 15901672, 16090707, 10724259, 8614257};

    private static TimerResourceCatalog instance;

    /**
     * Maps each image name or sound key to its generated resource id, filled once by the static
     * block below and only read afterwards.
     */
    private static final Map<String, Integer> resIdMap = new ConcurrentHashMap<>();

    static {
        resIdMap.put("icon_walk", R.drawable.icon_walk);
        resIdMap.put("icon_updown", R.drawable.icon_updown);
        resIdMap.put("icon_radio", R.drawable.icon_radio);
        resIdMap.put("icon_walk_dark", R.drawable.icon_walk_dark);
        resIdMap.put("icon_updown_dark", R.drawable.icon_updown_dark);
        resIdMap.put("icon_radio_dark", R.drawable.icon_radio_dark);

        resIdMap.put("icon_skip", R.drawable.icon_skip);
        resIdMap.put("icon_skip_dark", R.drawable.icon_skip_dark);
        resIdMap.put("icon_elliptical", R.drawable.icon_elliptical);
        resIdMap.put("icon_elliptical_dark", R.drawable.icon_elliptical_dark);
        resIdMap.put("icon_bike", R.drawable.icon_bike);
        resIdMap.put("icon_bike_dark", R.drawable.icon_bike_dark);
        resIdMap.put("icon_aerobics", R.drawable.icon_aerobics);
        resIdMap.put("icon_aerobics_dark", R.drawable.icon_aerobics_dark);
        resIdMap.put("icon_strength", R.drawable.icon_strength);
        resIdMap.put("icon_strength_dark", R.drawable.icon_strength_dark);
        resIdMap.put("icon_stretch", R.drawable.icon_stretch);
        resIdMap.put("icon_stretch_dark", R.drawable.icon_stretch_dark);
        resIdMap.put("icon_plank", R.drawable.icon_plank);
        resIdMap.put("icon_plank_dark", R.drawable.icon_plank_dark);

        // Sound entries are keyed by the sound filenames used in initSoundList without their
        // extensions.
        resIdMap.put("AlarmClock01", R.raw.alarm_clock);
        resIdMap.put("BellRinging01", R.raw.bell_ringing);
        resIdMap.put("DingDing", R.raw.ding_ding);
        resIdMap.put("WindChime01", R.raw.wind_chime);
        resIdMap.put("NewChatMessage", R.raw.new_message);

        resIdMap.put("icon_bg_yellow", R.drawable.icon_bg_yellow);
        resIdMap.put("icon_bg_green", R.drawable.icon_bg_green);
        resIdMap.put("icon_bg_blue", R.drawable.icon_bg_blue);
        resIdMap.put("icon_bg_purple", R.drawable.icon_bg_purple);
        resIdMap.put("icon_bg_red", R.drawable.icon_bg_red);
        resIdMap.put("icon_bg_pink", R.drawable.icon_bg_pink);
        resIdMap.put("icon_bg_orange", R.drawable.icon_bg_orange);
        resIdMap.put("icon_bg_gray", R.drawable.icon_bg_gray);
        resIdMap.put("icon_bg_brown", R.drawable.icon_bg_brown);
        // These three backgrounds are not in colorImages, so getResIdColorImage reaches them only
        // through its branch for images outside the default list.
        resIdMap.put("icon_bg_roseo", R.drawable.icon_bg_roseo);
        resIdMap.put("icon_bg_cyan", R.drawable.icon_bg_cyan);
        resIdMap.put("icon_bg_ultramarine", R.drawable.icon_bg_ultramarine);
    }

    private ArrayList<ColorBean> colorList;
    private ArrayList<IconBean> iconList;
    private ArrayList<SoundBean> soundList;

    /**
     * Private, so getInstance is the only way to build the lists; each list is filled in full
     * before the instance is returned.
     */
    private TimerResourceCatalog() {
        initColorList();
        initIconList();
        initSoundList();
    }

    /**
     * Creates the catalog on the first call and returns that same object on every later call.
     */
    public static TimerResourceCatalog getInstance() {
        if (instance == null) {
            instance = new TimerResourceCatalog();
        }
        return instance;
    }

    /**
     * Linear scan that tries a reference match before equals; a null item matches nothing because
     * every array entry is non-null, so the result is false.
     */
    private boolean arrayContains(String[] array, String item) {
        for (String i : array) {
            if (i == item || i.equals(item)) return true;
        }
        return false;
    }

    /**
     * Builds nine color beans with resIds "1001" to "1009"; bean k uses colorImages[k] and the RGB
     * value at the same index of colorValues.
     */
    private void initColorList() {
        colorList = new ArrayList<>();

        //yellow
        ColorBean colorBean = new ColorBean();
        colorBean.setResId("1001");
        colorBean.setName("黄色");
        colorBean.setImage(colorImages[0]);
        setColor(colorBean, 15968052);
        colorList.add(colorBean);

        //green
        colorBean = new ColorBean();
        colorBean.setResId("1002");
        colorBean.setName("绿色");
        colorBean.setImage(colorImages[1]);
        setColor(colorBean, 7652680);
        colorList.add(colorBean);

        //blue
        colorBean = new ColorBean();
        colorBean.setResId("1003");
        colorBean.setName("蓝色");
        colorBean.setImage(colorImages[2]);
        setColor(colorBean, 7908815);
        colorList.add(colorBean);

        //purple
        colorBean = new ColorBean();
        colorBean.setResId("1004");
        colorBean.setName("紫色");
        colorBean.setImage(colorImages[3]);
        setColor(colorBean, 10521580);
        colorList.add(colorBean);

        //red
        colorBean = new ColorBean();
        colorBean.setResId("1005");
        colorBean.setName("红色");
        colorBean.setImage(colorImages[4]);
        setColor(colorBean, 15493478);
        colorList.add(colorBean);

        //pink
        colorBean = new ColorBean();
        colorBean.setResId("1006");
        colorBean.setName("粉色");
        colorBean.setImage(colorImages[5]);
        setColor(colorBean, 15901672);
        colorList.add(colorBean);

        //orange
        colorBean = new ColorBean();
        colorBean.setResId("1007");
        colorBean.setName("橙色");
        colorBean.setImage(colorImages[6]);
        setColor(colorBean, 16090707);
        colorList.add(colorBean);

        //gray
        colorBean = new ColorBean();
        colorBean.setResId("1008");
        colorBean.setName("灰色");
        colorBean.setImage(colorImages[7]);
        setColor(colorBean, 10724259);
        colorList.add(colorBean);

        //brown
        colorBean = new ColorBean();
        colorBean.setResId("1009");
        colorBean.setName("棕色");
        colorBean.setImage(colorImages[8]);
        setColor(colorBean, 8614257);
        colorList.add(colorBean);
    }

    /**
     * Builds ten icon beans with resIds "2001" to "2010", giving each the light and dark names at
     * the same array index.
     */
    private void initIconList() {
        iconList = new ArrayList<>();

        IconBean iconBean = new IconBean();
        iconBean.setResId("2001");
        iconBean.setName("跑步");
        iconBean.setImage(iconImages[0]);
        iconBean.setDarkImage(darkIconImages[0]);
        iconList.add(iconBean);

        iconBean = new IconBean();
        iconBean.setResId("2002");
        iconBean.setName("上下蹲");
        iconBean.setImage(iconImages[1]);
        iconBean.setDarkImage(darkIconImages[1]);
        iconList.add(iconBean);

        iconBean = new IconBean();
        iconBean.setResId("2003");
        iconBean.setName("体操");
        iconBean.setImage(iconImages[2]);
        iconBean.setDarkImage(darkIconImages[2]);
        iconList.add(iconBean);

        iconBean = new IconBean();
        iconBean.setResId("2004");
        iconBean.setName("跳绳");
        iconBean.setImage(iconImages[3]);
        iconBean.setDarkImage(darkIconImages[3]);
        iconList.add(iconBean);

        iconBean = new IconBean();
        iconBean.setResId("2005");
        iconBean.setName("椭圆机");
        iconBean.setImage(iconImages[4]);
        iconBean.setDarkImage(darkIconImages[4]);
        iconList.add(iconBean);

        iconBean = new IconBean();
        iconBean.setResId("2006");
        iconBean.setName("自行车");
        iconBean.setImage(iconImages[5]);
        iconBean.setDarkImage(darkIconImages[5]);
        iconList.add(iconBean);

        iconBean = new IconBean();
        iconBean.setResId("2007");
        iconBean.setName("跳操");
        iconBean.setImage(iconImages[6]);
        iconBean.setDarkImage(darkIconImages[6]);
        iconList.add(iconBean);

        iconBean = new IconBean();
        iconBean.setResId("2008");
        iconBean.setName("力量训练");
        iconBean.setImage(iconImages[7]);
        iconBean.setDarkImage(darkIconImages[7]);
        iconList.add(iconBean);

        iconBean = new IconBean();
        iconBean.setResId("2009");
        iconBean.setName("拉伸");
        iconBean.setImage(iconImages[8]);
        iconBean.setDarkImage(darkIconImages[8]);
        iconList.add(iconBean);

        iconBean = new IconBean();
        iconBean.setResId("2010");
        iconBean.setName("平板支撑");
        iconBean.setImage(iconImages[9]);
        iconBean.setDarkImage(darkIconImages[9]);
        iconList.add(iconBean);
    }

    /**
     * Builds five sound beans whose resIds follow soundResIds in order, so the bell sound ("3001")
     * maps to type 0 and the message sound ("3005") to type 4.
     */
    private void initSoundList() {
        soundList = new ArrayList<>();

        SoundBean sound = new SoundBean();
        sound.setName("摇铃");
        sound.setFilename("BellRinging01.wav");
        sound.setResId(soundResIds[0]);
        soundList.add(sound);

        sound = new SoundBean();
        sound.setName("闹钟");
        sound.setFilename("AlarmClock01.wav");
        sound.setResId(soundResIds[1]);
        soundList.add(sound);

        sound = new SoundBean();
        sound.setName("风铃");
        sound.setFilename("WindChime01.wav");
        sound.setResId(soundResIds[2]);
        soundList.add(sound);

        sound = new SoundBean();
        sound.setName("叮叮");
        sound.setFilename("DingDing.mp3");
        sound.setResId(soundResIds[3]);
        soundList.add(sound);

        sound = new SoundBean();
        sound.setName("新消息");
        sound.setFilename("NewChatMessage.aiff");
        sound.setResId(soundResIds[4]);
        soundList.add(sound);
    }

    /**
     * Seeds a new Random from the current time on each call, so calls within the same millisecond
     * return the same element; an empty array would make nextInt throw.
     */
    private <T> T getRandomItem(T[] items) {
        return items[new Random(System.currentTimeMillis()).nextInt(items.length)];
    }

    /**
     * Returns the type code at the index of the matching sound id; an id that matches nothing
     * leaves index at 0 and gives type 0.
     */
    private int getSoundTypeByResId(String resId) {
        int index = 0;
        for (int i = 0; i < soundResIds.length; i++) {
            if (soundResIds[i].equals(resId)) {
                index = i;
                break;
            }
        }
        return Integer.parseInt(soundTypeCodes[index]);
    }

    /**
     * Starts from the first value, so an empty argument list throws; getColor always passes four
     * values.
     */
    private float max(float... n) {
        float max = n[0];

        for (float i : n) {
            max = Math.max(max, i);
        }

        return max;
    }

    /**
     * Parses "r,g,b,a" and picks a scale from the largest part: if all four are at most 1 they are
     * fractions scaled by 255, e.g. "1,0.5,0,1" gives argb(255,255,127,0); otherwise they are used
     * as 0–255 values, e.g. "243,167,52,0" gives argb(0,243,167,52). Alpha is the fourth part but
     * goes first into Color.argb.
     */
    public int getColor(ColorBean colorBean) {
        String code = (colorBean == null ? null : colorBean.getColor());
        if (code != null) {
            try {
                String[] parts = code.split(",");
                // Any count other than four parts falls through to the random fallback, as does a
                // null bean, a null color or a parse failure caught below.
                if (parts.length == 4) {
                    float[] colors = new float[4];
                    for (int i = 0; i < parts.length; i++) {
                        colors[i] = Float.parseFloat(parts[i]);
                    }

                    float x = max(colors);
                    // A color whose parts are all 0 or 1, such as "1,0,0,1", is read as fractions
                    // and so becomes opaque red at full intensity.
                    if (x <= 1) {
                        return Color.argb((int) (255 * colors[3]), (int) (255*colors[0]), (int) (255*colors[1]), (int) (255 * colors[2]));
                    } else {
                        return Color.argb((int) colors[3], (int) colors[0], (int) colors[1], (int) colors[2]);
                    }
                }
            } catch (Exception e) {
            }
        }
        // The bean is not updated here, so each call on a bad bean can return a different color.
        return getRandomItem(colorValues);
    }

    public ArrayList<ColorBean> getColorList() {
        return colorList;
    }

    public String getColorName(ColorBean colorBean) {
        String name = (colorBean == null ? null : colorBean.getName());
        return name == null ? colorBean.getName() : name;
    }

    public ArrayList<IconBean> getIconList() {
        return iconList;
    }

    /**
     * Resolves the bean's background image to a drawable id: a name in colorImages is looked up
     * directly; a name that is not in colorImages but is still a key of resIdMap, e.g.
     * "icon_bg_cyan", is used without touching the bean; anything else is replaced by a random
     * default image.
     */
    public int getResIdColorImage(ColorBean colorBean) {
        String colorImage = (colorBean == null ? null : colorBean.getImage());
        if (!arrayContains(colorImages, colorImage)) {
            //不在默认列表中但有对应资源的图片直接使用
            if ((colorBean == null ? null : colorBean.getImage()) != null && resIdMap.containsKey((colorBean == null ? null : colorBean.getImage()))) {
                return resIdMap.get((colorBean == null ? null : colorBean.getImage()));
            }
            //数据库数据错误，随机选取一个颜色图片赋值给当前colorBean
            colorImage = getRandomItem(colorImages);
            // Writing the choice back means later calls on the same bean return the same drawable
            // instead of a new random one.
            colorBean.setImage(colorImage);
        }
        return resIdMap.get(colorImage);
    }

    /**
     * Only names in iconImages are accepted; since each of them is a key of resIdMap, the Integer
     * unboxed on return always has a value.
     */
    public int getResIdIconImage(IconBean iconBean) {
        String iconImage = iconBean.getImage();
        if (!arrayContains(iconImages, iconImage)) {
            //数据库数据错误，随机选取一个图标赋值给iconBean
            iconImage = getRandomItem(iconImages);
            iconBean.setImage(iconImage);
        }
        return resIdMap.get(iconImage);
    }

    /**
     * Checks against darkIconImages, so a light icon name stored as the dark image is also
     * replaced by a random dark icon.
     */
    public int getResIdIconImageDark(IconBean iconBean) {
        String iconImage = iconBean.getDarkImage();
        if (!arrayContains(darkIconImages, iconImage)) {
            //数据库数据错误，随机选取一个深色图标赋值给iconBean
            iconImage = getRandomItem(darkIconImages);
            iconBean.setDarkImage(iconImage);
        }
        return resIdMap.get(iconImage);
    }

    public ArrayList<SoundBean> getSoundList() {
        return soundList;
    }

    /**
     * Accepts either a sound id or a bare type code: "3002" gives 1 through getSoundTypeByResId,
     * "4" is parsed and returned as 4, and anything else, e.g. "abc", is replaced by a random
     * sound id stored in the bean and then mapped. Any exception, such as from a null bean, yields
     * type 0.
     */
    public int getSoundType(SoundBean soundBean) {
        try {
            String resId = soundBean.getResId();
            if (!arrayContains(soundResIds, resId)) {
                if (arrayContains(soundTypeCodes, resId)) {
                    soundBean.setResId(resId);
                    return Integer.parseInt(resId);
                }

                //数据库数据错误，随机选取一个声音赋值给soundBean
                resId = getRandomItem(soundResIds);
                soundBean.setResId(resId);
            }
            return getSoundTypeByResId(resId);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Splits an int into r, g, b and a with masks and shifts and stores them as a comma-joined
     * string; for the 24-bit built-in values a is 0, so 15968052 becomes "243,167,52,0".
     */
    public void setColor(ColorBean colorBean, int color) {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0x00ff00) >> 8;
        int b = color & 0x0000ff;
        int a = (color & 0xff000000) >> 24;
        colorBean.setColor(TextUtils.join(",", new String[]{""+r, ""+g, ""+b, ""+a}));
    }
}
