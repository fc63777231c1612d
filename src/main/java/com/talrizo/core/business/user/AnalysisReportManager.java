/*
 * Loads analysis entries from the bundled asset analysis_report.json into a list and returns the
 * first entry matching a sex, weight level and BMI level. isInitialized reports true only once
 * that list is non-empty, so a load that fails or yields nothing leaves the manager uninitialized.
 */
package com.talrizo.core.business.user;

import android.content.Context;

import com.talrizo.core.bean.UserAnalysisBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AnalysisReportManager extends InitOnceBusiness {
    private static final AnalysisReportManager instance = new AnalysisReportManager();

    public static AnalysisReportManager getInstance() {
        return instance;
    }

    List<UserAnalysisBean> analysisList = new ArrayList<UserAnalysisBean>();

    @Override
    protected boolean isInitialized() {
        return this.analysisList.size() > 0;
    }

    public UserAnalysisBean getMatchedAnalysis(int sex, int weightLevel,
            String bmiLevel) {
        // Linear scan in file order, so when several entries match, the earliest one in the JSON
        // wins; returns null when nothing matches or before loading.
        for (UserAnalysisBean analysis : this.analysisList) {
            if (UserAnalysisBean
                    .isAnalysisMath(analysis, sex, weightLevel, bmiLevel)) {
                return analysis;
            }
        }
        return null;
    }

    @Override
    protected void initImpl(Context context) {
        InputStream is = null;
        // Any exception from opening, reading or parsing is swallowed, leaving the list unchanged
        // and empty on a first load.
        try {
            is = context.getAssets().open("analysis_report.json");
            byte[] data = FileUtil.load(is);
            String str = new String(data, "utf-8");
            List<UserAnalysisBean> list = JsonUtil.fromJsonStringToList(str,
                    UserAnalysisBean.class);
            this.analysisList.addAll(list);
        } catch (Exception e) {

        } finally {
            // Closed in finally so the asset stream is released on both success and failure; a
            // failing close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
    }

}
