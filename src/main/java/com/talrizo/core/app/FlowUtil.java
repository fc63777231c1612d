/*
 * Static helpers that start other apps' activities through intents (installer, browser, camera,
 * image picker, crop, app store, SMS composer, video player) and reset app data on logout. Most
 * launchers catch and drop any exception, so a missing handler app gives no screen and no result.
 * logoutNotRoboot runs clearResource, which deletes stored files through deleteAllFiles and clears
 * six managers, then stores a placeholder user and posts a logout notification.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;

import com.talrizo.core.R;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfosManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.module.video.VideoPlayerActivity;
import com.talrizo.core.network.action.UrlCacheManager;
import com.talrizo.core.ui.imageview.ImageManager;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.FileUtil2;
import com.talrizo.core.util.ViewUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class FlowUtil {

	//递归删除资源文件，跳过.so文件
	public static void deleteAllFiles(File currentFile) {
		if (currentFile != null) {
			if (currentFile.isDirectory()) {
				File[] files = currentFile.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if (filename != null && filename.endsWith(".so")) {
							return false;
						}
						return true;
					}
				});
				if (files != null) {
					for (File file : files) { 
						deleteAllFiles(file);
					}
				}
			} else {
				try {
					// File.delete signals failure by returning false, which is ignored; the catch
					// covers only thrown exceptions.
					currentFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletion errors are swallowed, so the six manager clear calls below still run after a failed
	 * sweep.
	 */
	public static void clearResource(final Context appContext) {
		try {
			if (appContext.getCacheDir() != null) {
				// The cache directory's parent is normally the app's private data directory, so
				// this sweeps everything there except .so entries.
				deleteAllFiles(appContext.getCacheDir().getParentFile());
			}
			if (appContext.getExternalCacheDir() != null) {
				deleteAllFiles(appContext.getExternalCacheDir().getParentFile());
			}
			deleteAllFiles(FileUtil2.getFileDir(appContext));
		} catch (Exception e) {
		}
		ContextManager.getInstance().clear();
		ProgramManager.getInstance().clear();
		InfosManager.getInstance().clear();
		FeedManager.getInstance().clear();
		MessageManager.getInstance().clear();
		GroupManager.getInstance().clear();

	}

	/**
	 * The placeholder user is set and stored only after clearResource has cleared ContextManager,
	 * and the logout notification, with a null payload, goes out last.
	 */
	public static void logoutNotRoboot(final Context appContext) {
		clearResource(appContext);

		ContextManager.getInstance().setFakeUser();
		ContextManager.getInstance().store(appContext);
		NotificationCenter.getInstance().notify("NOTIFICATION_LOGOUT", null);
	}



	public static final void startLaunchInstall(final Context appContext, File appFile) {
		Uri uri = android.os.Build.VERSION.SDK_INT < 24 ? Uri.fromFile(appFile) : com.talrizo.core.util.FileUtil.getFileUri(appContext, appFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-Activity context start the installer, and the read grant lets it
		// open the content Uri; there is no catch, so launch failures reach the caller.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		appContext.startActivity(installIntent);

	}

	public static final void startUrlInBrowser(Context context,String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns after a toast when external storage is not mounted. With EXTRA_OUTPUT the photo is
	 * read from outputFileUri, not from the result intent.
	 */
	public static void startCameraCapture(Activity activity,int requestCode, boolean isOpenFrontCamera, Uri outputFileUri){
		if(!DeviceNetworkUtils.isExternalStorageMounted()){
			ViewUtil.showToast(activity, R.string.sdcard_not_exist);
			return;
		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			if(isOpenFrontCamera){
				intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
			}
			activity.startActivityForResult(intent, requestCode);
		} catch(Exception e) {
		}
	}

	/**
	 * Same intent as the Activity overload; the result goes to this fragment's onActivityResult.
	 */
	public static void startCameraCapture(Fragment fragment, int requestCode, boolean isOpenFrontCamera, Uri outputFileUri){
		if(!DeviceNetworkUtils.isExternalStorageMounted()){
			ViewUtil.showToast(fragment.getActivity(), R.string.sdcard_not_exist);
			return;
		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			if(isOpenFrontCamera){
				intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
			}
			fragment.startActivityForResult(intent, requestCode);
		} catch(Exception e) {
		}
	}

	/**
	 * Unlike the camera and crop helpers, no storage check is made.
	 */
	public static void startPickAlbum(Activity activity, int requestCode){
		try {
			Uri uri = Uri.parse("content://media/internal/images/media");
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(uri, "image/*");
			activity.startActivityForResult(intent, requestCode);
		} catch(Exception e) {
		}
	}
	
	public static void startPickAlbum(Fragment fragment, int requestCode){
		try {
			Uri uri = Uri.parse("content://media/internal/images/media");
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(uri, "image/*");
			fragment.startActivityForResult(intent, requestCode);
		} catch(Exception e) {
		}
	}

	/**
	 * For example aspect 1:1 with output 300 and 300 asks for a square 300 by 300 crop written to
	 * outputFileUri; without a handler for this action, the exception is swallowed and no result
	 * arrives.
	 */
	public static void startCropPhoto(Activity activity, int requestCode, Uri inputFileUri, Uri outputFileUri, int aspectX, int aspectY, int outputX, int outputY){
		if(!DeviceNetworkUtils.isExternalStorageMounted()){
			ViewUtil.showToast(activity, R.string.sdcard_not_exist);
			return;
		}
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(inputFileUri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			activity.startActivityForResult(intent, requestCode);
		}catch(Exception e){
		}
	}  

	public static void startCropPhoto(Fragment fragment, int requestCode, Uri inputFileUri, Uri outputFileUri, int aspectX, int aspectY, int outputX, int outputY){
		if(!DeviceNetworkUtils.isExternalStorageMounted()){
			ViewUtil.showToast(fragment.getActivity(), R.string.sdcard_not_exist);
			return;
		}
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(inputFileUri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			fragment.startActivityForResult(intent, requestCode);
		}catch(Exception e){
		}
	}  


	public static void startPlayVideo(Context context,String videoUrl){
		Intent it = new Intent(context, VideoPlayerActivity.class);
		it.putExtra("KEY_S_URL", videoUrl);
		context.startActivity(it);
	}

	public static boolean marketExist(final Context appContext) {
		try {
			Uri uri = Uri.parse("market://details?id="+appContext.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> infoList = appContext.getPackageManager().queryIntentActivities(intent, 1);
			if(infoList!=null && infoList.size()>0){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
		}

		return false;
	}

	public static void viewAppInAppStore(final Context appContext) {
		try {
			Uri uri = Uri.parse("market://details?id="+appContext.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public static void clearMomemry(final Context appContext) {
		UrlCacheManager.getInstance().cleanupMemory();
		ImageManager.getInstance().clear();
	}


	/**
	 * PermissionUtil decides when the Runnable runs; the intent opens a composer addressed to
	 * phoneNum with message prefilled, without sending it.
	 */
	public static void sendSms(final ControllerHost context, final String phoneNum, final String message) {

		PermissionUtil.checkPermissionSendSMS(context, new Runnable() {
			@Override
			public void run() {
				Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNum));  
				it.putExtra("sms_body", message);  
				context.startActivity(it);
			}
		}, null);


	}

	/**
	 * Call right after startActivity or finish, since this affects only the transition just
	 * requested.
	 */
	public static final void setNextActivityAnimationFadeIn(Activity from){
		from.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
