/*
 * Hosts a picture editor that loads a bitmap from the source path in the launching intent, offers
 * a filter tab and a sticker tab, and saves the composed image as a JPEG at the destination path.
 * onCreate starts a single-thread executor, binds the tabs (which opens the filter fragment), then
 * decodes the source in the background behind a loading dialog. If decoding fails, the source file
 * is copied to the destination and the activity finishes. Filter selections run on the same
 * executor and post their result to the UI thread. onConfirmClicked captures the image root view
 * and returns its saved path as RESULT_OK.
 */
package com.talrizo.picture.filter.handle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.picture.filter.DrawableRes;
import com.talrizo.picture.filter.EventTracker;
import com.talrizo.picture.filter.FilterEngine;
import com.talrizo.picture.filter.IdRes;
import com.talrizo.picture.filter.LayoutRes;
import com.talrizo.picture.filter.ui.StickerPannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureFilterActivity extends FragmentActivity implements FilterListener {

	/**
	 * Its root, preview and pannel fields stay null until onCreate fills them after
	 * setContentView.
	 */
	PreviewViews viewHolder = new PreviewViews(this);
	
	/** preview images */
	Bitmap sourceBitmap;
	Bitmap thumbnailBitmap;

	/**
	 * May be null, so each track call below is guarded.
	 */
	EventTracker tracker = FilterEngine.instance().tracker();
	
	FilterFragment filterFragment = new FilterFragment();
	StickerFragment stickerFragment = new StickerFragment();
	
	/**
	 * Created lazily by the first showLoading call and reused afterwards.
	 */
	Dialog loadingDialog;
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 70dp at density 2.625 gives
	 * 183.75 + 0.5 = 184.25, which becomes 184.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void onTabClicked(View view) {
		if (view.getId() == IdRes.filterTab) {
			// commitAllowingStateLoss lets a tab click go through even after the activity state
			// has been saved, where a plain commit would throw.
			getSupportFragmentManager().beginTransaction().replace(IdRes.content, filterFragment).commitAllowingStateLoss();
			
			if (tracker != null) {
				tracker.track(getApplicationContext(), "picture_filter_clicked");
			}
		} else if (view.getId() == IdRes.stickerTab) {
			getSupportFragmentManager().beginTransaction().replace(IdRes.content, stickerFragment).commitAllowingStateLoss();
			
			if (tracker != null) {
				tracker.track(getApplicationContext(), "picture_stick_clicked");
			}
		}
	}
	
	/**
	 * Creates the parent directories, then copies in 4 KB chunks. Every exception is swallowed, so
	 * callers must check the result themselves, as onCreate does by comparing file lengths.
	 */
	private void copyFile(File sourceFile, File destFile) {
		FileInputStream fis=null;
		FileOutputStream fos=null;
		try {
			File dir = destFile.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			} 
		} catch (Exception e){
		}
		try {
			fis = new FileInputStream(sourceFile);
			fos = new FileOutputStream(destFile);
			byte[] buffer = new byte[4096];
			int read = 0;
			while ((read = fis.read(buffer))!=-1) {
				fos.write(buffer, 0, read);
			}
		} catch (Exception e) {
		}finally{
			try {
				fis.close();
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from the executor. Window features must be
	 * requested before setContentView. The cancelable flags are reapplied on every call, and the
	 * text view is hidden when the text is null or empty.
	 */
	private void showLoading(final String text, final boolean cancelable){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (loadingDialog == null) {
						loadingDialog = new Dialog(PictureFilterActivity.this);
						loadingDialog.getWindow().setBackgroundDrawableResource(DrawableRes.pic_filter_transparent);
						loadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						loadingDialog.setContentView(LayoutRes.pic_filter_loading_view);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setCancelable(false);
					}
					loadingDialog.setCanceledOnTouchOutside(cancelable);
					loadingDialog.setCancelable(cancelable);
					TextView tv = (TextView) loadingDialog.findViewById(IdRes.text);
					tv.setText(text);
					tv.setVisibility( (text==null || text.length()==0)?View.GONE:View.VISIBLE);
					loadingDialog.show();
				} catch (Throwable e) {
				}
			}
		});
	}
	
	/**
	 * Returns false for a null bitmap. Otherwise it replaces any existing file and creates the
	 * missing parent directories. It reports true once compress returns without throwing;
	 * compress's own boolean result is not checked.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, int quality) {
		boolean saved = false;
		FileOutputStream fos = null;
		if (null != bitmap) {
			try {
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs(); 
				}
				file.createNewFile();
				fos = new FileOutputStream(file);
				bitmap.compress(format, quality, fos);
				saved = true;
			} catch (Exception e) {
			} finally {
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return saved;
	}

	/**
	 * Tab 0 is the filter tab and tab 1 the sticker tab. A click marks only that tab as selected
	 * and then dispatches it. The final callOnClick selects the filter tab initially.
	 */
	private void bindTabs() {
		final View[] tabs = new View[] { findViewById(IdRes.filterTab), findViewById(IdRes.stickerTab) };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[index].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int j = 0; j < tabs.length; j++) {
						tabs[j].setSelected(index == j);
					}
					onTabClicked(tabs[index]);
				}
			});
		}

		tabs[0].callOnClick();
	}
	
	/**
	 * Static, so the field is shared by every instance of this activity.
	 */
	static ExecutorService executor;

	private void initExecutor() {
		// Shuts down any earlier executor first, so only one worker thread is live at a time.
		shutdownExecutor();
		executor = Executors.newSingleThreadExecutor();
	}
	
	private void shutdownExecutor() {
		try {
			if(executor!=null && !executor.isShutdown()){
				// shutdownNow interrupts the running task and drops queued ones. Nulling the field
				// makes runInBackground ignore later tasks.
				executor.shutdownNow();
				executor = null;
			}
		} catch (Exception e) {
		}
	}

	public void showBlankLoading() {
		showLoading(null, false);
	}

	@Override
	public void onFilterSelected(final FilterItem item) {
		if (item != null) {
			// This is a reference comparison against the string literal. A matching item shows the
			// untouched source without running a filter.
			if (item.name == "原图") {
				viewHolder.preview.setImageBitmap(sourceBitmap);
			} else {
				showBlankLoading();
				runInBackground(new Runnable() {
					@Override
					public void run() {
						try {
							final Bitmap applied = item.apply(getApplicationContext(), sourceBitmap);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									viewHolder.preview.setImageBitmap(applied);
								}
							});
						} catch (Exception e) {
						}
						// Reached whether or not apply threw, so the loading dialog is always
						// closed.
						dismissLoading();
					}
				});
			}
		}
	}

	protected void runInBackground(Runnable runnable){
		// Reads the static field once into a local, so a concurrent shutdown that nulls it cannot
		// fail between the check and the execute. With no executor, the runnable is dropped
		// silently.
		ExecutorService current = executor;
		if (current!=null) {
			current.execute(runnable);
		}
	}
	
	public void dismissLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				} catch (Throwable e) {
				}
			}
		});
	}

	public void onBackClicked(final View v) {
		super.onBackPressed();
	}
	
	public void onConfirmClicked(final View v) {
		((StickerPannel) findViewById(IdRes.stickerPannel)).clearSelection();
		findViewById(IdRes.stickerPannel).invalidate();

		viewHolder.root.buildDrawingCache();
		// The root contains both the preview and the sticker panel, so the capture combines the
		// picture and its stickers.
		Bitmap combined = viewHolder.root.getDrawingCache();
		
		String picFile = getIntent().getStringExtra("KEY_BITMAP_DEST_PATH");
		// If the save fails, no result is set, and finish still returns the default cancelled
		// result.
		boolean saved = saveBitmap(combined, picFile, Bitmap.CompressFormat.JPEG, 100);
		if(saved){
			Intent intent = new Intent();
			intent.putExtra("path", picFile);
			setResult(Activity.RESULT_OK, intent); 
		}
	
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any runInBackground call, which otherwise drops its task.
		initExecutor();
		
		setContentView(LayoutRes.filter_and_stiker);
		viewHolder.root = findViewById(IdRes.imageRoot);
		viewHolder.preview = (ImageView) viewHolder.root.findViewById(IdRes.previewImageView);
		viewHolder.pannel = (StickerPannel) viewHolder.root.findViewById(IdRes.stickerPannel);

		bindTabs();
		
		showBlankLoading();
		runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// A null decode result makes createScaledBitmap throw, so unreadable images
					// also take the fallback path below.
					sourceBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("KEY_BITMAP_SRC_PATH"));
					int width = dp2px(getApplicationContext(), 70);
					// Produces a 70dp square thumbnail using unfiltered scaling.
					thumbnailBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, width, false);
				} catch (Throwable e) {
					// 不做处理，直接返回原图
					String src = getIntent().getStringExtra("KEY_BITMAP_SRC_PATH");
					String dest = getIntent().getStringExtra("KEY_BITMAP_DEST_PATH");
					// Fallback: the source is copied unchanged to the destination and returned as
					// a successful result when the copy completes.
					boolean copied = false;
					if (src != null && dest != null) {
						File srcFile = new File(src);
						File destFile = new File(dest);
						copyFile(srcFile, destFile);
						// The copy counts as done only when the source is a regular file and both
						// files have the same length.
						copied = srcFile.isFile() && destFile.length() == srcFile.length();
					}
					if (copied) {
						Intent intent = new Intent();
						intent.putExtra("path", dest);
						setResult(Activity.RESULT_OK, intent); 
					}
					dismissLoading();
					// Finishing from the worker thread returns whatever result was set, or the
					// default if the copy failed.
					finish();
					return;
				}
				
				// The dialog is dismissed before the preview is posted. Both go through
				// runOnUiThread from this thread, so they run in that order.
				dismissLoading();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						viewHolder.preview.setImageBitmap(sourceBitmap);
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any filter or decode task still running for this activity.
		shutdownExecutor();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// Hides the soft keyboard on every resume. Any failure is ignored.
			InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow ( findViewById (android.R.id.content).getWindowToken(), 0 );
		} catch (Exception e) {
		}
	}

}
