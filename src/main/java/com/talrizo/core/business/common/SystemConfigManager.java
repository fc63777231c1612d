/*
 * Keeps the app's server-delivered system configuration and turns the entries of its string map
 * into typed settings: URLs, feature flags, limits, version tags and ids. The bean is read from a
 * local file by initImpl, or by refreshAdvConfig when none is in memory. requestUpdateSystemConfig
 * replaces it after a successful fetch, saves it under the same file key and posts an update
 * notification. Nearly every getter reads one key from the single shared config field and falls
 * back to a built-in default when the config is null, the entry is blank or parsing throws. Until
 * a config has been loaded or fetched, callers therefore see only those defaults.
 */
package com.talrizo.core.business.common;

import android.content.Context;

import com.talrizo.core.R;
import com.talrizo.core.bean.CdnBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.SystemConfigBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.VersionBean;
import com.talrizo.core.bean.data.HackDevices;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.config.ServerManager;
import com.talrizo.core.info.config.SystemConfigAction;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemConfigManager extends InitOnceBusiness {

	/**
	 * Eagerly created shared instance; getInstance hands out this object, and all its callers
	 * share the one config field below.
	 */
	private static final SystemConfigManager instance = new SystemConfigManager();
	
	/**
	 * Whole config bean: a successful fetch replaces it, and no getter here changes it. Stays null
	 * when no stored file could be loaded and no fetch has succeeded yet.
	 */
	private SystemConfigBean config;
	
	/**
	 * Set only by initImpl, and set before the load, so it becomes true even when the load yields
	 * nothing.
	 */
	private boolean initialized;
	
	private final Map<String, HackDevices> hackDevicesByBrand = new ConcurrentHashMap<>();

	public SystemConfigManager() {
	}

	public static final SystemConfigManager getInstance() {
		return instance;
	}

	@Override
	protected boolean isInitialized() {
		// Needs both conditions, so a first run with no stored config still counts as not
		// initialized even after initImpl has run.
		return initialized && config != null;
	}

	@Override
	protected void initImpl(Context context) {
		initialized = true;
		// Reads the file that store() writes, so the settings from the last successful fetch
		// survive a restart; the result is null when nothing was stored.
		config = FileUtil.loadObject(context, "KEY_FILE_SYSTEM_CONFIG", SystemConfigBean.class);
	}

	/**
	 * Fetches a fresh config with the user's id and token. On success the result is adopted, saved
	 * and announced; in every case the caller's callback then gets the raw request, response and
	 * bean.
	 */
	public void requestUpdateSystemConfig(final Context context,
			String userId, String token,
			final ActionTask.ResultCallback<SystemConfigBean> callback) {
		ActionTask.execute(new SystemConfigAction(context, userId, token),
				SystemConfigBean.class,
				new ActionTask.ResultCallback<SystemConfigBean>() {

					@Override
					public void actionFinished(ActionRequest request,
							ActionResponse response, SystemConfigBean resp) {
						if (ResponseBean.isSuccess(resp)) {
							// store result
							config = resp;
							store(context);
							// Sent after the field and the file are updated, so listeners that
							// call the getters in response already see the new values.
							NotificationCenter.getInstance().notify(
									"NOTIFICATION_SYSTEM_CONFIG_UPDATE", null);
						}
						// Also runs on failure, so callers must check the bean themselves; resp
						// may be an unsuccessful bean here.
						if (callback != null) {
							callback.actionFinished(request, response, resp);
						}
					}
				});
	}
	
	public SystemConfigBean getSystemConfigBean() {
		return config;
	}

	/**
	 * Picks the image host in three steps: a non-blank "imgHost" entry, then the current server's
	 * image host, then a fixed default. Whitespace-only values count as missing, and an exception
	 * from either lookup drops straight to the default.
	 */
	public String getImgHost() {
		if (config != null && config.getConfigs() != null) {
			try {
				String v = config.getConfigs().get("imgHost");
				if (v != null && v.trim().length() > 0) {
					return v;
				}
				v = ServerManager.getInstance().getCurrentServer().getImageHost();
				if (v != null && v.trim().length() > 0) {
					return v;
				}
			} catch (Exception e) {
			}
		}
		return "vendor-app.example";
	}
	
	public final String getDkBaseUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("dk");
				if (v != null && v.trim().length() > 0) {
					return "http://" + v;
				}
			} catch (Exception e) {
			}
		}
		return "http://api.vendor-app.example";
	}
	
	public int getMaxValue() {
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Any value that is not a positive integer falls back to 160: "0", "-4", "abc" and a missing
	 * key (parseInt(null) throws) all give 160, while "200" gives 200.
	 */
	public int getFeedWordsCount() {
		if (config != null) {
			try {
				int value = Integer.parseInt(config.getConfigs().get("androidFeedWordsCount"));
				if (value > 0) return value;
			} catch (Exception e) {
			}
		}
		return 160;
	}
	
	/**
	 * True for "1" or "true" in any case. The current user being an admin also makes it true, but
	 * only when a config is loaded; with config null even admins get false.
	 * Boolean.parseBoolean(null) is false, so a missing key gives the admin result. The other ad
	 * flags below follow the same pattern.
	 */
	public boolean isAdBoot() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adBoot");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * Whether shared posters carry the app's QR code: "1" or "true" (case ignored) in the config.
	 */
	public boolean isShareQrcodeEnabled() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("shareQrcode");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public boolean isAdBootTv() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adBootTv");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}

	public boolean isAdPreVideo() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adPreVideo");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}

	public boolean isAdSufVideo() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adSufVideo");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}

	public boolean isAdPauseVideo() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adPauseVideo");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public boolean isAdTrainBanner() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adTrainBanner");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public boolean isAdDisTips() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adDisTips");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}

	public boolean isAdBbsHot() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adBbsHot");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public boolean isAdDisBanner() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adDisBanner");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public boolean isAdDisQa() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adDisQa");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}

	
	public boolean isAdDisMoti() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adDisMoti");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public boolean isAdDisDiet() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adDisDiet");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public boolean isAdFeedRecommend() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adFeedRecommend");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public boolean isAdFeedNearby() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adFeedNearby");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * The same "1"/"true" test as the other ad flags, but with no admin override.
	 */
	public boolean isAdNewBilli() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adNewBilli");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return false;
	}
	public boolean isAdInfoVideoBanner() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("adInfoVideoBanner");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}

	public boolean isAdvCheckPackageInstall() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("advCheckPackageInstall");
				return "1".equals(v) || Boolean.parseBoolean(v) || UserBean.isAdmin(ContextManager.getInstance().getCurrentUser());
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Only the exact string "1" enables this; "true" gives false.
	 */
	public final boolean isShowCamp() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("showCamp");
				return "1".equals(v);
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Negative values are clamped to 0, so "-5" gives 0 and 0 itself can be returned; a missing or
	 * unparsable entry gives 10.
	 */
	public int getPageSize() {
		if (config != null) {
			try {
				return Math.max(0, Integer.parseInt(config.getConfigs().get("pageSize")));
			} catch (Exception e) {
			}
		}
		return 10;
	}

	/** Steps of the run's spoken reports (metres, seconds, kcal): the defaults, then the configured ones. */
	public int getDefaultDistanceInterval() {
		return getInt("runDefaultDistanceInterval", 1500);
	}

	public int getConfigDistanceInterval() {
		return getInt("runDistanceInterval", 1000);
	}

	public int getDefaultTimeInterval() {
		return getInt("runDefaultTimeInterval", 600);
	}

	public int getConfigTimeInterval() {
		return getInt("runTimeInterval", 300);
	}

	public int getDefaultKcalInterval() {
		return getInt("runDefaultKcalInterval", 100);
	}

	public int getConfigKcalInterval() {
		return getInt("runKcalInterval", 50);
	}

	/**
	 * Has no null check on config: with no config the NullPointerException is caught and the
	 * default comes back. Unlike getFeedWordsCount, zero and negative values pass through
	 * unchanged.
	 */
	private int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(config.getConfigs().get(key));
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	public String getLogisticsUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("logistics");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "http://m.kuaidi100.com/index_all.html";
	}
	
	public final String getHelpUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("help");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "http://api.vendor-app.example/client/faq.html?token=";
	}
	
	/**
	 * The try wraps the server lookup too: a non-blank "pointsConsume1" entry wins, then the
	 * current server's base plus the page path. If the lookup throws, a fixed host is used
	 * instead. getPointsHelpUrl and getPointsGetUrl work the same way.
	 */
	public String getPointsConsumeUrl() {
		try{
			if (config != null) {
				String v = config.getConfigs().get("pointsConsume1");
				if (v != null && v.trim().length() > 0) return v;
			}
			return ServerManager.getInstance().getCurrentServer().getBase() + "/point/index.html?token=";
		} catch (Exception e) {
			return "http://api.vendor-app.example/point/index.html?token=";
		}
	}
	
	public String getPointsHelpUrl() {
		try{
			if (config != null) {
				String v = config.getConfigs().get("pointsHelp1");
				if (v != null && v.trim().length() > 0) return v;
			}
			return ServerManager.getInstance().getCurrentServer().getBase() + "/point/get-point.html?token=";
		} catch (Exception e) {
			return "http://api.vendor-app.example/point/get-point.html?token=";
		}
	}
	
	/**
	 * Same accepted values as the other flags ("1" or "true" in any case), written out by hand.
	 */
	public boolean isMallOn() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("mallOn");
				if (v != null) {
					return v.equalsIgnoreCase("true") || v.equals("1");
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	
	public String getPointsGetUrl() {
		try{
			if (config != null) {
				String v = config.getConfigs().get("pointsGet1");
				if (v != null && v.trim().length() > 0) return v;
			}
			return ServerManager.getInstance().getCurrentServer().getBase() + "/point/rule.html?token=";
		} catch (Exception e) {
			return "http://api.vendor-app.example/point/rule.html?token=";
		}
	}
	
	public String getUserProtocolUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("userProtocol");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "http://www.vendor-app.example/agreement/secret.html";
	}
	
	public String getUserTermsUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("userTerms");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "http://www.vendor-app.example/terms/user.html";
	}
	
	/**
	 * Built from the current server with no try, so a failure in ServerManager reaches the caller.
	 */
	public String getRankUrl() {
		return ServerManager.getInstance().getCurrentServer().getBase() + "/client/rank.html";
	}
	
	public String getUserAgreementUrl() {
		return "http://api.vendor-app.example/client/agreement.html";
	}
	
	public String getLogoUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("logoUrl");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "http://img.vendor-app.example/logo.jpg@320";
	}

	public long getMallCSIMGroupId() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("mallCSIMGroupId");
				if (v != null && v.trim().length() > 0) return Long.parseLong(v);
			} catch (Exception e) {
			}
		}
		return 248493l;
	}

	public String getPlanIcon() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("planIcon");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getCampIcon() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("campIcon");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Base of the web pages (/client/...), the current server's base.
	 */
	public String getH5Url() {
		return ServerManager.getInstance().getCurrentServer().getBase();
	}

	/**
	 * Whether a URL is one of the app's own web pages: on the host of the web pages' base, the
	 * check-in pages or the mall. Only these are given the user's token.
	 */
	public boolean isH5Url(String url) {
		// A URL whose host cannot be extracted gives null and is never treated as an app page.
		// Otherwise its host is compared, ignoring case, with the hosts of the web base, the
		// check-in base and the mall URL. getH5Url and getMallUrl are called uncaught here.
		String host = CommonUtils.getHostAndPort(url);
		return host != null && (host.equalsIgnoreCase(CommonUtils.getHostAndPort(getH5Url())) || host.equalsIgnoreCase(CommonUtils.getHostAndPort(getDkBaseUrl()))
				|| host.equalsIgnoreCase(CommonUtils.getHostAndPort(getMallUrl())));
	}

	/**
	 * The ad switches are read from the system config: one stored earlier is loaded when none is
	 * in memory yet.
	 */
	public void refreshAdvConfig() {
		// Loads only when config is null and leaves the initialized flag untouched, so
		// isInitialized can still be false after a successful load here.
		if (config == null) {
			config = FileUtil.loadObject(AppManager.getInstance().getAppContext(), "KEY_FILE_SYSTEM_CONFIG", SystemConfigBean.class);
		}
	}

	public String getVideoVersionIos() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("videoVersionIos");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * The entry is in seconds and is returned in milliseconds: "3" gives 3000. Zero, negative,
	 * missing or unparsable values, and a null config (its NullPointerException is caught), all
	 * give 6000.
	 */
	public long getAdBootTimeMillis() {
		try {
			String v = config.getConfigs().get("adBootTime");
			long value = Long.parseLong(v);
			if (value > 0) {
				return value * 1000l;
			}
		} catch (Exception e) {
		}
		return 6000l;
	}

	/**
	 * Returns the raw entry with no blank check, so the caller may get null or an empty string;
	 * the other plain version getters below behave the same way.
	 */
	public String getTpVersion() {
		if (config != null) {
			try {
				return config.getConfigs().get("tpVersion");
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getTrVersion() {
		if (config != null) {
			try {
				return config.getConfigs().get("trVersion");
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getStVersion() {
		if (config != null) {
			try {
				return config.getConfigs().get("stVersion");
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getActivityVersion() {
		if (config != null) {
			try {
				return config.getConfigs().get("activityVersion");
			} catch (Exception e) {
			}
		}
		return null;
	}

	public final String getJzyVersion() {
		if (config != null) {
			try {
				return config.getConfigs().get("jzyVersion");
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getProgramVersion() {
		if (config != null) {
			try {
				return config.getConfigs().get("programVersion");
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * Blank or missing entries give 22, and so does a non-numeric value, since parseInt throws and
	 * the exception is caught.
	 */
	public int getWeightScaleCat() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("weightScaleCat");
				if (v != null && v.trim().length() > 0) {
					return Integer.parseInt(v);
				}
			} catch (Exception e) {
			}
		}
		return 22;
	}
	
	/**
	 * Any integer is accepted as is, negatives included; only a missing or unparsable entry gives
	 * 100. getStMax is the same with 500.
	 */
	public int getStItemMax() {
		if (config != null) {
			try {
				return Integer.parseInt(config.getConfigs().get("stItemMax"));
			} catch (Exception e) {
			}
		}
		return 100;
	}
	
	public int getStMax() {
		if (config != null) {
			try {
				return Integer.parseInt(config.getConfigs().get("stMax"));
			} catch (Exception e) {
			}
		}
		return 500;
	}
	
	public String getVideoTrainIcon() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("videoTrainIcon");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getXlyIcon() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("xlyIcon");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getCustomTrainIcon() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("customTrainIcon");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getVipImage() {
		if (config != null) {
			try {
				return config.getConfigs().get("vipImage");
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getInviteActivityButtonName() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("inviteActivityButtonName");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "\u9080\u8bf7\u6709\u793c";
	}

	public ShareObjectBean getInviteShareObject() {
		if (config != null) {
			// Parses the "inviteShareObject" entry as JSON into a ShareObjectBean. Unlike most
			// getters this has no try block, and it returns null when config is null.
			return JsonUtil.fromJsonString(config.getConfigs().get("inviteShareObject"), ShareObjectBean.class);
		}
		return null;
	}

	public String getInviteActivityUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("inviteActivityUrl");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		// The fallback is built outside the try, from the current server's base.
		return ServerManager.getInstance().getCurrentServer().getBase() + "/invite/index.html?token=";
	}
	
	public String getJzyListPageUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("jzyListPageUrl");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "http://api.vendor-app.example/jzy/list.html?token=";
	}

	public String getMovementVersion() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("movementVersion");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return null;
	}


	/**
	 * Returns an empty string instead of null when the entry is missing, so callers can
	 * concatenate it directly. getPosterVersion does the same.
	 */
	public String getPasterVersion() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("pasterVersion");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "";
	}

	public String getPosterVersion() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("posterVersion");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "";
	}

	public final String getDkSquareUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("dk");
				if (v != null && v.trim().length() > 0) return "http://" + v + "/client/dk_square.html";
			} catch (Exception e) {
			}
		}
		return "http://api.vendor-app.example/client/dk_square.html";
	}
	
	public final String getDkStUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("dk");
				if (v != null && v.trim().length() > 0) return "http://" + v + "/client/dk_st.html";
			} catch (Exception e) {
			}
		}
		return "http://api.vendor-app.example/client/dk_st.html";
	}
	
	public String getCampUrl() {
		if (config != null) {
			String v = config.getConfigs().get("campUrl");
			if (v != null && v.trim().length() > 0) return v;
		}
		return "rf://local/newWebPage?url=http://api.vendor-app.example/jzy/collect.html?FTRFStyle=2";
	}
	
	
	public final String getDkUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("dk");
				if (v != null && v.trim().length() > 0) return "http://" + v + "/client/dk.html";
			} catch (Exception e) {
			}
		}
		return "http://api.vendor-app.example/client/dk.html";
	}
	
	public final String getMallShareUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("mallShare");
				if (v != null && v.trim().length() > 0) return "http://" + v;
			} catch (Exception e) {
			}
		}
		return "http://api.vendor-app.example/client/item_share.html";
	}
	
	/**
	 * Production and A2 servers use a fixed mall host. Any other server builds the mall page from
	 * its own base, so test environments stay on their own host.
	 */
	public String getMallUrl() {
		ServerBean server = ServerManager.getInstance().getCurrentServer();
		if (ServerBean.isProduction(server) || ServerBean.isA2(server)) {
			return "http://mall.vendor-mall.example/client/mall.html?client=android&token=";
		}
		return server.getBase() + "/client/mall.html?client=android&token=";
	}
	
	public final boolean isShowShareMemberBtn() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("showShareMemberBtn");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public final String getMovementShareUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("movementShare");
				if (v != null && v.trim().length() > 0) return "http://" + v;
			} catch (Exception e) {
			}
		}
		return "http://api.vendor-app.example/client/movement.html";
	}

	/**
	 * With a config loaded the raw entry is returned even when it is null; the fixed domain is
	 * used only when config itself is null.
	 */
	public String getQiniuDomain() {
		if (config != null) {
			return config.getConfigs().get("qiniuDomain");
		}
		return "http://7xjdx3.com2.z0.glb.qiniucdn.com";
	}

	/**
	 * Writes the current config under the file key that initImpl and refreshAdvConfig read.
	 */
	public void store(Context context) {
		FileUtil.save(context, "KEY_FILE_SYSTEM_CONFIG", config);
	}

	public VersionBean getUpgradeVersion(Context context) {
		if (config != null) {
			// The key name comes from a string resource rather than a literal; its entry holds
			// JSON parsed into a VersionBean.
			String key = context.getResources().getString(R.string.appConfigVersionName);
			return JsonUtil.fromJsonString(config.getConfigs().get(key), VersionBean.class);
		}
		return null;
	}

	public int getRewardChance() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("rewardChance");
				// Clamped to 0..100: "150" gives 100, "-3" gives 0, and a missing or unparsable
				// entry gives 100.
				return Math.max(0, Math.min(100, Integer.parseInt(v)));
			} catch (Exception e) {
			}
		}
		return 100;
	}

	public ServerBean getApiServer() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("apiServer");
				if (v != null && v.trim().length() > 0) {
					// The entry is JSON for a whole ServerBean. A parsed server is always renamed
					// "Production"; a blank entry or one that throws during parsing gives null.
					ServerBean server = JsonUtil.fromJsonString(v, ServerBean.class);
					if (server != null) server.setName("Production");
					return server;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getShareUserUrl() {
		if (config != null) {
			try {
				String v = config.getConfigs().get("shareUserUrl");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return ServerManager.getInstance().getCurrentServer().getBase() + "/client/user.html?id=";
	}
	
	public String getVipExclusiveUrl() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("vipExclusive");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "rf://local/newWebPage?url=http%3A%2F%2Fapi.vendor-app.example%2Fclient%2Fvip_desc.html%3Ftype%3D1&FTRFStyle=1";
	}
	
	public long getVipIMGroupId() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("vipIMGroupId");
				if (v != null && v.trim().length() > 0) return Long.parseLong(v);
			} catch (Exception e) {
			}
		}
		return 249703l;
	}
	
	public String getVipIntroUrl() {
		try{
			if (config != null) {
				String v = config.getConfigs().get("vipIntro1");
				if (v != null && v.trim().length() > 0) return v;
			}
		} catch (Exception e) {
		}
		return "http://api.vendor-app.example/client/privilege.html?token=";
	}
	
	public final boolean isHideIm4Mall() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("hideIm4Mall");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * Defaults to true when the entry is blank or missing; a present value is true only for "1" or
	 * "true", so "0" gives false.
	 */
	public boolean isHideIm4Member() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("hideIm4Member");
				if (v != null && v.trim().length() > 0) return v.equals("1") || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	/**
	 * Defaults to true when the entry is blank or missing; a present entry enables this only if it
	 * is exactly "1".
	 */
	public boolean isBindScaleEnabled() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("bindScale");
				if (v != null && v.trim().length() > 0) return "1".equals(v);
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	public final boolean isShowVipInvite() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("showVipInvite");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * The true default applies only while config is null. With a config loaded and the key
	 * missing, parseBoolean(null) gives false.
	 */
	public final boolean isShowNtesVerify() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("showNTESVerify");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	public final boolean isHideMiLogin() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("hideMiLogin");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public final boolean isHideMiPayment() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("hideMiPayment");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public boolean isHideAfterPayInfo() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("hideAfterPayInfo");
				return "1".equals(v) || Boolean.parseBoolean(v);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public String getCustomerServiceMobile() {
		if (config != null) {
			try{
				String v = config.getConfigs().get("customerServicesMobile");
				if (v != null && v.trim().length() > 0) return v;
			} catch (Exception e) {
			}
		}
		return "021-55501234";
	}
	
	/**
	 * Any integer passes through unchanged; a missing or unparsable entry gives 15.
	 */
	public int getShopServiceExpireDuration() {
		if (config != null) {
			try{
				return Integer.parseInt(config.getConfigs().get("shopServiceExpireDuration"));
			} catch (Exception e) {
			}
		}
		return 15;
	}
	
	/**
	 * Never returns null. Each call builds a new list, and any failure leaves it empty: a missing
	 * entry, bad JSON, a null config, or a null list from the parser, which makes addAll throw.
	 */
	public final List<CdnBean> getCDNs() {
		List<CdnBean> cdns = new ArrayList<CdnBean>();
		try {
			cdns.addAll(JsonUtil.fromJsonStringToList(config.getConfigs().get("cdn"), CdnBean.class));
		} catch (Exception e) {
		}
		return cdns;
	}
	
	public final String getProgramDescUrlWithVideoItems(ProgramBean program) {
		// Reads program.getId() directly, so a null program throws; the server base comes from the
		// current server.
		return ServerManager.getInstance().getCurrentServer().getBase() + "/client/p" + program.getId() + ".html?showDaily=1";
	}

	/**
	 * Finds the first entry whose brand equals the given brand, ignoring case, or appends a new
	 * one. It then adds the model to that entry's model list unless an equal model, ignoring case,
	 * is already there. A null brand throws at the comparison.
	 */
	private void addHackDeviceInBlackList(List<HackDevices> list, String brand, String model) {
		HackDevices devices = null;
		for (HackDevices d: list) {
			if (brand.equalsIgnoreCase(d.getBrand())) {
				devices = d;
				break;
			}
		}
		if (devices == null) {
			devices = new HackDevices();
			devices.setBrand(brand);
			list.add(devices);
		}

		List<String> models = devices.getModelsBlackList();
		if (models == null) {
			models = new ArrayList<String>();
			devices.setModelsWhiteList(models);
		}

		// Duplicate check ignoring case: adding "mi 5" after "MI 5" leaves the list unchanged.
		for (String m: models) if (m != null && m.equalsIgnoreCase(model)) return;
		models.add(model);
	}

	/**
	 * Same find-or-create step as the method above; here the model goes into the list that
	 * getModelsWhiteList returns, or into a new list set on the entry when that is null.
	 */
	private void addHackDeviceInWhiteList(List<HackDevices> list, String brand, String model) {
		HackDevices devices = null;
		for (HackDevices d: list) {
			if (brand.equalsIgnoreCase(d.getBrand())) {
				devices = d;
				break;
			}
		}
		if (devices == null) {
			devices = new HackDevices();
			devices.setBrand(brand);
			list.add(devices);
		}

		List<String> models = devices.getModelsWhiteList();
		if (models == null) {
			models = new ArrayList<String>();
			devices.setModelsWhiteList(models);
		}

		// Null models already in the list are skipped during the check, and the new model is
		// appended at the end.
		for (String m: models) if (m != null && m.equalsIgnoreCase(model)) return;
		models.add(model);
	}
}
