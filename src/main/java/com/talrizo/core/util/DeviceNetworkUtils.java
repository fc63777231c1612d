/*
 * Static helpers that read device and network state from Android system services and return plain
 * values. getCurrentProxy chains the network checks. isWapConnection looks at the active mobile
 * network, and isPreferredApnWap compares it with the preferred APN row from the telephony
 * provider. getWapProxy then picks a host:port by SIM operator code, and parseHostAndPort splits
 * it. The two static fields cache identifiers for the life of the process, so only the first
 * successful lookup touches settings, files or preferences. Many methods swallow exceptions and
 * return null, false or a fixed default instead.
 */
package com.talrizo.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public final class DeviceNetworkUtils {

	/**
	 * Process-wide cache filled by getDeviceId; once set, later calls return it without touching
	 * the file or preferences.
	 */
	private static String deviceId;
	/**
	 * Cached by getAndroidId; a null or blank value is looked up again on the next call.
	 */
	private static String androidId;

	/**
	 * Walks interfaces and addresses in enumeration order and returns the first non-loopback
	 * address whose text has no "::", so compressed IPv6 forms such as fe80::1 are passed over.
	 * Returns null when none qualifies or the interfaces can't be listed.
	 */
	static public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String hostAddress = inetAddress.getHostAddress()
								.toString();
						if (!hostAddress.contains("::")) {
							return hostAddress;
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}

	static public boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * An exception from the settings lookup leaves the cached value as it was, so the method can
	 * return null.
	 */
	static public String getAndroidId(Context context) {
		if (androidId == null || androidId.trim().length() == 0) {
			try {
				androidId = Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
		}
		return androidId;
	}

	/**
	 * Builds an HTTP proxy only when the active network is a WAP mobile APN and Wi-Fi is not
	 * connected; otherwise null, meaning a direct connection. Because isWiFiConnected reports true
	 * when its own query fails, such a failure also yields null.
	 */
	static final public Proxy getCurrentProxy(Context c) {
		if ((DeviceNetworkUtils.isWapConnection(c))
				&& (!DeviceNetworkUtils.isWiFiConnected(c))) {
			// Null when the SIM operator is not one of the listed codes; parseHostAndPort then
			// returns null and no proxy is built.
			String hostAndPort = DeviceNetworkUtils.getWapProxy(c);
			String[] vs = DeviceNetworkUtils.parseHostAndPort(hostAndPort);
			if (vs != null && vs.length == 2) {
				return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(vs[0],
						Integer.parseInt(vs[1])));
			}
		}
		return null;
	}

	/**
	 * Resolves the ID in this order: the cached field, the text stored under the private files
	 * directory, the deviceId entry in SharedPreferences, and finally a new random UUID saved to
	 * preferences. Whichever source wins is cached and written back to the file, so the file is
	 * rewritten on the first call of each process.
	 */
	static public String getDeviceId(Context context) {
		String id0 = deviceId;

		if (TextUtils.isEmpty(id0)) {
			File f = null;
			try {
				f = new File(context.getFilesDir(), "TalriZo/.deviceInfo");
				id0 = new String(FileUtil.load(f), "utf-8");
			} catch (Exception e) {
			}

			// Text made only of zeros, the word null and whitespace counts as missing, e.g. "000"
			// or "null" becomes null and falls through to preferences.
			if(TextUtils.isEmpty(id0) || id0.replace("0", "").replace("null", "").trim().length()==0){
				id0 = null;
			}
			
			if(TextUtils.isEmpty(id0) || id0.replace("0", "").replace("null", "").trim().length()==0){
				SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
				id0 = sp.getString("deviceId", null);
				if(TextUtils.isEmpty(id0)){
					// 首次运行, 找不到,再保存
					id0 = UUID.randomUUID().toString();
					// commit() writes synchronously, so the new UUID is stored before it is
					// returned.
					sp.edit().putString("deviceId", id0).commit();
				}
			}
			deviceId = id0;
			if(f!=null){
				try{
					// 保存;
					f.getParentFile().mkdirs();
					FileUtil.save(f, id0.getBytes("utf-8"));
				}catch(Exception e){
				}
			}
		}
		return id0;
	}

	/**
	 * Returns reqGlEsVersion as the platform packs it: major version in the upper 16 bits, minor
	 * in the lower, e.g. 0x00020000 for 2.0.
	 */
	static final public int getGLVersion(Context context) {
		return ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getDeviceConfigurationInfo().reqGlEsVersion;
	}

	/**
	 * Splits the SIM operator code into its first three characters and the next two, e.g. "12345"
	 * gives {"123", "45"}. A missing SIM, or a four-character code that makes substring throw,
	 * yields null.
	 */
	static final public String[] getMccMnc(Context context) {
		try {
			String simOperator = getSimOperator(context);

			return new String[] { simOperator.substring(0, 3),
					simOperator.substring(3, 5) };
		} catch (Exception e) {
			return null;
		}
	}

	protected static final Uri carriersUri = Uri
			.parse("content://telephony/carriers");
	protected static final Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Reads the _id of the first row from the preferred-APN provider; a null or empty cursor or a
	 * failing query raises and is caught, giving null.
	 */
	static public String getSelectedApnId(Context context) {
		Cursor cursor = null;
		String apnId = null;
		try {
			cursor = context.getContentResolver().query(preferApnUri, null,
					null, null, null);
			cursor.moveToFirst();

			apnId = cursor.getString(cursor.getColumnIndex("_id"));

		} catch (Throwable t) {
			apnId = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return apnId;
	}

	/**
	 * Throws instead of returning null so callers handle a missing or too-short code in the same
	 * catch block as other failures.
	 */
	static private final String getSimOperator(Context context)
			throws Exception {
		String simOperator = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if (simOperator == null || simOperator.length() < 4) {
			throw new Exception("SimNotExist");
		}
		return simOperator;
	}

	static public String getWapProxy(Context context) {
		String wap = null;
		try {
			String simOperator = getSimOperator(context);
			// Maps exact operator codes to fixed host:port strings; any other code returns null,
			// so no proxy is used.
			if ("46000".equals(simOperator) || "46002".equals(simOperator)) {
				wap = "10.0.0.172:80";// 移动wap代理
			} else if ("46001".equals(simOperator)) {
				wap = "10.0.0.172:80";// 联通wap代理10.0.0.172:80
			} else if ("46003".equals(simOperator)) {
				wap = "10.0.0.200:80";// 电信wap代理
			} else {
				wap = null;
			}
		} catch (Exception e) {
			wap = null;
		}
		return wap;
	}

	static public boolean isGpsOpened(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			return locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		// Reached only when the lookup threw, and then GPS is reported as on.
		return true;
	}

	/**
	 * Only checks that an active network exists, not that it is connected.
	 */
	static public boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		try {
			// 获得网络连接服务
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取活动网络连接信息
			if (connManager.getActiveNetworkInfo() != null) {
				isAvailable = true;
			}
		} catch (Exception e) {
		}
		return isAvailable;
	}

	/**
	 * When the active network's extra info names a non-blank APN different from the preferred one,
	 * that name is tested for "WAP" case-insensitively. Otherwise the preferred row counts as WAP
	 * when its proxy column is non-blank. No preferred APN, no matching row or any error gives
	 * false.
	 */
	static private boolean isPreferredApnWap(Context context,
			NetworkInfo netWorkInfo) {
		String apnID = getSelectedApnId(context);
		if (apnID == null)
			return false;
		String selection = "_id=?";
		String[] selectionArgs = { apnID };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(carriersUri, null,
					selection, selectionArgs, null);
			boolean isWap = false;
			// 判断搜索结果中是否有数据，如果有则取出第一条记录，判断此记录中APN设置是否包含wap字符串
			if (cursor.moveToFirst()) {
				String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
				String apnName = cursor.getString(cursor.getColumnIndex("apn"));
				String currentApnName = netWorkInfo.getExtraInfo();
				if (currentApnName != null
						&& !"".equals(currentApnName.trim())
						&& !currentApnName.equalsIgnoreCase(apnName)) {
					isWap = currentApnName.toUpperCase().contains("WAP");
				} else {
					if (proxy == null || "".equals(proxy.trim())) {
						isWap = false;
					} else {
						isWap = true;
					}
				}
			}
			return isWap;
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	static public boolean isSupportMultiTouch(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	/**
	 * True only for an available, connected mobile network that isPreferredApnWap judges to be
	 * WAP; Wi-Fi and other types return false at once.
	 */
	static public boolean isWapConnection(Context context) {
		try {
			// 取得当前活动网络的信息
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = connManager.getActiveNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.isAvailable()
					&& netWorkInfo.isConnected()) {
				if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return isPreferredApnWap(context, netWorkInfo);
				} else {
					return false;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	static public boolean isWiFiConnected(Context context) {
		// 查询出错时按已连接处理
		boolean isConnected = true;
		try {
			// 取得 WIFI 网络的信息
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.isConnected()) {
				return isConnected;
			}
			isConnected = false;
		} catch (Exception e) {
		}
		return isConnected;
	}

	/**
	 * Splits at the first colon. Any non-null input returns a two-element array: "host:80" gives
	 * {"host", "80"}, while no colon or a trailing one, as in "host:", leaves both slots null.
	 */
	static final public String[] parseHostAndPort(String hostAndPort) {

		if (hostAndPort == null) {
			return null;
		}
		String[] vs = new String[2];
		int index = hostAndPort.indexOf(":");

		if (index != -1 && index != hostAndPort.length() - 1) {
			vs[0] = hostAndPort.substring(0, index);
			vs[1] = hostAndPort.substring(index + 1);
		}

		return vs;
	}

}
