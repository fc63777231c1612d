/*
 * Holds settings made of two music properties, background and count, plus two integer settings,
 * continuous and countDown, that both default to 1. The music fields start as new objects rather
 * than null, though the setters accept any value. The fields are package-private, so classes in
 * this package can read them directly.
 */
package com.talrizo.core.bean.data;

import com.talrizo.core.bean.BaseBean;

public class StConfig extends BaseBean {

    MusicProperty bgMusic = new MusicProperty();
    MusicProperty countMusic = new MusicProperty();

    int continuous = 1;
    int countDown = 1;

    public MusicProperty getBgMusic() {
        return bgMusic;
    }

    public int getContinuous() {
        return continuous;
    }

    public int getCountDown() {
        return countDown;
    }

    public MusicProperty getCountMusic() {
        return countMusic;
    }

    public void setBgMusic(MusicProperty bgMusic) {
        this.bgMusic = bgMusic;
    }

    public void setContinuous(int continuous) {
        this.continuous = continuous;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public void setCountMusic(MusicProperty countMusic) {
        this.countMusic = countMusic;
    }
}
