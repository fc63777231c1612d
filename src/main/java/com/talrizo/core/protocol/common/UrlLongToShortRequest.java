/*
 * A POST request with one parameter, url, that holds the given long URL. It goes to a fixed
 * absolute address passed to the parent constructor.
 */
package com.talrizo.core.protocol.common;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.GeneralHttpPostRequest;

import java.util.Arrays;

public class UrlLongToShortRequest extends GeneralHttpPostRequest {

    public UrlLongToShortRequest(Context context, String longUrl) {
        super(context, "http://dwz.cn/create.php", Arrays.asList(EntryBean
                .newEntry("url", longUrl)));
    }

}
