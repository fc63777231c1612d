/*
 * Shows the results of one search type for a keyword passed in the arguments. A single fragment is
 * placed under a navigation bar, with no tabs and no model of its own.
 */
package com.valnovio.talrizo.module.search.combine;

import android.os.Bundle;

import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

@BindLayout(R.layout.blank_with_navbar)
public class SearchDetailActivity extends BaseActivityPh {

    @Override
    protected void init(Bundle arguments) {
        final String keyword = arguments.getString("KEY_S_KEYWORD");
        // The title is a fixed prefix followed by the keyword in double quotes. A missing keyword
        // formats as the text null.
        setTitle(String.format("搜索\"%s\"", keyword));

        // The type picks the fragment: 1 info, 2 info video, 3 program, 4 mov, 5 user, 6 square, 7
        // Tp, 8 shop. A missing type reads as 0 and, like any other value, falls to the default
        // info fragment.
        int type = arguments.getInt("KEY_I_TYPE", 0);
        switch(type) {
            case 1 :
                // The value setKeyword returns is what gets placed, so the keyword is set before
                // the fragment is shown.
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new InfoFragment().setKeyword(keyword)).commitAllowingStateLoss();
                break;
            case 2 :
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new InfoVideoFragment().setKeyword(keyword)).commitAllowingStateLoss();
                break;
            case 3 :
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new ProgramFragment().setKeyword(keyword)).commitAllowingStateLoss();
                break;
            case 4 :
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new MovFragment().setKeyword(keyword)).commitAllowingStateLoss();
                break;
            case 5 :
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new UserFragment().setKeyword(keyword)).commitAllowingStateLoss();
                break;
            case 6 :
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new SquareFragment().setKeyword(keyword)).commitAllowingStateLoss();
                break;
            case 7 :
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new TpFragment().setKeyword(keyword)).commitAllowingStateLoss();
                break;
            case 8 :
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new ShopFragment().setKeyword(keyword)).commitAllowingStateLoss();
                break;
            default:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new InfoFragment().setKeyword(keyword)).commitAllowingStateLoss();
                break;
        }

    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }
}
