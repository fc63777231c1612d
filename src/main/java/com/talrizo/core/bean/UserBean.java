/*
 * Carries a user's account, profile and sign-in bindings as mutable properties, plus static
 * helpers that read them. Each helper that takes a user gives false, null, -1 or 0 for a null one,
 * except getProfileIntegrity, which gives 100. Text fields count as present only when non-blank,
 * through has(), and Integer flags count only when they equal 1. The binding checks feed
 * enableUnbind, and getBmiLevel grades values of the kind calculateBmi returns.
 */
package com.talrizo.core.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserBean extends BaseBean {

    private long id;
    private String username;
    private String token;
    private String avatar;
    /**
     * fake is a primitive boolean, so it reads false until set; none of the helpers here look at
     * it.
     */
    private boolean fake;
    /**
     * Height and weight are kept as strings and parsed only in calculateBmi, which treats text it
     * cannot parse as no value.
     */
    private String height;
    private String weight;
    private String trainGoal;
    /**
     * The helpers treat 1 and 2 as the only gender codes; any other value, including the default
     * 0, counts as neither male, female nor filled.
     */
    private int gender;
    private String miUid;
    private String hwUnionId;
    private String mobile;
    private String adcode;
    private String sign;
    private String trainBase;
    private String trainFrequency;
    private long createTime;
    private String email;
    private String sinaName;
    private String wxName;
    private String qqName;
    private String sinaId;
    private String wxId;
    private String wxOpenId;
    private String wxUnionId;
    private String qqId;
    /**
     * These Integer flags are null until set; the is-helpers below turn null, and any value other
     * than 1, into false.
     */
    private Integer coach;
    private Integer oldFriend;
    private Integer firstTimeLogin;
    private Integer admin;
    private String birth;
    private String encryptedUserId;

    public UserBean() {
    }

    /**
     * These are fixed label lists; getProfileIntegrity only checks that trainGoal, trainBase and
     * trainFrequency are non-blank, not that they hold one of these labels.
     */
    public static final String[] TRAIN_GOALS = {"减脂", "增肌", "塑形"};
    public static final String[] TRAIN_BASE = {"零基础", "初级", "中级", "高级"};
    public static final String[] TRAIN_FREQUENCY = {"每周1-2次", "每周3-4次", "每周5次以上"};

    /**
     * Blank counts as absent: null, "" and whitespace-only text all give false, so a field holding
     * only spaces never counts as bound or filled.
     */
    private static boolean has(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isAdmin(UserBean user) {
        // The flag is unboxed only after its null check, so a null admin flag gives false instead
        // of throwing.
        return user != null && user.getAdmin() != null && user.getAdmin() == 1;
    }

    public static boolean isCoach(UserBean user) {
        return user != null && user.getCoach() != null && user.getCoach() == 1;
    }

    public static boolean isOldFriend(UserBean user) {
        return user != null && user.getOldFriend() != null && user.getOldFriend() == 1;
    }

    public static boolean isFirstLogin(UserBean user) {
        return user != null && user.getFirstTimeLogin() != null && user.getFirstTimeLogin() == 1;
    }

    public static boolean isMale(UserBean user) {
        return user != null && user.getGender() == 1;
    }

    public static boolean isFemale(UserBean user) {
        return user != null && user.getGender() == 2;
    }

    public static boolean hasUserName(UserBean user) {
        return user != null && has(user.getUsername());
    }

    public static String getRealUserName(UserBean user) {
        // Gives null instead of a blank name, so callers need only a null check.
        return hasUserName(user) ? user.getUsername() : null;
    }

    public static boolean isMobileBind(UserBean user) {
        return user != null && has(user.getMobile());
    }

    public static boolean isEmailBind(UserBean user) {
        return user != null && has(user.getEmail());
    }

    public static boolean isWeixinBind(UserBean user) {
        // Any one of the three WeChat ids being non-blank counts as bound, so a user with only an
        // open id passes here.
        return user != null && (has(user.getWxId()) || has(user.getWxOpenId()) || has(user.getWxUnionId()));
    }

    /** Bound to WeChat without the union id that the account needs: the binding has to be redone. */
    public static boolean isWeixinBindError(UserBean user) {
        // Example: wxOpenId set and wxUnionId blank gives true; wxUnionId set on its own gives
        // false.
        return isWeixinBind(user) && !has(user.getWxUnionId());
    }

    public static boolean isWeiboBind(UserBean user) {
        return user != null && has(user.getSinaId());
    }

    public static boolean isQQBind(UserBean user) {
        return user != null && has(user.getQqId());
    }

    public static boolean isMiBind(UserBean user) {
        return user != null && has(user.getMiUid());
    }

    /** One binding may be dropped only while another way to sign in remains. */
    public static boolean enableUnbind(UserBean user) {
        // Counts the six bindings tested above; hwUnionId is not among them. Example: mobile and
        // QQ give n = 2, so unbinding is allowed, while mobile alone gives 1 and false, and a null
        // user gives 0.
        int n = 0;
        if (isMobileBind(user)) n++;
        if (isEmailBind(user)) n++;
        if (isWeixinBind(user)) n++;
        if (isWeiboBind(user)) n++;
        if (isQQBind(user)) n++;
        if (isMiBind(user)) n++;
        return n > 1;
    }

    public static boolean isMatchKeywords(UserBean user, String keywords) {
        // A null username never matches, even when the keywords are empty.
        if (user == null || user.getUsername() == null || keywords == null) return false;
        // Matches a case-insensitive substring after trimming the keywords, using the default
        // locale. Blank keywords shrink to "" and so match every named user. Example: "run"
        // matches "RunFast".
        return user.getUsername().toLowerCase().contains(keywords.trim().toLowerCase());
    }

    /** The birthday (birth, yyyy-MM-dd) in milliseconds, -1 when none or unreadable. */
    public static long getBirthDay(UserBean user) {
        // A blank birth string is handled like a missing one.
        if (user == null || !has(user.getBirth())) return -1;
        try {
            // A new SimpleDateFormat is built on each call, so no instance of that non-thread-safe
            // class is shared. The date parses to midnight in the default time zone, so the same
            // string gives different milliseconds in different zones.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(user.getBirth().trim()).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String formatBirthDay(long time) {
        // Formats in the default time zone, so it reverses getBirthDay only where the zone is the
        // same.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** kg / m^2 from weight (kg) and height (cm); 0 when either is missing. */
    public static float calculateBmi(UserBean user) {
        try {
            // Height is taken in centimetres. A null user, or a null or non-numeric height or
            // weight, throws inside the try and ends as 0.
            float h = Float.parseFloat(user.getHeight()) / 100f;
            float w = Float.parseFloat(user.getWeight());
            // Example: height "175" and weight "70" give h = 1.75 and 70 / 3.0625 ≈ 22.86. A zero
            // or negative height or weight gives 0 instead of dividing by zero.
            return h > 0 && w > 0 ? w / (h * h) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 1 under 18.5, 2 under 24, 3 under 28, 4 above; 0 for no BMI. */
    public static int getBmiLevel(float bmi) {
        // Zero and negative values mean no BMI. Each bound below is exclusive, so 18.5 gives 2, 24
        // gives 3 and 28 gives 4; the 22.86 from the example above gives 2.
        if (bmi <= 0) return 0;
        if (bmi < 18.5f) return 1;
        if (bmi < 24f) return 2;
        if (bmi < 28f) return 3;
        return 4;
    }

    /** The share of the profile still empty, in percent (0 when complete). */
    public static int getProfileIntegrity(UserBean user) {
        // A missing user counts as a completely empty profile.
        if (user == null) return 100;
        // Ten items; each text item counts as filled when non-blank, and gender counts only for 1
        // or 2.
        boolean[] filled = {has(user.getAvatar()), has(user.getUsername()), user.getGender() == 1 || user.getGender() == 2,
                has(user.getBirth()), has(user.getHeight()), has(user.getWeight()), has(user.getTrainGoal()),
                has(user.getTrainBase()), has(user.getTrainFrequency()), has(user.getSign())};
        int missing = 0;
        for (boolean f : filled) if (!f) missing++;
        // With ten items the percentage is exact: 3 empty gives 3 * 100 / 10 = 30, and all filled
        // gives 0. Adding an item changes the divisor, and integer division then truncates.
        return missing * 100 / filled.length;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isFake() {
        return fake;
    }

    public void setFake(boolean fake) {
        this.fake = fake;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getTrainGoal() {
        return trainGoal;
    }

    public void setTrainGoal(String trainGoal) {
        this.trainGoal = trainGoal;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getMiUid() {
        return miUid;
    }

    public void setMiUid(String miUid) {
        this.miUid = miUid;
    }

    public String getHwUnionId() {
        return hwUnionId;
    }

    public void setHwUnionId(String hwUnionId) {
        this.hwUnionId = hwUnionId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTrainBase() {
        return trainBase;
    }

    public void setTrainBase(String trainBase) {
        this.trainBase = trainBase;
    }

    public String getTrainFrequency() {
        return trainFrequency;
    }

    public void setTrainFrequency(String trainFrequency) {
        this.trainFrequency = trainFrequency;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSinaName() {
        return sinaName;
    }

    public void setSinaName(String sinaName) {
        this.sinaName = sinaName;
    }

    public String getWxName() {
        return wxName;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getSinaId() {
        return sinaId;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }

    public String getWxId() {
        return wxId;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public String getWxUnionId() {
        return wxUnionId;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public Integer getCoach() {
        return coach;
    }

    public void setCoach(Integer coach) {
        this.coach = coach;
    }

    public Integer getOldFriend() {
        return oldFriend;
    }

    public void setOldFriend(Integer oldFriend) {
        this.oldFriend = oldFriend;
    }

    public Integer getFirstTimeLogin() {
        return firstTimeLogin;
    }

    public void setFirstTimeLogin(Integer firstTimeLogin) {
        this.firstTimeLogin = firstTimeLogin;
    }

    public Integer getAdmin() {
        return admin;
    }

    public void setAdmin(Integer admin) {
        this.admin = admin;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public void setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
    }
}
