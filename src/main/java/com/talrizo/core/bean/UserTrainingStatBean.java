/*
 * Derives a level from the inherited totalTime by finding the highest threshold in levels that its
 * minute count reaches; the exceed string is only stored.
 */
package com.talrizo.core.bean;

public class UserTrainingStatBean extends BaseUserTrainingStatBean {

    private String exceed;

    public UserTrainingStatBean() {
    }

    /** Training minutes at which each level starts; level 0 from the first minute. */
    public static final int[] levels = {0, 60, 300, 600, 1200, 3000, 6000, 12000};

    public static int getLevel(UserTrainingStatBean stat) {
        // totalTime is divided by 60 with truncation, so 3599 gives 59 and level 0; a null stat
        // counts as 0.
        long minutes = stat == null ? 0 : stat.getTotalTime() / 60;
        int level = 0;
        while (level + 1 < levels.length && minutes >= levels[level + 1]) level++;
        // Example: totalTime 18000 gives 300, which reaches levels[2] = 300 but not 600, so the
        // level is 2.
        return level;
    }

    public static boolean isMaxLevel(UserTrainingStatBean stat) {
        // True only at level 7, the last index, which needs 12000 or more.
        return getLevel(stat) >= levels.length - 1;
    }

    public String getExceed() {
        return exceed;
    }

    public void setExceed(String exceed) {
        this.exceed = exceed;
    }
}
