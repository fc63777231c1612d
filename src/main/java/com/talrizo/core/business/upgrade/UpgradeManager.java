/*
 * Downloads an upgrade package over HTTP on a background thread and drives an Android dialog
 * around it. showUpgrade builds the dialog, and its upgrade button either opens the URL in a
 * browser or registers a listener, sets the URL and calls startUpgrade. startUpgrade spawns a
 * thread running upgradeImpl, which writes the body to a ".cache" file under external storage,
 * reports progress and renames the file when done. Weakly held listeners receive the start,
 * progress and finish notifications. isUpgrading blocks a second concurrent download, and
 * isCanceled, set by cancelUpgrade from the confirmation dialog, stops the copy loop.
 */
package com.talrizo.core.business.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrizo.core.R;
import com.talrizo.core.app.App;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.business.AbstractManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UpgradeManager extends AbstractManager {

	private static final UpgradeManager instance = new UpgradeManager();

	/**
	 * Held weakly, so the manager alone does not keep a listener reachable. Cleared references are
	 * pruned only in addUpgradeLisenter and are skipped when notifying.
	 */
	private List<WeakReference<IUpgradeLisener>> upgradeLisenters = new ArrayList<WeakReference<IUpgradeLisener>>();

	/**
	 * Written by cancelUpgrade and read by the download thread between buffers, so a cancel takes
	 * effect only after the current read returns.
	 */
	private boolean isCanceled = false;

	/**
	 * The back-key handler in showUpgrade reads this to decide whether to ask for confirmation.
	 */
	private boolean isUpgrading = false;

	private String urlString;

	public static UpgradeManager getInstance() {
		return instance;
	}

	UpgradeManager() {
		
	}

	@Override
	protected boolean hasInited() {
		// Always reports not initialised; initImpl has nothing to set up.
		return false;
	}

	@Override
	protected void initImpl(Context context) {
	}

	public synchronized void setUrl(String url) {
		this.urlString = url;
	}

	public synchronized void addUpgradeLisenter(IUpgradeLisener lisener) {
		// Walks backwards so removing a cleared entry at i does not shift entries not yet visited.
		// The same listener instance is never added twice.
		for (int i = upgradeLisenters.size() - 1; i >= 0; i--) {
			WeakReference<IUpgradeLisener> lisenerRef = upgradeLisenters.get(i);
			IUpgradeLisener existListener = lisenerRef.get();
			if (existListener == null) {
				upgradeLisenters.remove(i);
			} else if (existListener == lisener) {
				return;
			}
		}
		upgradeLisenters.add(new WeakReference<UpgradeManager.IUpgradeLisener>(lisener));
	}

	private void notifyStart() {
		List<WeakReference<IUpgradeLisener>> upgradeLisenters;
		synchronized (this) {
			upgradeLisenters = this.upgradeLisenters;
			isUpgrading = true;
		}
		for (WeakReference<IUpgradeLisener> lisenerWeakReference : upgradeLisenters) {
			IUpgradeLisener lisener = lisenerWeakReference.get();
			if (lisener != null)
				lisener.onUpgradeStart();
		}
	}

	private void notifyFinish(boolean success, File file) {
		List<WeakReference<IUpgradeLisener>> upgradeLisenters;
		synchronized (this) {
			upgradeLisenters = this.upgradeLisenters;
		}
		for (WeakReference<IUpgradeLisener> lisenerWeakReference : upgradeLisenters) {
			IUpgradeLisener lisener = lisenerWeakReference.get();
			if (lisener != null)
				lisener.onUpgradeFinished(success, isCanceled, file);
		}
		// Reset after reporting so a later download starts uncancelled.
		isCanceled = false;
	}

	private void notifyUpdate(float percent) {
		List<WeakReference<IUpgradeLisener>> upgradeLisenters;

		synchronized (this) {
			upgradeLisenters = this.upgradeLisenters;
		}

		for (WeakReference<IUpgradeLisener> lisenerWeakReference : upgradeLisenters) {
			IUpgradeLisener lisener = lisenerWeakReference.get();
			if (lisener != null)
				lisener.onUpgradePrgressUpdate(percent);
		}

	}

	/**
	 * Does nothing while a download runs or before setUrl. Otherwise it marks the manager busy and
	 * returns at once while the thread works.
	 */
	public synchronized void startUpgrade() {
		if (isUpgrading)
			return;
		if (this.urlString == null)
			return;

		isUpgrading = true;
		isCanceled = false;

		this.upgrade(this.urlString);
	}

	public synchronized void cancelUpgrade() {
		isCanceled = true;
		// Clearing the flag here lets startUpgrade start a new download before the cancelled
		// thread has left its loop.
		isUpgrading = false;
	}

	private void upgrade(final String urlString) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upgradeImpl(urlString);
			}
		}).start();
	}

	private File prepareUpgradeFile(String urlString) {
		String fileName;
		try {
			fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
		} catch (Exception ex) {
			fileName = UUID.randomUUID().toString() + ".apk";
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/talrizo/upgrade", fileName);
		// Removes an earlier finished file of the same name. The download itself goes to name plus
		// ".cache", such as "app.apk.cache".
		if (file.exists())
			file.delete();
		File folder = file.getParentFile();
		if (!folder.exists())
			folder.mkdirs();

		fileName = fileName + ".cache";

		file = new File(folder, fileName);

		return file;

	}

	private void upgradeImpl(String urlString) {
		notifyStart();
		HttpURLConnection urlConnection = null;

		try {
			File cacheFile = this.prepareUpgradeFile(urlString);

			URL url = new URL(urlString);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				FileOutputStream fos = new FileOutputStream(cacheFile, false);

				InputStream is = urlConnection.getInputStream();

				// Progress is bytes so far over this length, so 4096 of 8192 bytes reports 0.5.
				// The length is -1 when the server sends none, which makes the values negative.
				int totolLength = urlConnection.getContentLength();

				float currentLength = 0;

				byte[] buffer = new byte[8192];

				int n;
				boolean isCanceled = false;
				// The read happens before the cancel check, so one buffer may be read and dropped
				// after cancelling. The local copy records whether the loop ended by cancel.
				while ((n = is.read(buffer)) != -1 && !(isCanceled = this.isCanceled)) {
					fos.write(buffer, 0, n);
					currentLength += n;
					notifyUpdate(currentLength / totolLength);
				}

				fos.flush();
				try {
					fos.close();
				} catch (Exception ex) {
				}

				// A cancelled download leaves the partial .cache file behind and sends no finish
				// notification.
				if (!isCanceled) {
					// replace strips every ".cache" occurrence, turning "app.apk.cache" into
					// "app.apk".
					File resuleFile = new File(cacheFile.getParentFile(), cacheFile.getName().replace(".cache", ""));
					cacheFile.renameTo(resuleFile);

					notifyFinish(true, resuleFile);
				}
			} else if (!this.isCanceled) {
				notifyFinish(false, null);
			}
		} catch (Exception ex) {
			if (!this.isCanceled) {
				notifyFinish(false, null);
			}
		} finally {
			// Runs on every exit path, so a later startUpgrade is accepted.
			synchronized (this) {
				isUpgrading = false;
			}
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * force hides the ignore button and makes the back key ask before exiting. downloadInner
	 * chooses between an in-app download and opening the URL in a browser.
	 */
	public void showUpgrade(final Context context, final String urlString, final boolean force, String tip, boolean downloadInner) {


		final Dialog dialog = new Dialog(context);
		dialog.setTitle("更新提示");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is consumed only on key down while forced or downloading. Otherwise false
				// is returned, and since the dialog is not cancelable, back does not close it.
				boolean shouldShowConfirm = keyCode == KeyEvent.KEYCODE_BACK && (force || isUpgrading) && event.getAction() == KeyEvent.ACTION_DOWN;
				if (shouldShowConfirm) {
					showCancelConfirmDialog(context, (Dialog) dialog, force);
				}
				return shouldShowConfirm;
			}
		});

		dialog.setContentView(R.layout.upgrade_dialog_default);
		TextView tipTextView = (TextView) dialog.findViewById(R.id.text);
		final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.progressBar);
		final View buttonContainer = dialog.findViewById(R.id.buttonContainer);

		tipTextView.setText(tip);

		Button btnUpgrade = (Button) dialog.findViewById(R.id.upgrade);
		Button btnIgnore = (Button) dialog.findViewById(R.id.ignore);

		if (force) {
			btnIgnore.setVisibility(View.GONE);
		}

		if (downloadInner) {
			btnUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UpgradeManager.this.setUrl(urlString);
					IUpgradeLisener lisener = new IUpgradeLisener() {
						@Override
						public void onUpgradeStart() {
							// Callbacks arrive on the download thread, so view changes are posted
							// to the app's handler.
							App.currentApp().getHandler().post(new Runnable() {
								@Override
								public void run() {
									pb.setVisibility(View.VISIBLE);
									pb.setMax(100);
									buttonContainer.setVisibility(View.GONE);
								}
							});
						}

						@Override
						public void onUpgradeFinished(final boolean success, boolean isCanceled, final File file) {
							if (!isCanceled) {
								App.currentApp().getHandler().post(new Runnable() {
									@Override
									public void run() {
										if (success) {
											AppHelper.startLaunchInstall(context.getApplicationContext(), file);
											// After a forced upgrade the dialog stays open with
											// its buttons shown again, and the ignore button
											// remains hidden.
											if (force) {
												pb.setVisibility(View.GONE);
												buttonContainer.setVisibility(View.VISIBLE);
											} else { 
												dialog.dismiss();
											}
										} else {
											Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
											pb.setVisibility(View.GONE);
											buttonContainer.setVisibility(View.VISIBLE);
										}
									}
								});
							}
						}

						@Override
						public void onUpgradePrgressUpdate(final float percent) {
							App.currentApp().getHandler().post(new Runnable() {
								@Override
								public void run() {
									pb.setProgress((int) (100f * percent));
								}
							});
						}
					};
					// The tag keeps a strong reference from the button to the listener, which the
					// manager holds only weakly.
					v.setTag(lisener);
					UpgradeManager.this.addUpgradeLisenter(lisener);
					UpgradeManager.this.startUpgrade();
				}
			});
		} else {
			btnUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.startUrlInBrowser(context, urlString);
				}
			});
		}
		btnIgnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	};

	private void showCancelConfirmDialog(final Context context, final Dialog upgradeDialog, final boolean forceUpgrade) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("继续更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// When forced, the positive choice cancels and exits the app; otherwise it cancels and
		// closes the upgrade dialog. The negative button only closes this confirmation.
		builder.setPositiveButton(forceUpgrade ? "退出" : "取消更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (forceUpgrade) {
					UpgradeManager.this.cancelUpgrade();
					App.currentApp().exitApp();
				} else {
					UpgradeManager.this.cancelUpgrade();
					upgradeDialog.dismiss();
				}
			}
		});
		builder.setMessage("确认取消更新？");
		builder.create().show();
	}

	public interface IUpgradeLisener {
		public void onUpgradeStart();

		public void onUpgradeFinished(boolean success, boolean isCanceled, File file);

		public void onUpgradePrgressUpdate(float percent);
	}
}
