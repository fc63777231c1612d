/*
 * Describes a program category: its name and image, banner text, icon and url, and the ids of the
 * programs it holds.
 */
package com.talrizo.core.bean;

import java.util.List;

public class ProgramCategoryBean extends BaseBean {

    /**
     * The setter stores the given list and the getter returns that same list, so changes made
     * through either reference change this bean; it is null until set.
     */
    private List<Integer> programIds;
    private String name;
    private String bannerDesc;
    private String bannerIcon;
    private String bannerUrl;
    /**
     * An int id; note that the listed programIds are Integer values, while Program.getId returns a
     * long.
     */
    private int id;
    private String image;

    public ProgramCategoryBean() {
    }

    public List<Integer> getProgramIds() {
        return programIds;
    }

    public void setProgramIds(List<Integer> programIds) {
        this.programIds = programIds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBannerDesc() {
        return bannerDesc;
    }

    public void setBannerDesc(String bannerDesc) {
        this.bannerDesc = bannerDesc;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public void setBannerIcon(String bannerIcon) {
        this.bannerIcon = bannerIcon;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
