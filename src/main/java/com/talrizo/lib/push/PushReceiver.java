package com.talrizo.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushConsts;

import java.nio.charset.StandardCharsets;

/**
 * Where the push SDK delivers to the app (the manifest registers it for the SDK's action): the client id this
 * installation got and each message's payload go to PushManager, which hands them to its listeners.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getIntExtra(PushConsts.CMD_ACTION, 0)) {
			case PushConsts.GET_CLIENTID:
				PushManager.getInstance().handleGetClientId(intent.getStringExtra(PushConsts.KEY_CLIENT_ID));
				break;
			case PushConsts.GET_MSG_DATA:
				byte[] payload = intent.getByteArrayExtra(PushConsts.KEY_PAYLOAD);
				if (payload != null) {
					PushManager.getInstance().handlePushMessage(context, new String(payload, StandardCharsets.UTF_8));
				}
				break;
		}
	}
}
