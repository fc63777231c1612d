package com.talrizo.core.bean;

import java.util.List;

public class CoachBean extends BaseBean {

    private int videoCount;
    private int memberCount;
    private int allEnergy;
    private List<Integer> programs;

    public CoachBean() {
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getAllEnergy() {
        return allEnergy;
    }

    public void setAllEnergy(int allEnergy) {
        this.allEnergy = allEnergy;
    }

    public List<Integer> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Integer> programs) {
        this.programs = programs;
    }
}
