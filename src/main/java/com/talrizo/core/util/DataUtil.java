package com.talrizo.core.util;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class DataUtil {

    /** The SMS messages an SMS_RECEIVED broadcast carries. */
    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        return Telephony.Sms.Intents.getMessagesFromIntent(intent);
    }
}
