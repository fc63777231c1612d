/*
 * Runs a single shared manager for downloads, keeping a list of download records that is saved and
 * reloaded. Each record groups items, and each item has a URL, a target file and an extra JSON
 * string. The start methods turn videos, movements or syllabus days into parameters and build a
 * record from them, reusing an equal record if one already exists. They can add the record to the
 * list and save it, then reuse or create a DownloadTask in DownloadPool. Every task created here
 * shares one listener that saves the list when a job finishes, and at most once per two seconds
 * while it progresses. The delete methods stop jobs, drop records, reset progress and remove
 * target files with their cache files, while the "finished" checks only test whether the expected
 * files exist.
 */
package com.talrizo.core.business.download;

import android.content.Context;
import android.os.Environment;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ProtocolUtil;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadManager extends InitOnceBusiness {

	/**
	 * Input for one file to download; length is passed on as the item's preferred length, with 0
	 * meaning the size is not known.
	 */
	public static final class DownloadParam {
		public String url;
		public String file;
		public String extra;
		public long length;
		public boolean insertToSystem;

		public DownloadParam() {
		}

		public DownloadParam(String file, String url, String extra, Long length) {
			super();
			this.file = file;
			this.url = url;
			this.extra = extra;
			// A null Long becomes 0 instead of failing on unboxing.
			this.length = length != null ? length : 0;
		}
	}

	private static final DownloadManager instance = new DownloadManager();

	/**
	 * All download records; the loops over it lock on the list itself, and store writes the whole
	 * list under KEY_FILE_DOWNLOAD_INFO.
	 */
	private UniqueList<DownloadInfo> downloadInfos = new UniqueList<DownloadInfo>();
	
	/**
	 * Builds a one-item record whose file is path plus "/" plus the URL's file name. If an equal
	 * record is already listed, that record is returned and the new one is dropped, so progress
	 * stays on one object.
	 */
	private DownloadInfo createInfo(String path, String url, String al) {
		DownloadInfo info = new DownloadInfo();
		DownloadItem item = new DownloadItem();
		item.setFile(createFilePath(path, url));
		item.setUrl(url);
		item.setExtra(al);
		info.addItems(item);
		
		synchronized (downloadInfos) {
			for (DownloadInfo d : downloadInfos) {
				if (d.equals(info)) {
					info = d;
					break;
				}
			}
		}

		return info;
	}

	/**
	 * Same as the single-URL version, but one item per parameter, also carrying insertToSystem and
	 * the length hint; an existing equal record wins over the new one.
	 */
	private DownloadInfo createInfo(List<DownloadParam> ps) {
		DownloadInfo info = new DownloadInfo();
		for (DownloadParam p : ps) {
			DownloadItem item = new DownloadItem();
			item.setUrl(p.url);
			item.setFile(p.file);
			item.setExtra(p.extra);
			item.setInsertToSystem(p.insertToSystem);
			item.setLengthPrefer(p.length);
			info.addItems(item);
		}
		synchronized (downloadInfos) {
			for (DownloadInfo d : downloadInfos) {
				if (d.equals(info)) {
					info = d;
					break;
				}
			}

		}

		return info;
	}

	/**
	 * The one listener attached to every job this class creates, so progress and completion reach
	 * the saved list.
	 */
	DownloadTask.EmptyDownloadListener jobListener = new DownloadTask.EmptyDownloadListener() {
		
		// Shared by all jobs because there is one listener instance. It starts at 0, so the first
		// progress call always saves; after a save at time t, an update at t+1500 ms is skipped
		// and one at t+2100 ms saves.
		long lastProgressTime;

		@Override
		public void onDownloadJobFinished(DownloadTask job) {
			// Save failures are swallowed so the listener never throws back into the task.
			try {
				store(AppManager.getInstance().getAppContext());
			} catch (Exception ex) {

			}
		}

		@Override
		public void onDownloadJobProgressUpdate(DownloadTask pool, DownloadItem downloadItem) {
			long ct = System.currentTimeMillis();
			if ((ct - lastProgressTime) >= 2000) {
				lastProgressTime = ct;
				try {
					store(AppManager.getInstance().getAppContext());
				} catch (Exception ex) {

				}
			}
		}
	};

	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * Stops every item of the job and takes it out of the pool; records, progress and files are
	 * left as they are, and null is ignored.
	 */
	public void cancelDownloadRightNow(DownloadTask job) {
		if (job == null) {
			return;
		}
		job.cancelAll();
		
		DownloadPool.getInstance().removeJob(job);
	}

	public void cancelSyllabusPlanAllJobs(SyllabusPlan plan) {
		if (plan == null) {
			return;
		}

		List<SyllabusPlanDay> planDays = plan.getPlans();
		for (SyllabusPlanDay day : planDays) {
			// getSyllabusDayJob may compute the day's URL set and cache it on the day as a side
			// effect.
			DownloadTask job = getInstance().getSyllabusDayJob(day);
			if (job != null) {
				cancelDownloadRightNow(job);
			}
		}
	}

	public String createFilePath(String path, String url) {
		String fn = getFileName(url);
		return path + "/" + fn;
	}

	/**
	 * Gives up to two parameters per movement: its data as an .mp4 under the structured directory,
	 * with dataSize as the length hint, and its title audio as an .mp3 with length 0. Both carry
	 * the movement's JSON as extra, and a movement with neither yields nothing.
	 */
	public List<DownloadParam> createMovementDownloadParams(Collection<MovementBean> ms) {
		List<DownloadParam> ps = new ArrayList<DownloadParam>();
		if (ms != null) {
			for (MovementBean m : ms) {
				if (m.getData() != null) {
					DownloadParam p = new DownloadParam();
					p.url = m.getData();
					p.file = getStVideoPath(m.getData());
					p.extra = JsonUtil.toJsonString(m);
					p.length = m.getDataSize();
					ps.add(p);
				}
				if (m.getTitleAudio() != null) {
					DownloadParam p = new DownloadParam();
					p.url = m.getTitleAudio();
					p.file = getStAudioPath(m.getTitleAudio());
					p.extra = JsonUtil.toJsonString(m);
					p.length = 0;
					ps.add(p);
				}
			}
		}
		return ps;
	}

	public List<DownloadParam> createVideoDownloadParams(Collection<VideoBean> vs) {
		List<DownloadParam> ps = new ArrayList<DownloadParam>();
		if (vs != null) {
			for (VideoBean v : vs) {
				DownloadParam p = new DownloadParam();
				p.url = v.getFile();
				p.file = getVideoPath(v.getFile());
				p.extra = JsonUtil.toJsonString(v);
				// The size is taken as megabytes and converted to bytes; 1.5 gives 1572864.
				p.length = (long) (1024 * 1024 * v.getFileSize().doubleValue());
				ps.add(p);
			}
		}
		return ps;
	}

	/**
	 * Deletes only the two target files; cache files, records and jobs are not touched, and any
	 * exception is swallowed.
	 */
	public void deleteMovementFile(MovementBean movement) {
		try {
			new File(getStVideoPath(movement.getData())).delete();
			new File(getStAudioPath(movement.getTitleAudio())).delete();
		} catch (Exception ex) {

		}
	}

	public void deleteStFile(StructuredTrainingBean st) {
		try {
			// Movements that are not cached are skipped, so their files stay on disk.
			for (StructuredTrainingItem item : st.getContentObj()) {
				MovementBean	movementBean = MovementManager.getInstance().getCachedMovement(item.getmId());
				if(movementBean != null){
					deleteMovementFile(movementBean);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Cancels the job first so it stops writing, then drops the record, zeroes progress, saves,
	 * and only then deletes files.
	 */
	public void deleteSyllabusDayFile(SyllabusPlanDay day) {
		DownloadTask job = getSyllabusDayJob(day);
		cancelDownloadRightNow(job);

		DownloadInfo info = getSyllabusDayInfo(day);
		removeDownloadInfo(info);
		// The record is already out of the list here, so only other records that share its URLs
		// get their positions reset.
		resetDownloadInfoProgress(info);
		store(AppManager.getInstance().getAppContext());

		try {

			// The file paths are recomputed from the day's links rather than read from the record,
			// so files are still deleted when no record exists.
			Set<String> links = SyllabusPlanDay.getAllLinks(day);
			UniqueList<Integer> videoIds = ProtocolUtil.getVideoIds(links);
			UniqueList<Integer> stIds = ProtocolUtil.getStIds(links);

			for (Integer id : videoIds) {
				VideoBean video = VideoManager.getInstance().getCachedVideo(id);
				if (video != null) {
					String path = getVideoPath(video.getFile());
					FileUtil.deleteFileByPath(path, DownloadTask.getCacheFile(path).getAbsolutePath());
				}
			}

			for (Integer id : stIds) {
				StructuredTrainingBean st = MovementManager.getInstance().getSt(id);
				if (st != null) {
					for (StructuredTrainingItem item : st.getContentObj()) {
						MovementBean	movementBean = MovementManager.getInstance().getCachedMovement(
								item.getmId());
						if(movementBean != null){
							String p1 = getStVideoPath(movementBean.getData());
							String p2 = getStAudioPath(movementBean.getTitleAudio());
							FileUtil.deleteFileByPath(p1, p2, DownloadTask.getCacheFile(p1)
									.getAbsolutePath(), DownloadTask.getCacheFile(p2).getAbsolutePath());
						}
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	public void deleteVideoFile(VideoBean video) {
		// Passing true also deletes the target and cache files of every pool job holding this URL.
		cancelDownloadRightNow(video.getFile(), true);
		DownloadInfo info = getDownloadInfo(video.getFile());
		removeDownloadInfo(info);
		resetDownloadInfoProgress(info);
		store(AppManager.getInstance().getAppContext());

		try {
			getVideoFile(video.getFile()).delete();
		} catch (Exception ex) {
		}
	}

	/** Every item of every record: the older download list. */
	public List<DownloadItem> getDownloads() {
		// A new list is built on each call, so the caller can keep it without holding the lock.
		List<DownloadItem> items = new ArrayList<DownloadItem>();
		synchronized (downloadInfos) {
			for (DownloadInfo info : downloadInfos) {
				items.addAll(info.getItems());
			}
		}
		return items;
	}

	public void delete(DownloadItem item) {
		deleteAll(Arrays.asList(item));
	}

	/** Cancels each item, takes it out of its records (a record left empty goes) and deletes its file. */
	public void deleteAll(List<DownloadItem> items) {
		for (DownloadItem item : items) {
			cancelDownloadRightNow(item.getUrl(), true);
			synchronized (downloadInfos) {
				// Iterates over a copy because records are removed and re-added inside the loop.
				for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadInfos)) {
					if (info.getItems().contains(item)) {
						// out of the set before its items (and so its hash) change
						downloadInfos.remove(info);
						info.getItems().remove(item);
						if (!info.getItems().isEmpty()) {
							// Re-adding puts the record back under its new hash; a record left
							// with no items is not re-added.
							downloadInfos.add(info);
						}
					}
				}
			}
			// The file and its cache file are deleted even if no record held the item.
			FileUtil.deleteFileByPath(item.getFile(), DownloadTask.getCacheFile(item.getFile()).getAbsolutePath());
		}
		// Saved once after all items are handled.
		store(AppManager.getInstance().getAppContext());
	}

	public File getStructedDir() {
		return new File(Environment.getExternalStorageDirectory(), "TalriZo/structed");
	}

	public File getVideoDir() {
		return new File(Environment.getExternalStorageDirectory(), "TalriZo/video");
	}

	/**
	 * A movement counts as downloaded when its .mp4 maps to a known movement and its title audio
	 * is blank or its .mp3 is also in the folder. The set of names is built first so that audio
	 * check is a lookup. Any exception returns whatever was collected so far.
	 */
	public List<MovementBean> getAllDownloadedMovements() {
		List<MovementBean> ms = new ArrayList<MovementBean>();
		try {
			File[] fs = getStructedDir().listFiles();
			if (fs != null) {
				Set<String> ns = new HashSet<String>();
				for (File f : fs) {
					ns.add(f.getName());
				}

				for (File f : fs) {
					String n = f.getName();
					if (n.endsWith(".mp4")) {
						MovementBean movement = MovementManager.getInstance().getMovementByDataName(n);
						if (movement != null) {
							if (movement.getTitleAudio() == null
									|| movement.getTitleAudio().trim().length() == 0
									|| ns.contains(getStAudioName(movement.getTitleAudio()))) {
								ms.add(movement);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return ms;
	}

	public List<VideoBean> getAllDownloadedVideos() {
		List<VideoBean> vs = new ArrayList<VideoBean>();
		try {
			// Each file name in the video folder is matched to a known video; files with no match
			// are ignored.
			File[] fs = getVideoDir().listFiles();
			if (fs != null) {
				for (File f : fs) {
					VideoBean bean = VideoManager.getInstance().getVideoByFileName(f.getName());
					if (bean != null) {
						vs.add(bean);
					}
				}
			}
		} catch (Exception e) {
		}
		return vs;
	}

	public DownloadInfo getDownloadInfo(String url) {
		return getDownloadInfo(url, true);
	}

	/**
	 * Returns the live list rather than a copy, so callers that iterate it should lock on it as
	 * this class does.
	 */
	public UniqueList<DownloadInfo> getDownloadInfos() {
		return downloadInfos;
	}

	public DownloadTask getDownloadJob(String url) {
		return DownloadPool.getInstance().getJob(url, false);
	}

	public String getFileName(String url) {
		String fName;
		try {
			fName = new URL(url).getFile().replace("/", "");
			if (fName.contains("@")) {
				int index = fName.indexOf("@");
				fName = fName.substring(0, index);
			}
		} catch (MalformedURLException e) {
			// A string that is not a URL only has its slashes replaced; "abc/def" gives "abc_def".
			fName = url.replace("/", "_");
		}
		return fName;
	}

	public String getStAudioName(String titleAudio) {
		String fName = getFileName(titleAudio);
		return fName + ".mp3";
	}

	public String getStAudioPath(String url) {
		return getStructedDir() + "/" + getStAudioName(url);
	}

	public String getStVideoName(String url) {
		String fName = getFileName(url);
		return fName + ".mp4";
	}

	public String getStVideoPath(String url) {
		return getStructedDir() + "/" + getStVideoName(url);
	}

	public Set<String> getSyllabusDayDownloadUrls(SyllabusPlanDay day) {

		// The URL set is cached on the day. An empty result is never treated as cached, so it is
		// recomputed on each call.
		if (day.getDownloadUrls().size() > 0) {
			return day.getDownloadUrls();
		}

		Set<String> urls = new HashSet<String>();

		Set<String> links = SyllabusPlanDay.getAllLinks(day);
		UniqueList<Integer> videoIds = ProtocolUtil.getVideoIds(links);
		UniqueList<Integer> stIds = ProtocolUtil.getStIds(links);

		for (Integer id : videoIds) {
			VideoBean video = VideoManager.getInstance().getCachedVideo(id);
			if (video != null) {
				urls.add(video.getFile());
			}
		}

		for (Integer id : stIds) {
			StructuredTrainingBean st = MovementManager.getInstance().getSt(id);
			if (st != null) {
				for (StructuredTrainingItem item : st.getContentObj()) {
					MovementBean	movementBean = MovementManager.getInstance().getCachedMovement(item.getmId());
					if(movementBean != null){
						urls.add(movementBean.getData());
						// Title audio is added only when present, while movement data is added as
						// returned.
						if(movementBean.getTitleAudio() != null){
							urls.add(movementBean.getTitleAudio());
						}
					}
				}
			}
		}

		day.setDownloadUrls(urls);
		return urls;
	}

	public DownloadInfo getSyllabusDayInfo(SyllabusPlanDay day) {
		Set<String> urls = getSyllabusDayDownloadUrls(day);
		// Matches a record against the whole URL set exactly.
		return getDownloadInfo(new ArrayList<String>(urls), true);
	}

	public DownloadTask getSyllabusDayJob(SyllabusPlanDay day) {
		Set<String> urls = getSyllabusDayDownloadUrls(day);
		return getDownloadJob(new ArrayList<String>(urls), true);
	}
	
	
	/**
	 * Sums video sizes converted from MB to bytes and the dataSize of each distinct movement
	 * counted once; title audio is not included. For example, a 2.5 MB video adds 2621440 bytes,
	 * and the compound assignment truncates the double back to long.
	 */
	public final long getSyllabusDownloadSize(SyllabusPlanDay sday){
		long size = 0;
		if(sday != null){
			Set<String> links = SyllabusPlanDay.getAllLinks(sday);
			UniqueList<Integer> videoIds = ProtocolUtil.getVideoIds(links);
			UniqueList<Integer> stIds = ProtocolUtil.getStIds(links);

			for (Integer id : videoIds) {
				VideoBean video = VideoManager.getInstance().getCachedVideo(id);
				if (video != null) {
					size += (1024*1024*video.getFileSize().doubleValue());
				}
			}
			Set<Long> movementIds = new HashSet<Long>();
			for (Integer id : stIds) {
				StructuredTrainingBean st = MovementManager.getInstance().getSt(id);
				if (st != null) {
					for (StructuredTrainingItem item : st.getContentObj()) {
						MovementBean	movementBean = MovementManager.getInstance().getCachedMovement(item.getmId());
						if(movementBean != null && !movementIds.contains(movementBean.getId())){
							movementIds.add(movementBean.getId());
							size += movementBean.getDataSize();
						}
					}
				}
			}
		}
		return size;
	}
	
	/**
	 * Video files sit directly in the video folder, named by getFileName.
	 */
	public File getVideoFile(String url) {
		return new File(getVideoDir(), getFileName(url));
	}

	public String getVideoPath(String url) {
		return getVideoFile(url).getAbsolutePath();
	}

	/**
	 * 将视频目录下各子文件夹中的 mp4 文件移到视频目录，并清空这些子文件夹
	 */
	public void flattenVideoDirs() {
		File parentDir = getVideoDir();
		File[] subs = getVideoDir().listFiles();
		if (subs != null) {
			for (File sub : subs) {
				if (sub.isDirectory()) {
					File[] files = sub.listFiles();
					if (files != null) {
						for (File f : files) {
							if (!f.getName().endsWith(".mp4")) {
								continue;
							}

							File target = new File(parentDir, f.getName());
							// An existing file of the same name is kept and the one in the
							// subfolder is not moved.
							if (!target.exists()) {
								f.renameTo(target);
							}
						}
					}
					// Runs after the move loop, so files still in the subfolder (non-mp4 files, or
					// ones whose name was taken) are cleared along with it.
					FileUtil.deleteAllFilesExcept(sub, null);
				}
			}
		}
	}

	/**
	 * Registers video files found on disk that no record covers yet, so they show up as completed
	 * downloads; the list is saved once at the end.
	 */
	public void importDownloadedVideos() {
		File[] fs = getVideoDir().listFiles();
		if (fs != null) {
			for (File f : fs) {
				if (f.isDirectory()) {
					continue;
				}
				String fn = f.getName();
				VideoBean v = VideoManager.getInstance().getVideoByFileName(fn);
				if (v == null) {
					continue;
				}

				DownloadInfo info = getDownloadInfo(v.getFile());
				if (info != null) {
					continue;
				}

				info = new DownloadInfo();
				info.setExtra(JsonUtil.toJsonString(v));
				DownloadItem item = new DownloadItem();
				item.setUrl(v.getFile());
				item.setFile(f.getAbsolutePath());
				item.setExtra(JsonUtil.toJsonString(v));
				// Position equals length, so the item reads as fully downloaded; a 10 MB video
				// gets 10485760 for both.
				item.setLength((long) (1024 * 1024 * v.getFileSize().doubleValue()));
				item.setPosition(item.getLength());
				info.addItems(item);

				downloadInfos.add(info);
			}
		}

		store(AppManager.getInstance().getAppContext());
	}

	@Override
	protected void initImpl(Context context) {

		// The order matters: loading comes first so the import below sees existing records and
		// skips them, and flattening comes before the import so files moved out of subfolders get
		// registered.
		List<DownloadInfo> list = FileUtil.loadList(context, "KEY_FILE_DOWNLOAD_INFO",
				DownloadInfo.class);
		if (list != null) {
			downloadInfos.addAll(list);
		}

		flattenVideoDirs();

		importDownloadedVideos();
	}

	public boolean isMovementDownloadFinished(MovementBean m) {
		if (m == null) {
			return false;
		}
		// Only checks that the file exists; nothing is compared against the expected size.
		boolean vd = new File(getStVideoPath(m.getData())).exists();
		boolean ad = (m.getTitleAudio() == null || m.getTitleAudio().trim().length() == 0 || new File(
				getStAudioPath(m.getTitleAudio())).exists());
		// The video file is required, and the title audio file too when the movement has one.
		return vd && ad;
	}

	/**
	 * Every item's movement must be cached and complete; an empty content list counts as finished.
	 */
	public boolean isStructedTrainingDownloadFinished(StructuredTrainingBean st) {
		if (st == null) {
			return false;
		}

		for (StructuredTrainingItem item : st.getContentObj()) {
			MovementBean	movementBean = MovementManager.getInstance().getCachedMovement(item.getmId());
			if(movementBean == null || !isMovementDownloadFinished(movementBean)){
				return false;
			}
		}

		return true;
	}

	public boolean isSyllabusDayDownloadFinished(SyllabusPlanDay day) {
		if (day == null) return false;
		
		// Each task is checked by its explicit video id first, then its structured training id,
		// then its link protocol. Tasks that match none of these are ignored, and an empty day
		// counts as finished.
		List<SyllabusItem> items = day.getTasks();
		for (SyllabusItem item : items) {
			if (item.getVideoId() != null) {
				VideoBean video = VideoManager.getInstance().getCachedVideo(item.getVideoId());
				if (video == null || !isVideoDownloadFinished(video)) {
					return false;
				}
			} else if (item.getStId() != null) {
				long stId = item.getStId();
				StructuredTrainingBean st = MovementManager.getInstance().getSt(stId);
				if (st == null || !isStructedTrainingDownloadFinished(st)) {
					return false;
				}
			} else if (ProtocolUtil.isProtocolMatch(item.getLinkUrl(), "/video")) {
				int videoId = ProtocolUtil.getVideoId(item.getLinkUrl());
				VideoBean video = VideoManager.getInstance().getCachedVideo(videoId);
				if (video == null || !isVideoDownloadFinished(video)) {
					return false;
				}
				
			} else if (ProtocolUtil.isProtocolMatch(item.getLinkUrl(), "/stTraining")) {
				long stId = ProtocolUtil.getStId(item.getLinkUrl());
				StructuredTrainingBean st = MovementManager.getInstance().getSt(stId);
				if (st == null || !isStructedTrainingDownloadFinished(st)) {
					return false;
				}
				
			}
		}

		return true;
	}

	public boolean isVideoDownloadFinished(VideoBean v) {
		if (v == null) {
			return false;
		}
		return getVideoFile(v.getFile()).exists();
	}

	/**
	 * Removes by equality, without the lock that the search loops use.
	 */
	public void removeDownloadInfo(DownloadInfo info) {
		if (info != null) {
			downloadInfos.remove(info);
		}
	}

	/**
	 * Sets position to 0 on every listed item whose URL appears in the given record, so no other
	 * record keeps showing progress for a deleted file. A null or empty record does nothing.
	 */
	void resetDownloadInfoProgress(DownloadInfo info) {
		if (info == null || info.getItems().size() == 0) {
			return;
		}

		Set<String> urls = new HashSet<String>();
		for (DownloadItem item : info.getItems()) {
			urls.add(item.getUrl());
		}

		synchronized (downloadInfos) {
			for (DownloadInfo i : downloadInfos) {
				for (DownloadItem item : i.getItems()) {
					if (urls.contains(item.getUrl())) {
						item.setPosition(0);
					}
				}
			}
		}
	}

	public DownloadTask startDownload(String path, String url) {

		// Reuses any pool job found for this URL. Otherwise a record is built, but it is never
		// added to the list, so this download is not saved.
		DownloadTask job = DownloadPool.getInstance().getJob(url);
		if (job == null) {
			DownloadInfo info = createInfo(path, url, null);
			synchronized (downloadInfos) {
				for (DownloadInfo d : downloadInfos) {
					if (d.equals(info)) {
						info = d;
						break;
					}
				}
			}

			job = new DownloadTask(info);
			job.addListener(jobListener);
			DownloadPool.getInstance().addJob(job);
		}
		return job;
	}

	/**
	 * Collects the cached movements of all the given trainings and starts them with save false, so
	 * no record is listed or saved.
	 */
	public DownloadTask startDownloadSt(StructuredTrainingBean... sts) {
		List<MovementBean> ms = new ArrayList<MovementBean>();
		for (StructuredTrainingBean st : sts) {
			for (StructuredTrainingItem item : st.getContentObj()) {
				MovementBean	movementBean = MovementManager.getInstance().getCachedMovement(item.getmId());
				if(movementBean != null){
					ms.add(movementBean);
				}
			}
		}
		List<DownloadParam> ps = createMovementDownloadParams(ms);
		return startDownload(false, ps);
	}

	public DownloadTask startDownloadSyllabusDay(SyllabusPlanDay day) {
		Set<String> links = SyllabusPlanDay.getAllLinks(day);
		UniqueList<Integer> videoIds = ProtocolUtil.getVideoIds(links);
		UniqueList<Integer> stIds = ProtocolUtil.getStIds(links);

		List<VideoBean> vs = new ArrayList<VideoBean>();
		List<MovementBean> ms = new ArrayList<MovementBean>();
		for (Integer id : videoIds) {
			VideoBean video = VideoManager.getInstance().getCachedVideo(id);
			if (video != null) {
				vs.add(video);
			}
		}

		for (Integer id : stIds) {
			StructuredTrainingBean st = MovementManager.getInstance().getSt(id);
			if (st != null) {
				for (StructuredTrainingItem item : st.getContentObj()) {
					MovementBean	movementBean = MovementManager.getInstance().getCachedMovement(item.getmId());
					if(movementBean != null){
						ms.add(movementBean);
					}
				}
			}
		}

		// Movement parameters come before video parameters; the combined record is listed and
		// saved.
		List<DownloadParam> ps = new ArrayList<DownloadParam>();
		ps.addAll(createMovementDownloadParams(ms));
		ps.addAll(createVideoDownloadParams(vs));
		return startDownload(true, ps);
	}

	public DownloadTask startDownloadVideo(VideoBean... vs) {
		List<DownloadParam> ps = createVideoDownloadParams(vs);
		return startDownload(true, ps);
	}

	/**
	 * Returns the first listed record that matches; any exception while searching also gives null.
	 */
	public DownloadInfo getDownloadInfo(String url, boolean exactly) {
		try{
			synchronized (downloadInfos) {
				for (DownloadInfo info : downloadInfos) {
					if (DownloadInfo.isMatchUrl(info, url, exactly)) {
						return info;
					}
				}
			}
		}catch(Exception ex){

		}
		return null;
	}

	public DownloadTask getDownloadJob(String url, boolean exactly) {
		return DownloadPool.getInstance().getJob(url, exactly);
	}

	public void removeDownloadInfo(String url) {
		synchronized (downloadInfos) {
			for (DownloadInfo info : downloadInfos) {
				// Returns right after the removal, so the iterator is not used once the list has
				// changed.
				if (DownloadInfo.isMatchUrl(info, url, true)) {
					downloadInfos.remove(info);
					return;
				}
			}
		}
	}

	public void cancelDownloadRightNow(String url, boolean deleteFile) {
		// Loops because several pool jobs may hold the same URL. Each pass cancels only this URL
		// but removes the whole job from the pool, and the loop ends only once the pool returns no
		// job for the URL.
		while (true) {
			DownloadTask job = DownloadPool.getInstance().getJob(url, true);
			if (job == null) {
				break;
			}
			job.cancel(url);

			DownloadPool.getInstance().removeJob(job);
			if (deleteFile) {
				DownloadItem item = DownloadInfo.getItem(job.getInfo(), url);
				FileUtil.deleteFileByPath(item.getFile(), DownloadTask.getCacheFile(item.getFile()).getAbsolutePath());
			}
		}
	}

	public DownloadTask getDownloadJob(List<String> url, boolean exactly) {
		return DownloadPool.getInstance().getJob(url, exactly);
	}

	public DownloadInfo getDownloadInfo(List<String> url, boolean exactly) {
		try {
			synchronized (downloadInfos) {
				for (DownloadInfo info : downloadInfos) {
					if (DownloadInfo.isMatchUrl(info, exactly, url.toArray(new String[0]))) {
						return info;
					}
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	public List<DownloadParam> createVideoDownloadParams(VideoBean... vs) {
		return createVideoDownloadParams(Arrays.asList(vs));
	}

	public List<DownloadParam> createMovementDownloadParams(MovementBean... ms) {
		return createMovementDownloadParams(Arrays.asList(ms));
	}

	public DownloadTask startDownload(boolean save, DownloadParam... ps) {
		return startDownload(save, Arrays.asList(ps));
	}

	public DownloadTask startDownload(boolean save, List<DownloadParam> ps) {

		// May return an equal record that is already listed, instead of a new one.
		DownloadInfo info = createInfo(ps);

		// When saving, the record is listed and the list saved before any job is looked up.
		if (save) {
			downloadInfos.add(info);
		}

		if (save) {
			store(AppManager.getInstance().getAppContext());
		}

		// A job already in the pool for this record is reused, so starting the same set twice does
		// not create a second task.
		DownloadTask job = DownloadPool.getInstance().getJob(info);
		if (job == null) {
			job = new DownloadTask(info);
			job.addListener(jobListener);
			DownloadPool.getInstance().addJob(job);
		}

		return job;
	}

	/**
	 * Writes the whole list; called from the job listener as well as from the public methods.
	 */
	private void store(Context context) {
		FileUtil.save(context, "KEY_FILE_DOWNLOAD_INFO", downloadInfos);
	}
}
