/*
 * Carries a coach's profile text, photo and counts together with a list of integer program ids.
 * Only the program list gets special handling: getPrograms creates an empty UniqueList on first
 * read, so callers can add to it without a null check.
 */
package com.talrizo.core.bean;

import com.talrizo.core.data.UniqueList;

public class CoachDescBean extends BaseBean {
    private long allEnergy;

    private String coachDesc;

    private String coachName;

    private String coachPhoto;

    private long memberCount;

    private UniqueList<Integer> programs;

    private long userId;

    /**
     * videoCount is an int while the other counts are long, so it cannot hold values above
     * 2,147,483,647.
     */
    private int videoCount;

    public long getAllEnergy()
    {
        return allEnergy;
    }

    public String getCoachDesc()
    {
        return coachDesc;
    }

    public String getCoachName()
    {
        return coachName;
    }

    public String getCoachPhoto()
    {
        return coachPhoto;
    }

    public long getMemberCount()
    {
        return memberCount;
    }

    public UniqueList<Integer> getPrograms()
    {
        // Because of this lazy creation, getPrograms never returns null, even after
        // setPrograms(null); the new list is stored, so repeated calls return the same instance.
        if (this.programs == null) {
            this.programs = new UniqueList<Integer>();
        }   
        return programs;
    }

    public long getUserId()
    {
        return userId;
    }

    public int getVideoCount()
    {
        return videoCount;
    }

    public void setAllEnergy(final long allEnergy)
    {
        this.allEnergy = allEnergy;
    }

    public void setCoachDesc(final String coachDesc)
    {
        this.coachDesc = coachDesc;
    }

    public void setCoachName(final String coachName)
    {
        this.coachName = coachName;
    }

    public void setCoachPhoto(final String coachPhoto)
    {
        this.coachPhoto = coachPhoto;
    }

    public void setMemberCount(final long memberCount)
    {
        this.memberCount = memberCount;
    }

    public void setPrograms(final UniqueList<Integer> programs)
    {
        this.programs = programs;
    }

    public void setUserId(final long userId)
    {
        this.userId = userId;
    }

    public void setVideoCount(final int videoCount)
    {
        this.videoCount = videoCount;
    }

}
