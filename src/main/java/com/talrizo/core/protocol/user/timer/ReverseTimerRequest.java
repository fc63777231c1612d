/*
 * Posts to /recoverTimer without adding any parameters of its own, so the constructor takes only a
 * Context.
 */
package com.talrizo.core.protocol.user.timer;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

/**
 * 获取定时打卡设置，和 {@link BackupTimerRequest} 配合使用
 */
public class ReverseTimerRequest extends BaseUserPostRequest {
    public ReverseTimerRequest(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/recoverTimer";
    }

    /**
     * Left empty: this request names its operation by the path alone.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }
}
