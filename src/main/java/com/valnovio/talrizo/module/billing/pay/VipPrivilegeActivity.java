/*
 * Opens the configured VIP introduction page in the web view and adds a from query parameter
 * naming where the user came from, unless the URL already has one.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.app.Activity;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.valnovio.talrizo.module.webview.WebViewActivity;

/**
 * VIP特权展示
 */
public class VipPrivilegeActivity extends WebViewActivity {
    /**
     * The source comes from the KEY_S_FROM extra; if that is empty it is taken from the activity
     * at depth 1 in the app's stack, and any other activity type or an error leaves it empty.
     */
    private String appendFromParam(String pageUrl){
        String fromParam = "";

        if (!pageUrl.contains("from=")) {
            String datas=getIntent().getStringExtra("KEY_S_FROM");
            if (datas==null || datas.length()==0) {
                try {
                    Activity activity = AppManager.getInstance().getActivityByDeep(1);
                    if (activity instanceof VipPayActivity) {
                        datas="vip";
                    } else if (activity instanceof ProgramPayActivity) {
                        datas="vip_program";
                    } else if (activity instanceof SyllabusPayActivity) {
                        datas="vip_syllabus";
                    }
                } catch (Exception e) {

                }
            }
            fromParam =  (datas!=null&&datas.trim().length()>0)?("from="+datas):"";
        }
        // A URL without "?" gets "?from=vip", one with a query gets "&from=vip"; an empty source
        // returns the URL unchanged.
        return pageUrl + (fromParam.length()>0?((!pageUrl.contains("?")?"?":"&")+fromParam):"");
    }

    @Override
    protected String getInitialUrl() {
        return appendFromParam(getFixedUrl(SystemConfigManager.getInstance().getVipIntroUrl()));
    }
}
