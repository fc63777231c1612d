/*
 * Builds fixed lists of colour, icon and sound choices for the timer module. It also turns the
 * names or ids stored on those beans into Android resource ids, ARGB colours and sound type
 * numbers. A single lazily created instance fills the three lists once in its constructor, and the
 * getters return those same lists. Each lookup checks the bean's stored value against the known
 * arrays. If the value is not known, it picks a random known value and writes it back into the
 * bean, so later lookups on that bean agree. Colours are kept on a bean as "r,g,b,a" text, written
 * by setColor and read back by getColor.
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

public class ResourceManager {
    /**
     * The light and dark icon arrays are parallel, so index i in both belongs to the same icon.
     * Every name here must be a key of resMapping: the lookups unbox the map result, and a missing
     * key would throw a NullPointerException.
     */
    public static final String[] iconImageNames = { "icon_walk", "icon_updown", "icon_radio" };
    public static final String[] iconImageDarkNames = { "icon_walk_dark", "icon_updown_dark", "icon_radio_dark" };
    /**
     * Parallel to soundResIds: the sound type for soundResIds[i] is the number in soundTypes[i],
     * so "3001" gives 0 and "3005" gives 4.
     */
    public static final String[] soundTypes = { String.valueOf(0), String.valueOf(1), String.valueOf(2), String.valueOf(3), String.valueOf(4) };
    public static final String[] soundResIds = { "3001", "3002", "3003", "3004", "3005" };
    /**
     * Same order as the entries built in initColor, so colorImageNames[i] and colors[i] describe
     * the colour with res id "100(i+1)".
     */
    public static final String[] colorImageNames = {"icon_bg_yellow", "icon_bg_green", "icon_bg_blue", "icon_bg_purple", "icon_bg_red", "icon_bg_pink", "icon_bg_orange", "icon_bg_gray", "icon_bg_brown"};
    /**
     * Six-digit RGB values with no alpha byte, so the top eight bits of each are zero.
     */
    public static final Integer[] colors = new Integer[]{
            0xf3a734,
            0x74c548,
            0x78adcf,
            0xa08bec,
            0xec6966,
            0xf2a3e8,
            0xf58653,
            0xa3a3a3,
            0x837171
    };

    /**
     * Keys are drawable names from the arrays above plus sound file base names without their
     * extension.
     */
    private static final Map<String, Integer> resMapping = new ConcurrentHashMap<>();
    private static ResourceManager instance;
    private ArrayList<ColorBean> colorList;
    private ArrayList<IconBean> iconList;
    private ArrayList<SoundBean> soundList;

    static {
        resMapping.put("icon_walk", R.drawable.icon_walk);
        resMapping.put("icon_updown", R.drawable.icon_updown);
        resMapping.put("icon_radio", R.drawable.icon_radio);
        resMapping.put("icon_walk_dark", R.drawable.icon_walk_dark);
        resMapping.put("icon_updown_dark", R.drawable.icon_updown_dark);
        resMapping.put("icon_radio_dark", R.drawable.icon_radio_dark);
        resMapping.put("AlarmClock01", R.raw.alarm_clock);
        resMapping.put("BellRinging01", R.raw.bell_ringing);
        resMapping.put("DingDing", R.raw.ding_ding);
        resMapping.put("WindChime01", R.raw.wind_chime);
        resMapping.put("NewChatMessage", R.raw.new_message);
        resMapping.put("icon_bg_yellow", R.drawable.icon_bg_yellow);
        resMapping.put("icon_bg_green", R.drawable.icon_bg_green);
        resMapping.put("icon_bg_blue", R.drawable.icon_bg_blue);
        resMapping.put("icon_bg_purple", R.drawable.icon_bg_purple);
        resMapping.put("icon_bg_red", R.drawable.icon_bg_red);
        resMapping.put("icon_bg_pink", R.drawable.icon_bg_pink);
        resMapping.put("icon_bg_orange", R.drawable.icon_bg_orange);
        resMapping.put("icon_bg_gray", R.drawable.icon_bg_gray);
        resMapping.put("icon_bg_brown", R.drawable.icon_bg_brown);
    }

    /**
     * Each init method fills only its own list, so the order of these three calls does not matter.
     */
    private ResourceManager() {
        initColor();
        initIcon();
        initSound();
    }

    private void initColor() {
        colorList = new ArrayList<ColorBean>();
        ColorBean cb = new ColorBean();
        cb.setResId("1001");
        cb.setName("黄色");
        cb.setImage(colorImageNames[0]);
        // For 0xf3a734, setColor gets a=0, r=243, g=167, b=52 and stores "243,167,52,0".
        setColor(cb, 0xf3a734);
        colorList.add(cb);

        cb = new ColorBean();
        cb.setResId("1002");
        cb.setName("绿色");
        cb.setImage(colorImageNames[1]);
        setColor(cb, 0x74c548);
        colorList.add(cb);

        cb = new ColorBean();
        cb.setResId("1003");
        cb.setName("蓝色");
        cb.setImage(colorImageNames[2]);
        setColor(cb, 0x78adcf);
        colorList.add(cb);

        cb = new ColorBean();
        cb.setResId("1004");
        cb.setName("紫色");
        cb.setImage(colorImageNames[3]);
        setColor(cb, 0xa08bec);
        colorList.add(cb);

        cb = new ColorBean();
        cb.setResId("1005");
        cb.setName("红色");
        cb.setImage(colorImageNames[4]);
        setColor(cb, 0xec6966);
        colorList.add(cb);

        cb = new ColorBean();
        cb.setResId("1006");
        cb.setName("粉色");
        cb.setImage(colorImageNames[5]);
        setColor(cb, 0xf2a3e8);
        colorList.add(cb);

        cb = new ColorBean();
        cb.setResId("1007");
        cb.setName("橙色");
        cb.setImage(colorImageNames[6]);
        setColor(cb, 0xf58653);
        colorList.add(cb);

        cb = new ColorBean();
        cb.setResId("1008");
        cb.setName("灰色");
        cb.setImage(colorImageNames[7]);
        setColor(cb, 0xa3a3a3);
        colorList.add(cb);

        cb = new ColorBean();
        cb.setResId("1009");
        cb.setName("棕色");
        cb.setImage(colorImageNames[8]);
        setColor(cb, 0x837171);
        colorList.add(cb);
    }

    private void initIcon() {
        iconList = new ArrayList<IconBean>();
        IconBean ib = new IconBean();
        ib.setResId("2001");
        ib.setName("跑步");
        ib.setImage(iconImageNames[0]);
        ib.setDarkImage(iconImageDarkNames[0]);
        iconList.add(ib);

        ib = new IconBean();
        ib.setResId("2002");
        ib.setName("上下蹲");
        ib.setImage(iconImageNames[1]);
        ib.setDarkImage(iconImageDarkNames[1]);
        iconList.add(ib);

        ib = new IconBean();
        ib.setResId("2003");
        ib.setName("体操");
        ib.setImage(iconImageNames[2]);
        ib.setDarkImage(iconImageDarkNames[2]);
        iconList.add(ib);
    }

    private void initSound() {
        soundList = new ArrayList<SoundBean>();
        SoundBean sb = new SoundBean();
        sb.setName("摇铃");
        sb.setFilename("BellRinging01.wav");
        sb.setResId(soundResIds[0]);
        soundList.add(sb);
        sb = new SoundBean();
        sb.setName("闹钟");
        sb.setFilename("AlarmClock01.wav");
        sb.setResId(soundResIds[1]);
        soundList.add(sb);
        sb = new SoundBean();
        sb.setName("风铃");
        sb.setFilename("WindChime01.wav");
        sb.setResId(soundResIds[2]);
        soundList.add(sb);
        sb = new SoundBean();
        sb.setName("叮叮");
        sb.setFilename("DingDing.mp3");
        sb.setResId(soundResIds[3]);
        soundList.add(sb);
        sb = new SoundBean();
        sb.setName("新消息");
        sb.setFilename("NewChatMessage.aiff");
        sb.setResId(soundResIds[4]);
        soundList.add(sb);
    }

    /**
     * Builds the lists on the first call, and every later call returns the same object.
     */
    public static ResourceManager getInstance() {
        if (instance == null)
            instance = new ResourceManager();
        return instance;
    }

    /**
     * Hands out the shared list itself, so changes made by a caller are seen by all other callers.
     */
    public ArrayList<ColorBean> getColorList() {
        return colorList;
    }

    public ArrayList<IconBean> getIconList() {
        return iconList;
    }

    public ArrayList<SoundBean> getSoundList() {
        return soundList;
    }

    public int getResIdIconImage(IconBean bean) {
        String name = bean.getImage();
        // A null or unrecognised name fails the check, because arrayContains matches neither. It
        // is replaced with a random known name, which is saved on the bean.
        if (!arrayContains(iconImageNames, name)) {
            name = getRandomItem(iconImageNames);
            bean.setImage(name);
        }
        // After the check above, the name is always a mapped key, so unboxing the result is safe
        // from null.
        return resMapping.get(name);
    }

    public int getResIdIconImageDark(IconBean bean) {
        String name = bean.getDarkImage();
        if (!arrayContains(iconImageDarkNames, name)) {
            name = getRandomItem(iconImageDarkNames);
            bean.setDarkImage(name);
        }
        return resMapping.get(name);
    }

    public int getSoundType(SoundBean bean) {
        try {
            String resId = bean.getResId();
            // There are three outcomes. A known res id is mapped by position, a bare type "0" to
            // "4" is returned as its number, and anything else is swapped for a random res id.
            if (!arrayContains(soundResIds, resId)) {
                // The res id may already hold a sound type value
                if (arrayContains(soundTypes, resId)) {
                    bean.setResId(resId);
                    return Integer.parseInt(resId);
                }
                // The random res id is written back, so the next call on this bean returns the
                // same type.
                resId = getRandomItem(soundResIds);
                bean.setResId(resId);
            }
            return getSoundTypeByResId(resId);
        } catch (Exception ex) {
        }
        // Reached only when something above throws, for example a null bean, so the caller gets
        // type 0.
        return 0;
    }

    private int getSoundTypeByResId(String resId) {
        // Stays 0 when resId is not found, which gives type 0. getSoundType only passes ids from
        // soundResIds.
        int idx = 0;
        for (int i = 0; i < soundResIds.length; i++) {
            if (soundResIds[i].equals(resId)) {
                idx = i;
                break;
            }
        }
        return Integer.parseInt(soundTypes[idx]);
    }

    public int getResIdColorImage(ColorBean bean) {
        String name = bean.getImage();
        // Works like the icon lookups: an unknown image name is replaced by a random known one and
        // stored on the bean.
        if (!arrayContains(colorImageNames, name)) {
            name = getRandomItem(colorImageNames);
            bean.setImage(name);
        }
        return resMapping.get(name);
    }

    public int getColor(ColorBean bean) {
        String color = bean.getColor();
        try {
            if (color != null) {
                String s[] = color.split(",");
                // Input must be exactly four comma-separated integers in r,g,b,a order, for
                // example "243,167,52,0", which gives Color.argb(0, 243, 167, 52).
                if (s.length == 4) {
                    int r = Integer.parseInt(s[0]);
                    int g = Integer.parseInt(s[1]);
                    int b = Integer.parseInt(s[2]);
                    int a = Integer.parseInt(s[3]);
                    return Color.argb(a, r, g, b);
                }
            }
        } catch (Exception ex) {
        }

        // A null string, a wrong field count or a non-numeric field all end here. The result is a
        // random palette value that is not saved on the bean.
        return getRandomItem(colors);
    }

    // Stores the color as "r,g,b,a"
    public void setColor(ColorBean bean, int color) {
        String[] ss = new String[4];
        // The masks and shifts split the int into bytes, and the text is then written in r,g,b,a
        // order rather than the int's a,r,g,b order. For the palette values, a comes out 0.
        int a = (color & 0xFF000000) >> 24;
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = (color & 0x000000FF);
        ss[0] = String.valueOf(r);
        ss[1] = String.valueOf(g);
        ss[2] = String.valueOf(b);
        ss[3] = String.valueOf(a);
        bean.setColor(TextUtils.join(",", ss));
    }

    private <T> T getRandomItem(T[] arr) {
        // A new Random is seeded with the current millisecond on each call, so calls within the
        // same millisecond pick the same index. An empty array would make nextInt throw.
        Random r = new Random(System.currentTimeMillis());
        int idx = r.nextInt(arr.length);
        return arr[idx];
    }

    private boolean arrayContains(String[] arr, String targetValue) {
        boolean s = false;
        for (String a : arr) {
            // The reference check is tried first, and a null target fails both tests. An element
            // that is itself null would throw, but none of the arrays passed here hold null.
            if (a == targetValue || a.equals(targetValue)) {
                s = true;
                break;
            }
        }
        return s;
    }
}
