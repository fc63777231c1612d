package com.talrizo.core.bean;

public class PosterBean extends BaseBean {

    private String photo;
    private boolean localPoster;
    private boolean runMapPoster;
    private int weight;
    private int id;

    public PosterBean() {
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isLocalPoster() {
        return localPoster;
    }

    public void setLocalPoster(boolean localPoster) {
        this.localPoster = localPoster;
    }

    public boolean isRunMapPoster() {
        return runMapPoster;
    }

    public void setRunMapPoster(boolean runMapPoster) {
        this.runMapPoster = runMapPoster;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
