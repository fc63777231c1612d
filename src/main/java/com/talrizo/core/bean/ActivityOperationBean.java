/*
 * Holds a flat set of display values for one activity page and passes them unchanged between
 * callers through plain getters and setters. Every field is a String except memberCat, which is a
 * nullable Integer. No field has a default, so each getter returns null until its setter runs. No
 * method reads or changes anything but its own field, so the order of calls does not matter and
 * callers may fill any subset of fields.
 */
package com.talrizo.core.bean;

/**
 * Adds only the fields below to BaseBean, and no method here validates, trims or checks the format
 * of any value it stores.
 */
public class ActivityOperationBean extends BaseBean{

    private String activityUrl;

    private String bannerClickUrl;

    private String bannerDesc;

    private String bannerUrl;

    /**
     * click1, click6 and click12 share their suffixes with color1/6/12 and descText1/6/12, but the
     * class keeps all nine fields independent, so a caller that fills one member of a group must
     * fill the others itself.
     */
    private String click1;

    private String click12;

    private String click6;

    private String color1;

    private String color12;

    private String color6;

    private String colorDesc;

    private String colorPhonePrice;

    private String colorPrice;

    private String colorText;

    private String descText1;

    private String descText12;

    private String descText6;

    /**
     * memberCat is the only non-String field; as a boxed Integer it stays null when unset, and
     * unboxing the result of getMemberCat into an int would then throw a NullPointerException.
     */
    private Integer memberCat;

    private String osygBgImg;

    private String pageBgImg;

    private String partakeButton;

    private String partakeTitle;

    /**
     * toastButtonLeft and toastButtonRight are stored separately with no link between them;
     * setting one leaves the other as it was.
     */
    private String toastButtonLeft;

    private String toastButtonRight;

    private String toastTitle;

    /**
     * Getters return the stored value with no fallback, so callers must handle null for any field
     * that was never set.
     */
    public String getActivityUrl()
    {
        return activityUrl;
    }

    public String getBannerClickUrl()
    {
        return bannerClickUrl;
    }

    public String getBannerDesc()
    {
        return bannerDesc;
    }

    public String getBannerUrl()
    {
        return bannerUrl;
    }

    public String getClick1()
    {
        return click1;
    }

    public String getClick12()
    {
        return click12;
    }

    public String getClick6()
    {
        return click6;
    }

    public String getColor1()
    {
        return color1;
    }

    public String getColor12()
    {
        return color12;
    }

    public String getColor6()
    {
        return color6;
    }

    public String getColorDesc()
    {
        return colorDesc;
    }

    public String getColorPhonePrice()
    {
        return colorPhonePrice;
    }

    public String getColorPrice()
    {
        return colorPrice;
    }

    public String getColorText()
    {
        return colorText;
    }

    public String getDescText1()
    {
        return descText1;
    }

    public String getDescText12()
    {
        return descText12;
    }

    public String getDescText6()
    {
        return descText6;
    }

    public Integer getMemberCat()
    {
        return memberCat;
    }

    public String getOsygBgImg()
    {
        return osygBgImg;
    }

    public String getPageBgImg()
    {
        return pageBgImg;
    }

    public String getPartakeButton()
    {
        return partakeButton;
    }

    public String getPartakeTitle()
    {
        return partakeTitle;
    }

    public String getToastButtonLeft()
    {
        return toastButtonLeft;
    }

    public String getToastButtonRight()
    {
        return toastButtonRight;
    }

    public String getToastTitle()
    {
        return toastTitle;
    }

    /**
     * Setters store the given value as is, including null, which clears a previously set value.
     */
    public void setActivityUrl(final String activityUrl)
    {
        this.activityUrl = activityUrl;
    }

    public void setBannerClickUrl(final String bannerClickUrl)
    {
        this.bannerClickUrl = bannerClickUrl;
    }

    public void setBannerDesc(final String bannerDesc)
    {
        this.bannerDesc = bannerDesc;
    }

    public void setBannerUrl(final String bannerUrl)
    {
        this.bannerUrl = bannerUrl;
    }

    public void setClick1(final String click1)
    {
        this.click1 = click1;
    }

    public void setClick12(final String click12)
    {
        this.click12 = click12;
    }

    public void setClick6(final String click6)
    {
        this.click6 = click6;
    }

    public void setColor1(final String color1)
    {
        this.color1 = color1;
    }

    public void setColor12(final String color12)
    {
        this.color12 = color12;
    }

    public void setColor6(final String color6)
    {
        this.color6 = color6;
    }

    public void setColorDesc(final String colorDesc)
    {
        this.colorDesc = colorDesc;
    }

    public void setColorPhonePrice(final String colorPhonePrice)
    {
        this.colorPhonePrice = colorPhonePrice;
    }

    public void setColorPrice(final String colorPrice)
    {
        this.colorPrice = colorPrice;
    }

    public void setColorText(final String colorText)
    {
        this.colorText = colorText;
    }

    public void setDescText1(final String descText1)
    {
        this.descText1 = descText1;
    }

    public void setDescText12(final String descText12)
    {
        this.descText12 = descText12;
    }

    public void setDescText6(final String descText6)
    {
        this.descText6 = descText6;
    }

    /**
     * Accepts null, which a primitive int field could not, so callers can clear memberCat as well
     * as set it.
     */
    public void setMemberCat(final Integer memberCat)
    {
        this.memberCat = memberCat;
    }

    public void setOsygBgImg(final String osygBgImg)
    {
        this.osygBgImg = osygBgImg;
    }

    public void setPageBgImg(final String pageBgImg)
    {
        this.pageBgImg = pageBgImg;
    }

    public void setPartakeButton(final String partakeButton)
    {
        this.partakeButton = partakeButton;
    }

    public void setPartakeTitle(final String partakeTitle)
    {
        this.partakeTitle = partakeTitle;
    }

    public void setToastButtonLeft(final String toastButtonLeft)
    {
        this.toastButtonLeft = toastButtonLeft;
    }

    public void setToastButtonRight(final String toastButtonRight)
    {
        this.toastButtonRight = toastButtonRight;
    }

    public void setToastTitle(final String toastTitle)
    {
        this.toastTitle = toastTitle;
    }

}
