package com.talrizo.core.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.talrizo.core.bean.DivisionBean;
import com.talrizo.core.business.division.DivisionManager;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Display texts for numbers, prices, distances, durations, times and user fields. The time-till-now
 * and calendar helpers come from TimeUtils.
 */
public class FormatUtil extends TimeUtils {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** "abcdef@x.com" gives "ab****@x.com"; text without @ is returned unchanged. */
    public static String encryptEmail(String email) {
        if (email == null) return null;
        int at = email.indexOf('@');
        if (at <= 0) return email;
        String name = email.substring(0, at);
        String keep = name.length() > 2 ? name.substring(0, 2) : name.substring(0, 1);
        return keep + "****" + email.substring(at);
    }

    /** "13812345678" gives "138****5678"; shorter numbers are returned unchanged. */
    public static String encryptMobile(String mobile) {
        if (mobile == null || mobile.length() < 7) return mobile;
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** Province and city names of an area code joined by separator, e.g. "广东·深圳"; "" when unknown. */
    public static String formatAdcode(String adcode, String separator) {
        if (adcode == null || adcode.trim().length() == 0) return "";
        DivisionBean province = DivisionManager.getInstance().getProvinceByCode(adcode);
        DivisionBean city = DivisionManager.getInstance().getCityByCode(adcode);
        StringBuilder sb = new StringBuilder();
        if (province != null && province.getName() != null) sb.append(province.getName());
        if (city != null && city.getName() != null && city != province) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(city.getName());
        }
        return sb.toString();
    }

    public static String formatAddress(String adcode, String separator) {
        return formatAdcode(adcode, separator);
    }

    public static String formatDate(CharSequence format, long time) {
        return DateFormat.format(format, time).toString();
    }

    /** Meters: under 1000 "850米", else kilometres with two decimals, "5.23公里". */
    public static String formatDistance(double meters) {
        if (meters < 1000) {
            return Math.round(meters) + "米";
        }
        return formatNumberWithDecimal(meters / 1000d, 2) + "公里";
    }

    public static String formatDistance(Integer meters) {
        return formatDistance(meters != null ? meters.doubleValue() : 0d);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        long s = Math.max(0, millis / 1000);
        long h = s / 3600, m = (s % 3600) / 60, sec = s % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, sec) : String.format("%02d:%02d", m, sec);
    }

    /** Calories as {value, unit}: below 10000 {"850", "千卡"}, else {"1.2", "万千卡"}. */
    public static String[] formatEnerge(long kcal) {
        if (kcal < 10000) {
            return new String[]{String.valueOf(kcal), "千卡"};
        }
        return new String[]{formatNumberWithDecimal(kcal / 10000d, 1), "万千卡"};
    }

    public static String formatGender(int gender) {
        return gender == 1 ? "男" : (gender == 2 ? "女" : "");
    }

    /** Rounded half up to the given number of decimals, trailing zeros dropped: (2.50, 2) gives "2.5". */
    public static String formatNumberWithDecimal(double value, int decimals) {
        BigDecimal d = new BigDecimal(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }

    /** "3个月", "15天", "1个月10天"; "" when both are empty. */
    public static String formatPayTime(int months, int days) {
        StringBuilder sb = new StringBuilder();
        if (months > 0) sb.append(months).append("个月");
        if (days > 0) sb.append(days).append("天");
        return sb.toString();
    }

    /** Two decimals at most, trailing zeros dropped: 12.50 gives "12.5", 12.00 gives "12". */
    public static String formatPrice(BigDecimal price) {
        if (price == null) return "";
        return formatNumberWithDecimal(price.doubleValue(), 2);
    }

    public static String formatPrice(String price) {
        try {
            return formatPrice(new BigDecimal(price.trim()));
        } catch (Exception e) {
            return price;
        }
    }

    /** Bytes as "512B", "1.5K", "20.3M" or "1.2G". */
    public static String formatSize(Long bytes) {
        long b = bytes != null ? bytes : 0;
        if (b < 1024) return b + "B";
        if (b < 1024 * 1024) return formatNumberWithDecimal(b / 1024d, 1) + "K";
        if (b < 1024L * 1024 * 1024) return formatNumberWithDecimal(b / (1024d * 1024), 1) + "M";
        return formatNumberWithDecimal(b / (1024d * 1024 * 1024), 1) + "G";
    }

    /** A pace in milliseconds per kilometre as 5'30". */
    public static String formatSpeed(long millisPerKm) {
        long s = Math.max(0, millisPerKm / 1000);
        return (s / 60) + "'" + String.format("%02d", s % 60) + "\"";
    }

    /** "HH:mm" today, "M月d日 HH:mm" this year, else "yyyy年M月d日". */
    public static String formatTime(Context context, long time) {
        if (isToday(time)) return format("HH:mm", time).toString();
        if (isCurrentYear(time)) return format("M月d日 HH:mm", time).toString();
        return format("yyyy年M月d日", time).toString();
    }

    /** "yyyy-MM-dd HH:mm" of the time. */
    public static String formatTimestamp(Context context, long time) {
        return format("yyyy-MM-dd HH:mm", time).toString();
    }

    /** 0 is Sunday: gives "日", "一" ... "六". */
    public static String formateDayInWeek(Context context, int dayInWeek) {
        return WEEK_DAYS[((dayInWeek % 7) + 7) % 7];
    }

    /** Spoken Chinese for a number below 100000 with one decimal at most: 105 gives "一百零五", 5.2 "五点二". */
    public static String numToChinese(float v) {
        long n = (long) Math.abs(v);
        int decimal = Math.round((Math.abs(v) - n) * 10);
        if (decimal == 10) {
            n++;
            decimal = 0;
        }
        String s = intToChinese(n);
        return decimal > 0 ? s + "点" + DIGITS[decimal] : s;
    }

    private static String intToChinese(long n) {
        if (n == 0) return DIGITS[0];
        String[] units = {"", "十", "百", "千", "万"};
        String digits = String.valueOf(n);
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            int unit = digits.length() - 1 - i;
            if (d == 0) {
                zero = true;
                continue;
            }
            if (zero && sb.length() > 0) sb.append(DIGITS[0]);
            zero = false;
            // 10-19 are read "十", "十一" ... without a leading "一".
            if (!(d == 1 && unit == 1 && i == 0)) sb.append(DIGITS[d]);
            sb.append(unit < units.length ? units[unit] : "");
        }
        return sb.toString();
    }

    private static final String[] CONSTELLATIONS = {"摩羯", "水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯"};
    private static final int[] CONSTELLATION_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** The sign of a birthday without the trailing 座, e.g. "白羊" for April 1st. */
    public static String getConstellation(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day < CONSTELLATION_START_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
    }

    /** Line breaks of plain text as HTML breaks. */
    public static String toHtml(String text) {
        return text == null ? "" : text.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    public static String format(String pattern, Date date) {
        return format((CharSequence) pattern, date).toString();
    }

    /** "M月d日" of the time. */
    public static String formatDay(Context context, long time) {
        return format("M月d日", time).toString();
    }

    /** A time given as milliseconds in text; unreadable text counts as unknown. */
    public static String timeTillNow(Context context, String time) {
        long t = 0;
        try {
            t = Long.parseLong(time.trim());
        } catch (Exception e) {
        }
        return timeTillNow(context, t);
    }
}
