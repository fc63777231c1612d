/*
 * Plays one of five bundled sounds chosen by a type constant and releases the player when playback
 * ends.
 */
package com.valnovio.talrizo.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.valnovio.talrizo.R;

public class SoundUtil extends com.talrizo.core.util.SoundUtil{
	
	public static final int TYPE_BELL_RINGING = 0;
	public static final int TYPE_ALARM_CLOCK = 1;
	public static final int TYPE_WIND_CHIME = 2;
	public static final int TYPE_DING_DING = 3;
	public static final int TYPE_NEW_MESSAGE = 4;
	
	public static void play(Context context, int type){
		// An unknown type leaves resId at 0, so MediaPlayer.create fails and the exception that
		// follows is swallowed; nothing plays.
		int resId = 0;
		switch (type) {
		case TYPE_BELL_RINGING:
			resId = R.raw.bell_ringing;
			break;
		case TYPE_ALARM_CLOCK:
			resId = R.raw.alarm_clock;
			break;
		case TYPE_WIND_CHIME:
			resId = R.raw.wind_chime;
			break;
		case TYPE_DING_DING:
			resId = R.raw.ding_ding;
			break;
		case TYPE_NEW_MESSAGE:
			resId = R.raw.new_message;
			break;
		default:
			break;
		}
		
		try{
			final MediaPlayer mp = MediaPlayer.create(context,  resId);
			mp.start();
			final Runnable mpRelease = new Runnable() {
				@Override
				public void run() {
					try{
						mp.release();
					}
					catch(Exception e) {
					}					
				}
			};
			// Release runs on completion, so each call frees its own player after its sound
			// finishes; any error from release is ignored.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mpRelease.run();
				}
			});		
		}
		catch(Exception e){
			
		}
	}
}
