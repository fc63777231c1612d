/*
 * Static helpers shared across the app, grouped in four areas. The first builds ShareObjectBean
 * payloads for feeds, programs, tags, movements, topics and shop items, combining bean fields with
 * data cached in the manager singletons and URLs from SystemConfigManager. The second turns plain
 * text plus TextExtra ranges into styled or clickable spans, and the third reads editor spans back
 * into TextExtra records. The fourth edits comma-joined image lists together with their parallel
 * size lists. Other helpers read package signatures, test for installed apps, keep one-shot flags
 * in shared preferences and a persistent cache, and start the TV QR-code polling and status
 * requests. Apart from the email table the class holds no state; shared state lives in the
 * managers it calls.
 */
package com.talrizo.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.base.RequestLooper;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.ResourceBean;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.SinaRecordBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TvQRCodeResponseBean;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.PersistentCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.http.request.qrcode.tvscan.UpdateQrCodeStatusRequest;
import com.talrizo.core.http.request.qrcode.wxlogin.TvQueryTvQrCodeRequest;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.textview.spannable.EditTextForegroundColorSpan;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppUtil {

	/**
	 * Domain-to-login-page pairs used by getEmailLoginUrl; each row must hold exactly two entries,
	 * and the domain is compared whole, so "vip.sina.com" needs its own row rather than matching
	 * "sina.com".
	 */
	public final static String[][] emailLoginSites = new String[][] {
		new String[] { "qq.com", "http://mail.qq.com" },
		new String[] { "163.com", "http://mail.163.com" },
		new String[] { "sina.com", "http://mail.sina.com" },
		new String[] { "126.com", "http://mail.126.com" },
		new String[] { "sohu.com", "http://mail.sohu.com" },
		new String[] { "sina.cn", "http://mail.sina.cn" },
		new String[] { "139.com", "http://mail.139.com" },
		new String[] { "aliyun.com", "http://mail.aliyun.com" },
		new String[] { "outlook.com", "https://login.live.com" },
		new String[] { "gmail.com", "http://www.gmail.com" },
		new String[] { "189.cn", "http://mail.189.cn" },
		new String[] { "21cn.com", "http://mail.21cn.com" },
		new String[] { "yeah.net", "http://www.yeah.net" },
		new String[] { "263.net", "http://www.263.net/" },
		new String[] { "wo.cn", "http://mail.wo.cn" },
		new String[] { "sogou.com", "http://mail.sogou.com" },
		new String[] { "2980.com", "http://www.2980.com" },
		new String[] { "tom.com", "http://web.mail.tom.com" },
		new String[] { "188.com", "http://www.188.com" },
		new String[] { "hotmail.com", "http://www.hotmail.com" },
		new String[] { "vip.sina.com", "http://vip.sina.com" }
	};

	public static void copyToClipboard(Context context, String text) {
		try {
			// Any failure, including a missing clipboard service, is caught and logged, so callers
			// get no signal that the copy did not happen.
			ClipboardManager clipboard = (ClipboardManager) context
			        .getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} catch (Exception e) {
			ViewUtil.printError("copyToClipboard:", e);
		}
	}

	public static final ShareObjectBean createShareObject(Bitmap bitmap, String title, String content) {
		ShareObjectBean shareObject = new ShareObjectBean();
		shareObject.setTitle(title);
		// A null content gets a fixed placeholder text, while the Sina description below falls
		// back to the title for both null and empty content.
		shareObject.setContent(content == null ? "[图片]" : content);
		shareObject.setNeedUploadImage(true);
		if(content == null || content.length() == 0) {
			shareObject.setSinaDesc(title);
		}

		// The bitmap is stored locally under a random UUID name, and the share object carries the
		// server-side name derived from it; needUploadImage marks that the file still has to be
		// uploaded.
		String fileName = UUID.randomUUID().toString() + ".jpg";
		String serverFileName = PhotoUtil.getFixedServerImageName(fileName);
		PhotoUtil.getUrl(serverFileName, "");
		MediaFileUtil.store(AppManager.getInstance().getAppContext(), fileName, bitmap);
		shareObject.setImage(serverFileName);

		return shareObject;
	}
	
	/**
	 * Inverse of encodeUid: dividing by 10 drops the appended digit, XOR with the same mask
	 * removes the mask, and the right shift undoes the shift by 7. For example 105931 / 10 =
	 * 10593, 10593 ^ 0x29e1 = 128, and 128 >> 7 = 1.
	 */
	public static final long decodeUid(long number) {
		return (number / 10 ^ 0x29e1) >> 7;
	}

	/**
	 * The visible text is "@" plus the username in TextExtra.COLOR_AT, and the UserBean rides on
	 * the span so getCommonExtras can later recover the user id.
	 */
	public static void editTextInsertAtUser(EditText editText, UserBean userBean) {
		EditTextForegroundColorSpan.insertSpan(editText,
				EditTextForegroundColorSpan.buildSpannable("@" + userBean.getUsername(), TextExtra.COLOR_AT, userBean));
	}

	public static void editTextInsertEmoji(EditText editText, String emoji) {
		// Inserting at the larger selection index puts the emoji after any selected text instead
		// of replacing it.
		int max = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
		Editable editable = editText.getText();
		editable.insert(max, emoji);
	}

	/**
	 * Shift binds tighter than XOR, so this is (number << 7) ^ mask, then times 10 plus the
	 * original last digit, which decodeUid drops again. Example: 1 << 7 = 128, 128 ^ 0x29e1 =
	 * 10593, 10593 * 10 + 1 = 105931. The round trip holds only while the shift and multiplication
	 * stay inside a long.
	 */
	public static final long encodeUid(long number) {
		return (number << 7 ^ 0x29e1) * 10 + (number % 10);
	}

	public static void fixEditTextSpan(EditText editText) {
		EditTextForegroundColorSpan.fixEditTextSpan(editText);
	}

	/**
	 * Uses the calling app's own package name.
	 */
	public static final List<String> getAppSignsSha1(Context context) {
		return getAppSignsSha1(context, context.getPackageName());
	}

	public static final List<String> getAppSignsSha1(Context context, String pkg) {
		// Each signer certificate becomes one lowercase hex SHA-1 string; the list comes back
		// empty when nothing can be read.
		List<String> sha1s = new ArrayList<String>();
		PackageInfo packageInfo = null;
		try {
			PackageManager pkManager = context.getPackageManager();
			// The first lookup asks for signatures; if it throws, the retry with flags 0 still
			// fetches the PackageInfo but does not request signatures.
			packageInfo = pkManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
		} catch (Throwable e) {
		}
		if(packageInfo == null) {
			try {
				PackageManager pkManager = context.getPackageManager();
				packageInfo = pkManager.getPackageInfo(pkg, 0);
			} catch (Throwable e) {
				try {
					e.printStackTrace();
				} catch (Throwable e2) {
					e2.printStackTrace();
					return sha1s;
				}
			}
		}
		try {
			// If packageInfo or its signatures array is still null here, the resulting exception
			// is caught below and the list is returned empty.
			Signature[] signs = packageInfo.signatures;
			for (Signature sig : signs) {
				byte[] arrayOfByte = sig.toByteArray();
				try {
					byte[] sha1sig = MessageDigest.getInstance("SHA1").digest(arrayOfByte);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < sha1sig.length; i++) {
						// OR-ing with 0x100 forces a three-digit hex string and substring(1, 3)
						// keeps the low two digits, so every byte yields exactly two characters
						// with its leading zero: byte 0x0a gives "10a", then "0a".
						int v = sha1sig[i] & 0xff;
						String s = Integer.toHexString(v | 0x100);
						sb.append(s.substring(1, 3));
					}
					sha1s.add(sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return sha1s;
	}

	/**
	 * Reads back the EditTextForegroundColorSpan marks placed by editTextInsertAtUser or
	 * getTextEditableSpannable as TextExtra records with start offset and length.
	 */
	public static List<TextExtra> getCommonExtras(EditText editText) {
		List<TextExtra> extras = new ArrayList<TextExtra>();

		Editable editable = editText.getText();
		int end = editable.length();
		EditTextForegroundColorSpan[] spans = editable.getSpans(0, end, EditTextForegroundColorSpan.class);
		if (spans != null) {
			for (EditTextForegroundColorSpan span : spans) {
				// A failure on one span drops only that span; the others are still collected.
				try {
					int spanStart = editable.getSpanStart(span);
					int spanEnd = editable.getSpanEnd(span);
					TextExtra extra = new TextExtra();
					extra.setLoc(spanStart);
					extra.setLen(spanEnd - spanStart);
					// A UserBean extra becomes type 1 with the user id and a FeedTagBean extra
					// type 2; any other extra keeps TextExtra's default type and is still added.
					if(span.getExtra() instanceof UserBean) {
						// @user
						extra.setType(1);
						UserBean userBean = (UserBean) span.getExtra();
						extra.setUserId(userBean.getId());
					} else if(span.getExtra() instanceof FeedTagBean) {
						// #tag#
						extra.setType(2);
					}

					extras.add(extra);
				} catch (Exception e) {
				}
			}
		}

		return extras;
	}

	public static final String getDakaLongUrl(Long userId, String uuid, Long feedId) {
		String base = SystemConfigManager.getInstance().getDkUrl();
		// A known feed id takes precedence over the uuid: userId 5 with feedId 9 gives base +
		// "?u=5&i=9", and only a null feedId switches to "&f=" + uuid.
		if(feedId != null) {
			base += "?u=" + userId + "&i=" + feedId;
		} else {
			base += "?u=" + userId + "&f=" + uuid;
		}
		return base;
	}

	public static final String getDakaSquareUrl(long id) {
		String base = SystemConfigManager.getInstance().getDkSquareUrl();
		base += "?id=" + id;
		return base;
	}

	public static final SharedPreferences getDefaultSharedPreference(Context context) {
		// Same preference file that isMaskViewHasShown and setMaskViewShown open directly by name.
		return context.getApplicationContext().getSharedPreferences( "ft_sp_all", Context.MODE_PRIVATE);
	}

	public static final String getEmailLoginUrl(String address) {
		if(CommonUtils.isEmailAddress(address)) {
			String url = address.substring(address.indexOf("@") + 1, address.length());
			for(String[] sites : AppUtil.emailLoginSites) {
				if(sites != null && sites.length == 2 && sites[0] != null && sites[0].equals(url)) {
					return sites[1];
				}
			}
			return "http://" + url;
		}
		// Input that CommonUtils.isEmailAddress rejects gets a fixed web-search URL instead of a
		// mailbox page.
		return "http://www.baidu.com/s?ie=utf-8&wd=%E9%82%AE%E7%AE%B1";
	}

	public static SpannableStringBuilder getFeedContentText(FeedBean feedBean, Callback2<TextExtra> textExtraCallback) {
		// Null feed or null content gives an empty builder rather than null, so callers can set
		// the result on a view directly.
		if(feedBean == null || feedBean.getContent() == null) {
			return new SpannableStringBuilder("");
		}
		// Trimming happens before spanning, so the TextExtra offsets from getExtraObj are applied
		// to the trimmed text.
		String content = feedBean.getContent().trim();
		return getTextSpannable(content, feedBean.getExtraObj(), textExtraCallback);
	}

	/**
	 * The feed's training line from the caches: the program title with the trained video's title,
	 * else the video title; null when neither is cached.
	 */
	public static final String getFeedTrainDesc(FeedBean feedBean) {
		// A programId of 0 means no program, so no cache lookup is made.
		ProgramBean program = feedBean.getProgramId() != 0 ? ProgramManager.getInstance().getCachedProgram(feedBean.getProgramId()) : null;
		// The video is first taken from the program's daily entry; only when that yields nothing
		// is the feed's own videoId looked up.
		VideoBean video = program != null ? VideoManager.getInstance().getCachedVideo(ProgramBean.getDailyVideoId(program, feedBean.getProgramDailyId())) : null;
		if (video == null && feedBean.getVideoId() != 0) {
			video = VideoManager.getInstance().getCachedVideo(feedBean.getVideoId());
		}
		if (program != null) {
			return video != null ? program.getTitle() + " · " + video.getTitle() : program.getTitle();
		}
		return video != null ? video.getTitle() : null;
	}

	public static final ShareObjectBean getFeedShareObject(FeedBean feedBean, UserBean uploaderUser) {
		// A null feed yields the generic invite share object from SystemConfigManager.
		if(feedBean != null) {
			String tag = getFeedShareTag(feedBean);
			return getFeedShareObject(feedBean, uploaderUser, tag);
		}
		return SystemConfigManager.getInstance().getInviteShareObject();
	}

	public static final ShareObjectBean getFeedShareObject(FeedBean feedBean, UserBean uploaderUser, String tag) {
		// A current user must be present here; when the feed belongs to that user, the titles
		// below write the owner as "我".
		boolean isOwner = feedBean.getUserId() == ContextManager.getInstance().getCurrentUser().getId();

		UserBean feedUser = uploaderUser;
		// Fallback chain for the named user: the passed uploader, then the cached user for the
		// feed's userId, then the current user.
		if(feedUser == null) {
			feedUser = UserManager.getInstance().getCachedUser(feedBean.getUserId());
		}
		if(feedUser == null) {
			feedUser = ContextManager.getInstance().getCurrentUser();
		}

		ShareObjectBean shareObject = new ShareObjectBean();
		shareObject.setTag(tag);
		shareObject.setUrl(AppUtil.getDakaLongUrl(feedBean.getUserId(), feedBean.getUuid(), feedBean.getId()));
		// getImageDefault picks the first non-blank image of a comma list; the program and video
		// cases below replace it with a cover photo only when it is blank.
		shareObject.setImage(AppUtil.getImageDefault(feedBean.getImage()));

		// Each feed type builds its own title, reused as the Sina and timeline descriptions, while
		// content is the feed text cut by getFixedShareText, or a fixed slogan when the text is
		// null.
		switch (feedBean.getType()) {
			case 0: // timer
				String timerTitle = (isOwner ? "我" : feedUser.getUsername()) + "在「健身星球」完成了「" + feedBean.getTimerTitle() + "」训练";
				String timerDesc = getFixedShareText(feedBean.getContent() == null ? "加入健身星球，遇到最好版本的自己" : feedBean.getContent());
				shareObject.setTitle(timerTitle);
				shareObject.setContent(timerDesc);
				shareObject.setSinaDesc(timerTitle);
				shareObject.setWeixinTimelineDesc(timerTitle);
				break;
			case 1: // program
				ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(feedBean.getProgramId());
				// programBean may be null here; a missing program or daily entry falls back to the
				// generic "completed a training" title below.
				ProgramDailyBean programDailyBean = ProgramBean.getDailyBean(programBean, feedBean.getProgramDailyId());
				VideoBean videoBean = null;
				if(programDailyBean != null) {
					videoBean = VideoManager.getInstance().getCachedVideo(programDailyBean.getVideoId());
				}
				String programVideoTitle;

				if(programBean == null || programDailyBean == null) {
					programVideoTitle = (isOwner ? "我" : feedUser.getUsername()) + "在「健身星球」完成了一次训练";
				} else {
					// The play-count part is left out when the count is null and clamped to at
					// least 1 otherwise; without a cached video the session is named by
					// getDailyIndex + 1, so index 0 reads as session 1.
					programVideoTitle = (isOwner ? "我" : feedUser.getUsername()) + "在「健身星球」完成了" +
							(feedBean.getProgramDailyPlayCount() ==  null ? "" : "第" + Math.max(1, feedBean.getProgramDailyPlayCount()) + "次") +
							"「" + programBean.getTitle() + "」" +
							(videoBean != null ? "「" + videoBean.getTitle() + "」" : "第" + (ProgramBean.getDailyIndex(programBean, programDailyBean.getId()) + 1) + "节");
				}

				String desc = getFixedShareText(feedBean.getContent() == null ? "加入健身星球，遇到最好版本的自己" : feedBean.getContent());

				shareObject.setTitle(programVideoTitle);
				shareObject.setContent(desc);
				shareObject.setSinaDesc(programVideoTitle);
				shareObject.setWeixinTimelineDesc(programVideoTitle);
				// A blank feed image is replaced by the video photo first, then by the program
				// photo.
				if(shareObject.getImage() == null || shareObject.getImage().trim().length() == 0) {
					if (videoBean != null) {
						shareObject.setImage(videoBean.getPhoto());
					} else if (programBean != null){
						shareObject.setImage(programBean.getPhoto());
					}
				}
				break;
			case 2: // single video
				VideoBean bean = VideoManager.getInstance().getCachedVideo(feedBean.getVideoId());

				String videoTitle;

				if(bean != null) {
					// Unlike the program case, the video play count is printed as given, without
					// clamping.
					videoTitle = (isOwner ? "我" : feedUser.getUsername()) + "在「健身星球」完成了" +
							(feedBean.getVideoPlayCount() ==  null ? "" : "第" + feedBean.getVideoPlayCount() + "次") +
							"「" + bean.getTitle() + "」";
				} else {
					videoTitle = (isOwner ? "我" : feedUser.getUsername()) + "在「健身星球」完成了一次训练";
				}

				String videoDesc = getFixedShareText(feedBean.getContent() == null ? "加入健身星球，遇到最好版本的自己" : feedBean.getContent());

				shareObject.setTitle(videoTitle);
				shareObject.setContent(videoDesc);
				shareObject.setSinaDesc(videoTitle);
				shareObject.setWeixinTimelineDesc(videoTitle);
				if(shareObject.getImage() == null || shareObject.getImage().trim().length() == 0) {
					if(bean != null) {
						shareObject.setImage(bean.getPhoto());
					}
				}
				break;
			case 3: // custom training
				String customVideoTitle = (isOwner ? "我" : feedUser.getUsername()) + "在「健身星球」完成了" +
						"「" + feedBean.getTrainingType() + "」" + "「" + feedBean.getTrainingVolume() + "」训练";
				String customVideoDesc = getFixedShareText(feedBean.getContent() == null ? "加入健身星球，遇到最好版本的自己" : feedBean.getContent());
				shareObject.setTitle(customVideoTitle);
				shareObject.setContent(customVideoDesc);
				shareObject.setSinaDesc(customVideoTitle);
				shareObject.setWeixinTimelineDesc(customVideoTitle);
				break;
			case 4: // life post
				String commentTitle = (isOwner ? "我" : feedUser.getUsername()) + "刚刚在健身星球分享了自己的动态，快来看看吧";
				String commentDesc = getFixedShareText(feedBean.getContent() == null ? "加入健身星球，遇到最好版本的自己" : feedBean.getContent());
				shareObject.setTitle(commentTitle);
				shareObject.setContent(commentDesc);
				shareObject.setSinaDesc(commentTitle);
				shareObject.setWeixinTimelineDesc(commentTitle);
				break;
			case 5: // run
				long course = feedBean.getDistance();
				// Distance is shown divided by 1000 with up to two decimals: 5230 gives "5.23Km",
				// 5000 gives "5Km"; zero or a negative value drops the number and the title just
				// says running.
				String str = course > 0 ? new DecimalFormat("0.##").format((float) course  / 1000) + "Km" : "";
				String runTitle = (isOwner ? "我" : feedUser.getUsername()) + "刚刚在健身星球" + (course > 0 ? "跑了" + str : "跑步") + "，快来看看吧";
				String runDesc = getFixedShareText(feedBean.getContent() == null ? "加入健身星球，遇到最好版本的自己" : feedBean.getContent());
				shareObject.setTitle(runTitle);
				shareObject.setContent(runDesc);
				shareObject.setSinaDesc(runTitle);
				shareObject.setWeixinTimelineDesc(runTitle);
				break;
			case 6: // invite friend
				// The invite cases name the current user, not the feed's author.
				String inviteTitle = "你的好友" + ContextManager.getInstance().getCurrentUser().getUsername() + "喊你一起健身啦";
				// A non-zero stId is preferred over structId for the lookup; the title on the feed
				// wins over the looked-up one, and an empty string is used when both are missing.
				StructuredTrainingBean stb = MovementManager.getInstance().getSt(feedBean.getStId() != 0 ? feedBean.getStId() : feedBean.getStructId());

				String inviteContent = "来健身星球进行" + (feedBean.getStTitle() != null ? feedBean.getStTitle() : stb != null ? stb.getTitle() : "") + "训练";
				shareObject.setTitle(inviteTitle);
				shareObject.setContent(inviteContent);
				shareObject.setSinaDesc(inviteContent);
				shareObject.setWeixinTimelineDesc(inviteContent);
				break;
			case 7: // structured training square
				// The square case replaces the URL set above with the square page; with no break
				// it falls into default, which only breaks.
				shareObject.setUrl(AppUtil.getDakaSquareUrl(feedBean.getId()));

				final String inviteSquareTitle = "你的好友" + ContextManager.getInstance().getCurrentUser().getUsername() + "喊你一起健身啦";
				final String inviteSquareContent = "和" +  feedBean.getStPlayCount() + "个人一起来健身星球进行" + feedBean.getStTitle() + "训练";
				shareObject.setTitle(inviteSquareTitle);
				shareObject.setContent(inviteSquareContent);
				shareObject.setSinaDesc(inviteSquareContent);
				shareObject.setWeixinTimelineDesc(inviteSquareContent);


				// The image is a screenshot of the top activity: a view tagged "capture" inside
				// its content view if one exists, otherwise the whole content view, so a top
				// activity must exist.
				View rootView = AppManager.getInstance().getTopActivity().findViewById(android.R.id.content);
				View captureView = ViewUtil.findViewByTag(rootView, "capture");
				Bitmap captureImage = BitmapUtils.captureView(captureView == null ? rootView : captureView, 1);

				String wxMiniProgramImageName = UUID.randomUUID().toString() + ".jpg";;
				String wxMiniProgramImageServerPath = PhotoUtil.getFixedServerImageName(wxMiniProgramImageName);
				// The screenshot is stored locally under a random name, and the derived server
				// path serves as both the share image and the mini-program image.
				MediaFileUtil.store(AppManager.getInstance().getAppContext(),  wxMiniProgramImageName, captureImage);

				shareObject.setImage(wxMiniProgramImageServerPath);

				shareObject.setWxMiniProgramImage(wxMiniProgramImageServerPath);
				shareObject.setWxMiniProgramUrl(AppUtil.getDakaSquareUrl(feedBean.getId()));
				shareObject.setWxMiniProgramId("<wx-mini-program-id>");
				shareObject.setWxMiniProgramPath("/pages/st/stDetail?id=" + feedBean.getStId() + "&feedId=" + feedBean.getId());
				shareObject.setWxMiniProgramTitle(feedBean.getStTitle());
				shareObject.setWxMiniProgramDesc(inviteSquareContent);
			default: break;
		}
		return shareObject;
	}

	public static final String getFeedShareTag(FeedBean feedBean) {
		// Types without a case here, such as 5, 6 and 7, get an empty tag.
		String tag = "";
		switch (feedBean.getType()) {
			case 0:
				tag = "timer";
				break;
			case 4:
				tag = "share_life_feed";
				break;
			case 3:
				tag = "share_custom_train_feed";
				break;
			case 2:
				tag = "video_finish_dispose";
				break;
			case 1:
				tag = "video_finish_daily";
				break;
			default:
				break;
		}
		return tag;
	}

	public static SpannableStringBuilder getFeedTagDescText(FeedTagBean feedTagBean, Callback2<TextExtra> textExtraCallback) {
		if(feedTagBean == null || feedTagBean.getDesc() == null) {
			return new SpannableStringBuilder("");
		}
		String desc = feedTagBean.getDesc().trim();
		return getTextSpannable(desc, feedTagBean.getExtraObj(), textExtraCallback);
	}

	public static final ShareObjectBean getFeedTagShareObject(FeedTagBean feedTagBean) {
		if(feedTagBean != null) {
			ShareObjectBean shareObject = new ShareObjectBean();
			// The "#" marks are stripped from the tag for the text fields, while the title keeps
			// the raw tag.
			shareObject.setSinaDesc("健身星球的" + "『" + (feedTagBean.getTag() == null ? "" : feedTagBean.getTag().replace("#", "")) + "』超级赞，有意思！查看原文: " );
			shareObject.setContent("健身星球的" + "『" + (feedTagBean.getTag() == null ? "" : feedTagBean.getTag().replace("#", "")) + "』超级赞，有意思！");
			shareObject.setTitle(feedTagBean.getTag());
			shareObject.setImage(feedTagBean.getImage() != null ? feedTagBean.getImage() : null);

			shareObject.setUrl(SystemConfigManager.getInstance().getH5Url() + "/client/tag.html?id=" + feedTagBean.getId());
			shareObject.setWeixinTimelineDesc("健身星球的" + "『" + (feedTagBean.getTag() == null ? "" : feedTagBean.getTag().replace("#", "")) + "』超级赞，有意思！");

			return shareObject;
		}

		// Null input returns null here, unlike getFeedShareObject, which falls back to the invite
		// object.
		return null;
	}

	public static final String getFixedShareText(String text) {
		// Text under 140 characters is kept; longer text is cut to its first 132 characters plus
		// "...", so a 200-character text becomes 135 characters.
		return text == null || text.length() < 140 ? text : text.substring(0, 132) + "...";
	}

	/**
	 * Adapts any Context to ControllerHost: a context that already implements it is returned as
	 * is; otherwise an anonymous host forwards to the context and finds the hosting Activity on
	 * demand.
	 */
	public static final ControllerHost getIContext(final Context ctx) {
		if(ctx instanceof ControllerHost) {
			return (ControllerHost) ctx;
		}
		return new ControllerHost() {
			@Override
			public Activity getActivity() {
				if(ctx instanceof Activity) {
					return (Activity) ctx;
				} else {
					Context context = ctx;
					// Walks the ContextWrapper chain through getBaseContext until an Activity
					// turns up; a wrapper whose base is itself, or a base that is not a wrapper,
					// ends the walk with null.
					while(context instanceof ContextWrapper) {
						Context c = ((ContextWrapper) context).getBaseContext();
						if(c == context) {
							return null;
						}
						context = c;
						if(context instanceof Activity) {
							return (Activity) context;
						}
					}
				}
				return null;
			}

			@Override
			public Context getApplicationContext() {
				return ctx.getApplicationContext();
			}

			@Override
			public Context getContext() {
				return ctx;
			}

			@Override
			public View getView() {
				Activity activity = getActivity();
				if(activity != null) {
					return activity.findViewById(android.R.id.content);
				} else {
					return null;
				}
			}

			@Override
			public Bundle getLaunchArgs() {
				// A fresh empty Bundle on each call, since a plain context carries no launch
				// arguments.
				return new Bundle();
			}

			@Override
			public PayContext getPayContext() {
				// The pay context comes only from a BaseActivity passed directly; a wrapped one is
				// not unwrapped here, unlike showLoading, which goes through getActivity.
				return ctx instanceof BaseActivity ? ((BaseActivity)ctx).getPayContext() : null;
			}

			@Override
			public void showLoading(boolean loading) {
				Activity activity = getActivity();
				if(activity instanceof BaseActivity) {
					((BaseActivity)activity).showLoading(loading);
				}
			}

			@Override
			public void startActivity(Intent intent) {
				ctx.startActivity(intent);
			}

			@Override
			public void startActivityForResult(Intent intent, int requestCode) {
				// Without an Activity there is no result channel, so the intent is started plainly
				// and requestCode is dropped.
				if(ctx instanceof Activity) {
					((Activity)ctx).startActivityForResult(intent, requestCode);
				} else {
					ctx.startActivity(intent);
				}
			}

			@Override
			public void showLoading(String message, boolean loading) {
				Activity activity = getActivity();
				if(activity instanceof BaseActivity) {
					((BaseActivity)activity).showLoading(message, loading);
				}
			}
		};
	}

	public static final String getImageDefault(String imagesKey) {
		// Only a key containing a comma is split, and the first non-blank piece is returned
		// untrimmed: " ,a.jpg,b.jpg" gives "a.jpg". A key without commas is returned trimmed, and
		// null becomes "".
		if(imagesKey != null && imagesKey.contains(",")) {
			try{
				String[] sa  = imagesKey.split(",");
				for(String i : sa ) {
					if(i != null && i.trim().length() > 0) {
						return i;
					}
				}
			} catch(Exception e) {
				return null;
			}
		}
		return imagesKey != null ? imagesKey.trim() : "";
	}

	public static final List<String> getImageDesc(String imageAndDesc) {
		List<String> list = new ArrayList<String>();
		// Blank pieces are skipped but kept pieces are not trimmed; null or empty input gives an
		// empty list.
		if(imageAndDesc != null && imageAndDesc.length() > 0) {
			try {
				String[] sa = imageAndDesc.split(",");
				for(String str : sa) {
					if(str != null && str.trim().length() > 0) {
						list.add(str);
					}
				}
			} catch(Exception e) {
			}
		}
		return list;
	}

	public static final int[] getImageWH(String sizesKey) {
		int[] imageWH = new int[2];

		if(sizesKey != null) {
			// A key without "X" is split on lowercase "x", otherwise on "X", so "640x480" and
			// "640X480" both give {640, 480}.
			boolean hasUppercase = !sizesKey.contains("X");
			String[] sizes = sizesKey.split(hasUppercase ? "x" : "X");;
			// Anything but exactly two parts leaves {0, 0}; if only the height fails to parse, the
			// width already stored stays.
			if(sizes != null && sizes.length == 2) {
				try {
					imageWH[0] = Integer.parseInt(sizes[0]);
					imageWH[1] = Integer.parseInt(sizes[1]);
				} catch (Exception e) {}
			}
		}

		return imageWH;
	}

	public static final List<String> getImages(String imagesKey) {
		List<String> list = new ArrayList<String>();
		// Same splitting as getImageDesc: null or empty gives an empty list, and blank pieces are
		// dropped.
		if(imagesKey != null && imagesKey.length() > 0) {
			try {
				String[] sa  = imagesKey.split(",");
				for(String i : sa ) {
					if(i != null && i.trim().length() > 0) {
						list.add(i);
					}
				}
			} catch(Exception e) {
			}
		}
		return list;
	}

	public static final ShareObjectBean getInfoShareObject(InfoBean infoBean) {
		String infoTitle = infoBean.getTitle();
		ShareObjectBean shareObject = new ShareObjectBean();
		// Fields are copied one to one; the title also fills the Sina and timeline descriptions,
		// and the tag is "info".
		shareObject.setTitle(infoTitle);
		shareObject.setUrl(infoBean.getUrl());
		shareObject.setContent(infoBean.getContent());
		shareObject.setSinaDesc(infoTitle);
		shareObject.setWeixinTimelineDesc(infoTitle);
		shareObject.setImage(infoBean.getPhoto());
		shareObject.setTag("info");

		return shareObject;
	}

	public static final ShareObjectBean getMallSkuShareObject(ShopItem skuBean) {
		ShareObjectBean shareObject = new ShareObjectBean();

		shareObject.setTitle(skuBean.getTitle());
		shareObject.setSinaDesc("这个商品太好了，快来看看！" + "查看原文: " );
		shareObject.setContent("这个商品太好了，快来看看！");
		// Requires a non-empty image list; its first entry becomes the share picture.
		shareObject.setImage(skuBean.getImages().get(0));
		shareObject.setUrl(SystemConfigManager.getInstance().getMallShareUrl() + "?id=" + skuBean.getId());
		shareObject.setWeixinTimelineDesc("这个商品太好了，快来看看！");

		return shareObject;
	}

	public static final ShareObjectBean getMovementShareObject(MovementBean mb) {
		ShareObjectBean shareObject = new ShareObjectBean();
		String shareDesc = "你的好友向你推荐训练动作“" + mb.getTitle() + "”快去看看";

		shareObject.setTitle(mb.getTitle());
		shareObject.setSinaDesc(shareDesc + "，查看原文: " );
		shareObject.setContent(shareDesc);
		shareObject.setImage(mb.getPhoto());

		shareObject.setUrl(SystemConfigManager.getInstance().getMovementShareUrl() + "?id=" + mb.getId());
		shareObject.setWeixinTimelineDesc(shareDesc);

		shareObject.setWxMiniProgramId("<wx-movement-mini-program-id>");
		// 小程序的描述
		shareObject.setWxMiniProgramDesc(shareDesc);
		// 小程序分享图片
		shareObject.setWxMiniProgramImage(mb.getPhoto());

		// 小程序页面路径
		shareObject.setWxMiniProgramPath("/pages/movementDetail/movDetail?movId=" + mb.getId());
		// 小程序的 title
		shareObject.setWxMiniProgramTitle("我向你推荐" + mb.getTitle());

		return shareObject;
	}

	public static final ShareObjectBean getOSYGProgramShareObject(ProgramBean pb) {
		// The program's share JSON is tried first, then the invite object, then a new bean; every
		// text field, the tag, the image and the URL are overwritten below, so only the parsed
		// object's other fields survive.
		ShareObjectBean shareObject = JsonUtil.fromJsonString(pb.getShareObject(), ShareObjectBean.class);
		if(shareObject == null) {
			shareObject = SystemConfigManager.getInstance().getInviteShareObject();
		}
		if(shareObject == null) {
			shareObject = new ShareObjectBean();
		}

		shareObject.setTitle("推荐『晨星课程』");
		shareObject.setContent("在对的时间、对的地点、遇上对的瑜伽和一首对的歌曲");
		shareObject.setWeixinTimelineDesc("在对的时间、对的地点、遇上对的瑜伽和一首对的歌曲");
		shareObject.setSinaDesc("在对的时间、对的地点、遇上对的瑜伽和一首对的歌曲");
		shareObject.setTag("daily");
		shareObject.setImage("ft-info/Icon_osyg.png");
		shareObject.setUrl("http://www.partner.example");

		return shareObject;
	}

	public static final ShareObjectBean getProgramShareObject(ProgramBean pb) {
		ShareObjectBean shareObject = JsonUtil.fromJsonString(pb.getShareObject(), ShareObjectBean.class);
		if(shareObject == null) {
			shareObject = SystemConfigManager.getInstance().getInviteShareObject();
		}

		// The participant count comes from the cached program stat, else the program's own play
		// count, else a fixed wording in place of a number.
		ProgramStatBean stat = ProgramManager.getInstance().getCachedProgramState(pb.getId());
		String count = "关心的";
		if(stat != null) {
			count = stat.getPlayCount() + "";
		} else if(pb.getPlayCount() != null) {
			count = pb.getPlayCount() + "";
		}
		// For example a stat play count of 120 yields "和120个人一起来健身星球进行" + title + "训练吧。".
		String desc = "和" + count + "个人一起来健身星球进行" + pb.getTitle() + "训练吧。";

		shareObject.setContent(desc);
		shareObject.setWeixinTimelineDesc(desc);
		shareObject.setSinaDesc(desc);
		shareObject.setTag("daily");

		// Logged-in users are named in the title; otherwise a generic title is used.
		if(ContextManager.getInstance().isLoggedIn()) {
			shareObject.setTitle("你的好友" + ContextManager.getInstance().getCurrentUser().getUsername() + "喊你一起健身啦");
		} else {
			shareObject.setTitle("你的好友喊你一起健身啦");
		}

		// 小程序 URL 地址
		shareObject.setWxMiniProgramUrl(pb.getPreviewUrl());
		shareObject.setWxMiniProgramId("<wx-mini-program-id>");
		shareObject.setWxMiniProgramPath("/pages/program/programDetail?id=" + pb.getId());
		shareObject.setWxMiniProgramTitle(pb.getTitle());
		shareObject.setWxMiniProgramDesc(desc);
		shareObject.setWxMiniProgramImage(pb.getPhoto());

		return shareObject;
	}

	public static final String getQrDescDaka(String params, long type, Long uid) {
		// The t parameter tells the QR kinds apart: 5 for the Daka codes, 1 for login, 3 for
		// program comments; u is added only when a uid is given.
		String desc = "http://app.example?t=5&i=" + params + "&uthid=" + type;
		if(uid != null) {
			desc += "&u=" + uid;
		}
		return desc;
	}

	public static final String getQrDescLogin(String wxUid) {
		return "http://app.example?t=1&i=" + wxUid;
	}

	public static final String getQrDescProgramComments(String programId, int page, Long uid) {
		String desc = "http://app.example?t=3&i=" + programId + "&p=" + page;
		if(uid != null) {
			desc += "&u=" + uid;
		}
		return desc;
	}

	public static final String getQrDescYogaDaka(String params, long type, Long uid) {
		String desc = "http://app.example/yg.htm?t=5&i=" + params + "&uthid=" + type;
		if(uid != null) {
			desc += "&u=" + uid;
		}
		return desc;
	}

	public static final String getRawResPath(Context context, int id) {
		String uri = ContentResolver.SCHEME_ANDROID_RESOURCE
		        + "://" + context.getPackageName() + "/" + id;
		return uri;
	}

	public static final ShareObjectBean getSinaInviteShareObject(SinaRecordBean srb) {
		ShareObjectBean shareObject = new ShareObjectBean();
		shareObject.setTitle("健身星球");
		String content = "我在用健身星球锻炼，效果不错！@" + srb.getName() + " 一起来玩啦！记得要在里面关注我噢。 下载链接：http://download.example";
		shareObject.setContent(content);
		return shareObject;
	}

	public static final ShareObjectBean getStructShareObject(StructuredTrainingBean st) {
		// A null training falls back to the invite share object.
		if(st != null) {
			ShareObjectBean shareObject = new ShareObjectBean();
			shareObject.setUrl(SystemConfigManager.getInstance().getDkStUrl() + "?id=" + st.getId());
			if (ContextManager.getInstance().isLoggedIn()) {
				shareObject.setTitle("你的好友" + ContextManager.getInstance().getCurrentUser().getUsername() + "喊你一起健身啦");
				shareObject.setContent("和" + ContextManager.getInstance().getCurrentUser().getUsername() + "一起来健身星球进行" + st.getTitle() + "训练");
			} else {
				shareObject.setTitle("你的好友喊你一起健身啦");
				shareObject.setContent("一起来健身星球进行" + st.getTitle() + "训练");
			}
			// The timeline description mirrors whichever content was chosen above.
			shareObject.setWeixinTimelineDesc(shareObject.getContent());

			return shareObject;
		}
		return SystemConfigManager.getInstance().getInviteShareObject();
	}

	public static final ShareObjectBean getSyllabusShareObject(int id, String title) {
		ShareObjectBean shareObject = new ShareObjectBean();
		shareObject.setUrl(SyllabusPlan.getUrl(id));

		// A null title leaves the training name empty rather than printing "null".
		String desc = "一起来健身星球进行" + (title == null ? "" : title) + "训练吧。";

		shareObject.setContent(desc);
		shareObject.setWeixinTimelineDesc(desc);
		shareObject.setSinaDesc(desc);
		shareObject.setTag("daily");

		if(ContextManager.getInstance().isLoggedIn()) {
			shareObject.setTitle("你的好友" + ContextManager.getInstance().getCurrentUser().getUsername() + "喊你一起健身啦");
		} else {
			shareObject.setTitle("你的好友喊你一起健身啦");
		}

		return shareObject;
	}

	public static SpannableStringBuilder getTextEditableSpannable(String text, List<TextExtra> extras, boolean textTagClickable) {
		return getTextEditableSpannable(text, extras, TextExtra.COLOR_AT, TextExtra.COLOR_TAG, textTagClickable);
	}

	public static SpannableStringBuilder getTextEditableSpannable(String text, List<TextExtra> extras, int atTextColor, int textTagColor, boolean textTagClickable) {
		// Null text gives an empty builder, while null extras only skip the user spans.
		if(text == null) {
			return new SpannableStringBuilder();
		}

		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		if(extras != null) {
			for(TextExtra textExtra : extras) {
				// @user
				if(textExtra.getType() == 1) {
					try {
						EditTextForegroundColorSpan span = new EditTextForegroundColorSpan(text.substring(textExtra.getLoc(), textExtra.getLoc() + textExtra.getLen()), atTextColor);
						// An uncached user is replaced by a bean carrying only the id, so
						// getCommonExtras can still read back the user id.
						UserBean userBean = UserManager.getInstance().getCachedUser(textExtra.getUserId());
						if(userBean == null) {
							userBean = new UserBean();
							userBean.setId(textExtra.getUserId());
						}
						span.setExtra(userBean);
						spannable.setSpan(span, textExtra.getLoc(), textExtra.getLoc() + textExtra.getLen(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Throwable e) {
					}
				}
			}
		}
		// Tags are scanned only when textTagClickable is set; a tag runs from one "#" through the
		// next, both marks included, and is spanned only when FeedManager has it cached.
		if(textTagClickable) {
			int startLoc = 0;
			do{
				startLoc = text.indexOf("#", startLoc);
				// A "#" in the last position cannot open a tag, which ends the loop. In "#a#b#"
				// the first pass spans "#a#" at 0 to 3, the next starts at index 2 and spans "#b#"
				// at 2 to 5, then the "#" at 4 is last, so the scan stops.
				if(startLoc >= 0 && startLoc < text.length() - 1) {
					int endLoc = startLoc + 1;
					try {
						endLoc = text.indexOf("#", endLoc);
						// indexOf returns -1 when no closing mark follows, which ends the scan.
						if(endLoc >= 0 && endLoc < text.length()) {
							endLoc += 1;

							String tag = text.substring(startLoc, endLoc);

							FeedTagBean feedTagBean = FeedManager.getInstance().getCachedFeedTag(tag);

							if(feedTagBean != null) {
								EditTextForegroundColorSpan span = new EditTextForegroundColorSpan(tag, textTagColor);
								span.setExtra(feedTagBean);
								spannable.setSpan(span, startLoc, endLoc, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} else {
							break;
						}
						// the closing '#' is tried as the opening of the next tag
						startLoc = endLoc - 1;
					} catch (Throwable e) {
						break;
					}
				} else {
					break;
				}
			}while(true);
		}

		return spannable;
	}

	/**
	 * Read-only counterpart of getTextEditableSpannable: with a callback, extras of type 1 and 3
	 * and cached "#tag#" ranges become ClickableSpans; without one they become plain color spans.
	 */
	public static SpannableStringBuilder getTextSpannable(String text, List<TextExtra> extras, final Callback2<TextExtra> textExtraCallback) {
		if(text == null) {
			return new SpannableStringBuilder();
		}

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		if(extras != null) {
			for(final TextExtra extra : extras) {
				try {
					// Types 1 and 3 take their color from the extra itself; other types, including
					// 2, are ignored here because tags are found by the scan below.
					switch (extra.getType()) {
						case 1:
						case 3:
							if(textExtraCallback != null) {
								ClickableSpan clickableSpan = new ClickableSpan() {
									@Override
									public void onClick(View widget) {
										// The callback receives the original TextExtra, so its
										// loc, len and type are those of the stored data.
										textExtraCallback.callback(extra);
									}

									@Override
									public void updateDrawState(TextPaint ds) {
										ds.setColor(extra.getColor());
										// Underlining is turned off so the clickable range looks
										// like colored text only.
										ds.setUnderlineText(false);
									}
								};
								spannableStringBuilder.setSpan(clickableSpan, extra.getLoc(), extra.getLoc() + extra.getLen(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								ForegroundColorSpan span = new ForegroundColorSpan(extra.getColor());
								spannableStringBuilder.setSpan(span, extra.getLoc(), extra.getLoc() + extra.getLen(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							break;
						default:
							break;
					}
				} catch (Throwable e) {
				}
			}
		}

		// Both branches run the same scan: with a callback each cached tag becomes clickable;
		// without one it is only tinted with TextExtra.COLOR_TAG.
		if(textExtraCallback != null) {
			int startLoc = 0;
			do{
				startLoc = text.indexOf("#", startLoc);
				if(startLoc >= 0 && startLoc < text.length() - 1) {
					int endLoc = startLoc + 1;
					try {
						endLoc = text.indexOf("#", endLoc);
						if(endLoc >= 0 && endLoc < text.length()) {
							endLoc += 1;

							final String tag = text.substring(startLoc, endLoc);

							FeedTagBean feedTagBean = FeedManager.getInstance().getCachedFeedTag(tag);

							if(feedTagBean != null) {
								final int start = startLoc;
								final int end = endLoc;

								ClickableSpan clickableSpan = new ClickableSpan() {
									@Override
									public void onClick(View widget) {
										// Scanned tags have no stored extra, so a type 2 extra is
										// built at click time from the captured start, end and tag
										// text.
										TextExtra extra = new TextExtra();
										// #tag#
										extra.setType(2);
										extra.setLoc(start);
										extra.setLen(end - start);
										extra.setTag(tag);
										textExtraCallback.callback(extra);
									}

									@Override
									public void updateDrawState(TextPaint ds) {
										ds.setColor(TextExtra.COLOR_TAG);
										ds.setUnderlineText(false);
									}
								};
								spannableStringBuilder.setSpan(clickableSpan, startLoc, endLoc, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} else {
							break;
						}

						// the closing '#' is tried as the opening of the next tag
						startLoc = endLoc - 1;
					} catch (Throwable e) {
						break;
					}
				} else {
					break;
				}
			}while(true);
		} else {
			int startLoc = 0;
			do{
				startLoc = text.indexOf("#", startLoc);
				if(startLoc >= 0 && startLoc < text.length() - 1) {
					int endLoc = startLoc + 1;
					try {
						endLoc = text.indexOf("#", endLoc);
						if(endLoc >= 0 && endLoc < text.length()) {
							endLoc += 1;

							String tag = text.substring(startLoc, endLoc);

							FeedTagBean feedTagBean = FeedManager.getInstance().getCachedFeedTag(tag);

							if(feedTagBean != null) {
								ForegroundColorSpan span = new ForegroundColorSpan(TextExtra.COLOR_TAG);
								spannableStringBuilder.setSpan(span, startLoc, endLoc, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} else {
							break;
						}
						// the closing '#' is tried as the opening of the next tag
						startLoc = endLoc - 1;
					} catch (Throwable e) {
						break;
					}
				} else {
					break;
				}
			}while(true);
		}

		return spannableStringBuilder;
	}

	public static SpannableStringBuilder getCommentContentText(CommentBean commentBean, Callback2<TextExtra> textExtraCallback) {
		// Same as getFeedContentText, applied to a comment's text and extras.
		if(commentBean == null || commentBean.getComment() == null) {
			return new SpannableStringBuilder("");
		}
		String content = commentBean.getComment().trim();
		return getTextSpannable(content, commentBean.getExtraObj(), textExtraCallback);
	}

	public static final String getTimerShareDesc(UserBean userBean, String title) {
		// The author is named only when given and not the current user; null or the current user
		// gives "我".
		return "#健身星球打卡# " + (userBean != null && userBean.getId() != ContextManager.getInstance().getCurrentUser().getId() ?
			userBean.getUsername() : "我") + "在@健身星球Official 完成了" + title;
	}

	public static final ShareObjectBean getTopicShareObject(GroupTopicBean groupTopicBean) {
		ShareObjectBean shareObject = new ShareObjectBean();
		String desc = "" + GroupTopicBean.getFirstContentText(groupTopicBean);
		shareObject.setTitle(groupTopicBean.getContentArticele().getTitle());
		shareObject.setSinaDesc(desc + "，查看原文: " );
		shareObject.setContent(desc);
		shareObject.setWeixinTimelineDesc(desc);
		shareObject.setImage(GroupTopicBean.getFirstContentImage(groupTopicBean));
		// The page URL carries the author id as u and the topic id as t.
		shareObject.setUrl(SystemConfigManager.getInstance().getH5Url() + "/client/t.html" + "?" + "u=" + groupTopicBean.getUserId() + "&" + "t=" + groupTopicBean.getId());
		shareObject.setTag("topic");
		return shareObject;
	}

	/**
	 * Appends one file to a comma-joined image list and its parallel size list: ret[0] gains the
	 * server name from PhotoUtil, and ret[1] gains the bitmap size as "WxH" with an uppercase X.
	 * Images "a" with sizes "10X20", plus a 640 by 480 file, give "a,<server name>" and
	 * "10X20,640X480".
	 */
	public static final String[] imageAdd(Context context, String images, String sizes, String file) {
		String[] ret = new String[2];

		if(images == null || images.length() == 0) {
			ret[0] = PhotoUtil.getFixedServerImageName(file);
		} else {
			ret[0] = images + "," + PhotoUtil.getFixedServerImageName(file);
		}
		int[] whs = MediaFileUtil.loadBitmapSize(context, file);
		if(sizes == null || sizes.length() == 0) {
			ret[1] = whs[0] + "X" + whs[1];
		} else {
			ret[1] = sizes + "," + whs[0] + "X" + whs[1];
		}

		return ret;
	}

	/**
	 * Removes every entry equal to file, duplicates included, and the sizes at the same positions:
	 * images "a,b,c", sizes "1X1,2X2,3X3" and file "b" give "a,c" and "1X1,3X3". An emptied list
	 * becomes null, both results stay null when images or file is null, and ret[1] also stays null
	 * for null sizes.
	 */
	public static final String[] imageDelete(Context context, String images, String sizes, String file) {
		String[] ret = new String[2];

		if(images != null && file != null) {
			String[] imageArray = images.split(",");

			List<String> images2 = new ArrayList<String>();
			List<Integer> images2is = new ArrayList<Integer>();
			if(imageArray != null) {
				for(int i = 0; i < imageArray.length; i++) {
					String image = imageArray[i];
					if(image != null && !image.equals(file)) {
						images2.add(image);
						// The kept indices let the size list below be filtered to the same
						// positions.
						images2is.add(i);
					}
				}
			}
			ret[0] = images2.size() > 0 ? TextUtils.join(",", images2) : null;

			if(sizes != null) {
				String[] sizeArray = sizes.split(",");
				List<String> sizes2 = new ArrayList<String>();
				if(imageArray != null) {
					for(int i = 0; i < sizeArray.length; i++) {
						if(images2is.contains(i)) {
							sizes2.add(sizeArray[i]);
						}
					}
				}
				ret[1] = sizes2.size() > 0 ? TextUtils.join(",", sizes2) : null;
			}
		}

		return ret;
	}

	/**
	 * 插入多媒体信息到系统
	 * @param imagePath
	 */
	public static final void insertMediaToSystem(String imagePath) {
		Context c = AppManager.getInstance().getAppContext();

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath));
		c.sendBroadcast(intent);
	}

	public static final boolean isApk(String url) {
		// True for any URL containing ".apk" anywhere, including inside a path segment or query
		// string.
		return url!= null && (url.contains(".apk") || url.contains(".apk" + "?"));
	}

	public static final boolean isAppInstalled(Context context, String... packageName) {
		try{
			PackageManager packageManager = context.getPackageManager();
			for(String pn :  packageName) {
				// A package counts as installed only if it has a launch intent; the result is true
				// as soon as one name qualifies, and an empty name list gives false.
				if(packageManager.getLaunchIntentForPackage(pn) != null) {
					return true;
				}
			}
			return false;
		} catch(Exception e) {
			ViewUtil.printError("isAppInstalled:", e);
			return false;
		}
	}

	public static final boolean isMaskViewHasShown(Context context, String key) {
		// Reads the "ft_sp_all" preferences first and PersistentCache only when that is false;
		// either store being true counts as shown.
		boolean shown = context.getApplicationContext().getSharedPreferences( "ft_sp_all", Context.MODE_PRIVATE).getBoolean(key, false);
		if(shown) {
			return shown;
		}
		return PersistentCache.getInstance().getBoolean(key, false);
	}

	public static final boolean isWechatInstalled(Context context) {
		return isAppInstalled(context, "com.tencent.mm");
	}

	public static final void setMaskViewShown(Context context, String key) {
		// Writes both stores: the preference commit is synchronous, and the cache save is
		// asynchronous.
		context.getApplicationContext().getSharedPreferences( "ft_sp_all", Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
		PersistentCache.getInstance().putBoolean(key, true).saveAsync();
	}

	public static void setStBadgeHasShown(Context context) {
		// This flag lives in a preference file named after the application class's simple name,
		// separate from "ft_sp_all"; shouldShowStBadge reads it as true until this call sets it
		// false.
		context.getSharedPreferences(context.getApplicationContext().getClass().getSimpleName(), 0)
				.edit().putBoolean("stBadge", false).commit();
	}

	public static boolean shouldShowStBadge(Context context) {
		SharedPreferences shared = context.getSharedPreferences(context.getApplicationContext()
				.getClass().getSimpleName(), 0);
		return shared.getBoolean("stBadge", true);
	}

	public static void startApp(Context context, String packageName) {
		try{
			PackageManager packageManager = context.getPackageManager();
			context.startActivity(packageManager.getLaunchIntentForPackage(packageName));
		} catch(Exception e) {
			ViewUtil.printError("startApp:", e);
		}
	}

	// 打开当前应用的启动页
	@SuppressLint("WrongConstant")
	public static void startCurrentActivity(Context context) {
		Intent intent = new Intent();
		// The component comes from this package's launch intent, and NEW_TASK is set because the
		// start goes through the application context rather than an Activity.
		intent.setComponent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.getApplicationContext().startActivity(intent);
	}

	public static final RequestLooper tvQueryQrCodeRequest(Context context, String appQrCodeKey, RequestLooper.TypedLoopCallback<TvQRCodeResponseBean> loopCallback) {
		// The request's last flag is true when nobody is logged in; a successful response carrying
		// a user logs that user in before the caller's callback sees it.
		return RequestLooper.start(new TvQueryTvQrCodeRequest(context, appQrCodeKey, !ContextManager.getInstance().isLoggedIn()), TvQRCodeResponseBean.class, new RequestLooper.TypedLoopCallback<TvQRCodeResponseBean>() {
			@Override
			public boolean onLoopRequestFinish(ActionRequest actionRequest, ActionResponse actionResponse, TvQRCodeResponseBean resp) {

				boolean looper = ResponseBean.isSuccess(resp);

				if(looper && resp.getUser() != null) {
					LoginManager.getInstance().handleLoginSuccess(context.getApplicationContext(), resp.getUser(), resp.getUser().getToken());
				}

				// With a caller callback, its boolean is handed back to RequestLooper; without
				// one, the success flag is returned.
				if(loopCallback != null) {
					return loopCallback.onLoopRequestFinish(actionRequest, actionResponse, resp);
				} else {
					return looper;
				}
			}
		});
	}

	public static final void tvUpdateQrStatus(Context context, String scanUUID, int status, ActionTask.ResultCallback<ResourceBean> resultCallback) {
		// Sends UpdateQrCodeStatusRequest for the scanned code's uuid and hands the ResourceBean
		// result to resultCallback.
		ActionTask.execute(new UpdateQrCodeStatusRequest(context, scanUUID, status), ResourceBean.class, resultCallback);
	}

	public static final String getInviteText() {
		return "我在用健身星球锻炼，效果不错！觉得你也会喜欢的，所以邀请你一起来玩啦！记得要在里面关注我噢。 下载链接：http://download.example";
	}

}
