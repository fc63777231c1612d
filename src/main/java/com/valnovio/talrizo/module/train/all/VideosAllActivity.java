/*
 * Hosts a VideosAllFragment in the content container of the videos_all layout and gives that
 * fragment the first chance to consume the Back key.
 */
package com.valnovio.talrizo.module.train.all;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.train.library.VideosAllFragment;

public class VideosAllActivity extends BaseActivityPh {
    @Override
    protected void reloadUi(ModelNotifier context) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setContentView(R.layout.videos_all);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, new VideosAllFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // Default Back handling runs when the container holds some other fragment or when
        // handleBackClicked returns false. A true return means the fragment consumed the key.
        if(!(fragment instanceof VideosAllFragment) || !((VideosAllFragment)fragment).handleBackClicked()){
            super.onBackPressed();
        }
    }
}
