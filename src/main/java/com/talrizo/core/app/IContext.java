/*
 * Abstracts a host screen so shared code can get contexts, run work on the UI or an async thread
 * and start activities, and shares the request codes, result keys and result code used with those
 * launches.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface IContext {

  public IContext getIContext();
  public Context getApplicationContext();
  public Context getContext();
  
  public Activity getActivity();
  public void runOnAsyncThread(Runnable runnable);
  public void runOnUiThread(Runnable runnable);
  public void startActivityForResult(Intent it, int requestCode);
  public void startActivity(Intent it);

  /**
   * Every request code here is distinct and fits in 16 bits, so one onActivityResult can switch on
   * them and androidx fragment hosts accept them.
   */
  public static final int REQUEST_CODE_LOGIN = 0x0005;
  public static final int REQUEST_CODE_PICK_POI = 0x000B;
  public static final int REQUEST_CODE_SEARCH_POI = 0x000C;
  public static final int REQUEST_CODE_PICK_USER = 0x000D;
  public static final int REQUEST_CODE_PICK_FEED_TAG = 0x000E;
  public static final int REQUEST_CODE_PERMISSION_CHECK =0x0047;
  public static final int REQUEST_CODE_LOGIN_FOR_EDIT_FEED = 0x0065;
  public static final int REQUEST_CODE_LOGIN_FOR_FEED_ADD_FOLLOWS = 0x0066;

  public static final int REQUEST_CODE_CAMERA_CAPTURE = 0x765D;
  public static final int REQUEST_CODE_PICK_ALBUM = 0x765E;
  public static final int REQUEST_CODE_CROP_IMAGE = 0x765F;
  
  public static final String RESULT_KEY_POI = "poi";
  public static final String RESULT_KEY_USER_ID = "userId";
  public static final String RESULT_KEY_FEED_TAG_ID = "feedTagId";
  
  public static final int RESULT_CODE_VIDEO_PLAY_FINISH = 601;

}
