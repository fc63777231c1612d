package com.valnovio.talrizo.module.profile;

/**
 * Parent of the three refresh-on-success callbacks ProfileOtherActivity2$14$1..3: holds the screen
 * they refresh.
 */
class ProfileOtherActivity2$14 {
    final ProfileOtherActivity2 activity;

    ProfileOtherActivity2$14(ProfileOtherActivity2 activity) {
        this.activity = activity;
    }
}
