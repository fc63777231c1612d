/*
 * Login-screen base that supplies empty post-create and photo-pick handlers, so subclasses
 * override only what they need.
 */
package com.valnovio.talrizo.module.login;

import com.talrizo.core.module.BasePickPhotoActivity;

abstract public class BaseLoginActivity extends BasePickPhotoActivity {

    @Override
    protected void onPostCreate() {
    }

    @Override
    protected void onPickPhotoFinish(int type, int resultCode, String finalPicFileName) {
    }
}
