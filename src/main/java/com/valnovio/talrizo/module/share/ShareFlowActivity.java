/*
 * Builds a shareable poster image from a chosen background and the user's workout data, then hands
 * it to a share target or saves it to the device. init reads the flow type and plan ids from the
 * bundle, seeds posterList with a built-in first poster in the run-map and structured flows, and
 * merges posters from PosterManager. When PosterManager has none it requests them and waits for
 * NOTIFICATION_POSTER_PREPARED, then feeds the list to a ViewPager. In the run flow it also draws
 * the recorded route on a full-screen map, screenshots it after a delay and swaps that image into
 * the first poster. A share button tap renders the current page through createPoster and routes
 * the result through shareToTarget.
 */
package com.valnovio.talrizo.module.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import androidx.viewpager.widget.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.LocationBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.SharePosterBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.RunRecordBean;
import com.talrizo.core.bean.RouteSegBean;
import com.talrizo.core.bean.SavedRunRecordBean;
import com.talrizo.core.bean.ServerRouteSeg;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.UserVideoHistoryStatBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.poster.PosterManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.feed.feededit.FeedEditActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 不论哪种flow，最终都会产生海报图片，然后开始分享

public class ShareFlowActivity extends BaseActivityPh implements AMap.OnMapLoadedListener, AMap.OnMapScreenShotListener, NotificationCenter.NotificationListener {

    /**
     * Boxed so that null means no plan was passed. init sets both only when both bundle values
     * differ from -1, and promotePlanPoster requires both to be non-null.
     */
    private Integer planId, planItemId;

    private MapView mapView;
    private AMap aMap;
    /**
     * Rebuilt for every route segment in drawRoute; held in a field only so onDestroy can drop it.
     */
    private PolylineOptions routeOptions;

    private CircleOptions circleOptions;
    private Circle circle;
    /**
     * Route and dashed-link widths are replaced in init by density-based values, so these initial
     * values apply only until then.
     */
    private int routeWidth = 16;
    private int dottedLineWidth = 8;
    private int dottedLineColor = 0xff898989;
    /**
     * Holds one color per location of the segment currently being drawn, so its length matches the
     * point list given to the same polyline.
     */
    private List<Integer> routeColors = new ArrayList<Integer>();
    /**
     * Bounding box of every recorded location. drawRoute seeds it from the first point and
     * updateBounds widens it; fitCameraToRoute frames the camera from it.
     */
    private double maxLat, maxLon, minLat, minLon;
    /**
     * Speed extremes across the whole run. speedRange is their difference, and speedColor divides
     * by it only after checking for zero.
     */
    private float maxSpeed, minSpeed, speedRange;

    /**
     * Formatted run figures produced by fillRunStats and read whenever a run poster or run layout
     * is filled; they stay null until a run record has been loaded.
     */
    private String distanceText, timeText, paceText, kcalText;
    /**
     * Overwritten for every location drawn, so only the last point of the last segment survives.
     */
    private LatLng lastLatLng;


    /**
     * Flows 2 and 5 also get their own module ids in init, and flow 2 hides the calorie block in
     * createPoster.
     */
    private int shareFlow = 0;   // 3-跑步详细数据（地图截图）  4-结构化训练  其余为普通训练数据

    private int shareTarget = 0;   // 0 - FT  1-微信朋友圈 2-微信好友 3-QQ 4-微博 5-保存到本地
    /**
     * Screen size from init. Posters are measured at exactly this size, and the map size used when
     * fitting the camera is set equal to it.
     */
    private int screenWidth = 0, screenHeight = 0, mapWidth = 0, mapHeight = 0;
    /**
     * headerCount is the number of pages the adapter places before the posters, so a pager
     * position minus headerCount gives the posterList index. posterCount is the list size;
     * together they locate the last page for the arrow buttons.
     */
    private int headerCount = 0, posterCount = 0;
    /**
     * Shared by all six share buttons. Each button's tag is its target number, read here into
     * shareTarget before any poster is built, because both createPoster and shareToTarget branch
     * on it.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int index = viewPager.getCurrentItem();
                shareTarget = (Integer)v.getTag();

                // In the run flow the first page is the map-screenshot poster. It is addressed
                // directly by pager index and rendered in editing mode without a QR code. Its
                // photo becomes the screenshot path only after the map capture finishes, so until
                // the cached bitmap can be found, a tap shares nothing.
                if (index == 0 && shareFlow == 3) {
                    SharePosterBean poster = posterList.get(index);
                    Bitmap posterBitmap = PosterManager.getInstance().getCachedPosterBitmap(poster.getPhoto());
                    if (posterBitmap != null) {
                        ShareObjectBean finalPoster = createPoster(poster, posterBitmap, true, false);
                        shareToTarget(finalPoster, null);
                    }
                    return;
                }

                // Maps the pager position to a poster index. Example: with one header page,
                // position 3 gives posterList index 2, while position 0 gives -1, which is treated
                // as no poster and shows a toast.
                int plainIndex = index - headerCount;
                boolean hasPoster = !(plainIndex < 0 || plainIndex >= posterList.size());
                if (hasPoster) {
                    // Targets 0 and 5 (the in-app feed and saving locally) ask for no QR code.
                    // Every other target asks for one, still subject to the config switch checked
                    // in createPoster.
                    boolean isFtShare = shareTarget == 0 || shareTarget == 5;
                    boolean withQrCode = !isFtShare;
                    SharePosterBean poster = posterList.get(plainIndex);

                    if (poster.isLocalPoster()) {
                        // 本地海报用特殊方式取图
                        Bitmap posterBitmap = PosterManager.getInstance().getLocalPosterBitmap(poster.getPhoto());
                        if (posterBitmap != null) {
                            ShareObjectBean finalPoster = makePoster(poster, posterBitmap, withQrCode);
                            // The poster id goes to shareToTarget so channel shares can be
                            // reported against it. When no bitmap is found, nothing is shared and
                            // no message is shown.
                            shareToTarget(finalPoster, poster.getId());
                        }
                    } else {
                        Bitmap posterBitmap = PosterManager.getInstance().getCachedPosterBitmap(poster.getPhoto());
                        if (posterBitmap != null) {
                            ShareObjectBean finalPoster = makePoster(poster, posterBitmap, withQrCode);
                            shareToTarget(finalPoster, poster.getId());
                        }
                    }
                } else {
                    ViewUtil.showToast(getContext(), "没有海报~");
                }

            } catch (Throwable t) {
            }
        }
    };


    private ViewPager viewPager;
    private PosterPagerAdapter pagerAdapter;
    private View cachedViewOne, cachedViewTwo, cachedViewThree, cachedViewFour, cachedViewFive;
    private View prevPageButton, nextPageButton;

    private String trainName, trainKcal, trainTime;
    /**
     * Tag passed to every share log call; read from the bundle and may be null.
     */
    private String sharePosterTag;

    /**
     * Pager contents in display order. In flows 3 and 4 index 0 starts as the built-in poster;
     * outside flow 3, promotePlanPoster may move a plan poster in front of it.
     */
    private List<SharePosterBean> posterList = new ArrayList<SharePosterBean>();
    /**
     * Null until the map capture has been stored. The save case in shareToTarget passes it on as
     * it stands.
     */
    private String screenshotPath = null;
    /**
     * Run record JSON from the bundle, read only in the run flow.
     */
    private String shareDataJson;

    @Override
    protected void reloadUi(ModelNotifier arg) {
    }

    /**
     * Poster events may arrive off the main thread. List and adapter changes are therefore posted
     * to the main thread.
     */
    @Override
    public void onNotification(String name, Object param) {
        // onMapScreenShot assigns screenshotPath before sending this notification. So when the
        // posted task runs, index 0 (the run-map poster seeded first in init) points at the saved
        // PNG.
        if ("NOTIFICATION_POSTER_SCREENSHOT_DONE".equals(name)) {
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    posterList.get(0).setPhoto(screenshotPath);
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        } else if ("NOTIFICATION_POSTER_DOWNLOAD_DONE".equals(name)) {
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        } else if ("NOTIFICATION_POSTER_PREPARED".equals(name)) {
            // Loading is dismissed on the calling thread at once, while the list work below waits
            // for the main thread.
            hideLoading();
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    // Fetched posters are appended after any built-in first poster, then the plan
                    // poster is moved to the front. The adapter is given the list again and both
                    // counters are refreshed, so index mapping and the last-page check use the new
                    // size.
                    posterList.addAll(PosterManager.getInstance().getPosters());
                    promotePlanPoster();

                    pagerAdapter.setPosters(posterList);
                    headerCount = pagerAdapter.getHeaderCount();
                    posterCount = posterList.size();
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // The bundle is dereferenced directly, so init needs a non-null one. -1 is the
        // missing-value default for both plan keys, and if either is missing, both fields stay
        // null.
        final int planId = savedInstanceState.getInt("KEY_I_PLAN_ID", -1);
        final int planItemId = savedInstanceState.getInt("KEY_I_PLAN_ITEM_ID", -1);
        if (planId != -1 && planItemId != -1) {
            this.planId = planId;
            this.planItemId = planItemId;
        }
        setContentView(R.layout.activity_share_flow);

        // Storage permission is asked up front only when PosterManager reports it is needed.
        // Either outcome is recorded on PosterManager; otherwise it is told the permission is
        // granted.
        if (PosterManager.getInstance().needRequestPermission()) {
            PermissionUtil.checkPermissionStoreage(getBaseActivity(), new Runnable() {
                @Override
                public void run() {
                    PosterManager.getInstance().setPermissionGranted(true);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    PosterManager.getInstance().setPermissionGranted(false);
                }
            });
        } else {
            PosterManager.getInstance().setPermissionGranted(true);
        }
        // Registered before any poster loading starts, so download and screenshot completions are
        // not missed. The PREPARED listener is added further down, and only when a request is
        // actually made.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_POSTER_DOWNLOAD_DONE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_POSTER_SCREENSHOT_DONE");

        sharePosterTag = savedInstanceState.getString("KEY_S_SHARE_POSTER_TAG");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 按屏幕密度计算路线宽度
        routeWidth = (int)dm.density * 4;
        // The cast applies to density before the multiplication, so the fraction is dropped.
        // Example: density 2.75 gives a route width of 2*4 = 8 and a dashed width of 4.
        dottedLineWidth = (int)dm.density * 2;
        // The map is sized to the whole screen, and these same values are passed when the camera
        // is fitted to the route bounds.
        mapWidth = screenWidth;
        mapHeight = screenHeight;

        pagerAdapter = new PosterPagerAdapter(this);

        // The flow number decides which built-in poster is seeded, which module id is sent with
        // the poster request, and later which data layout createPoster shows.
        shareFlow = savedInstanceState.getInt("KEY_I_SHARE_FLOW", 0);
        pagerAdapter.setShareFlow(shareFlow);

        Integer shareModule = null;
        String shareModuleItemId = null;
        // Run flow. A MapView is created in code at full screen size and appended as the last
        // child of rootView, which is how onMapScreenShot later finds it to hide it.
        // mapView.onCreate runs before getMap, and setupMap runs before loadRunRecord, so
        // listeners and gesture settings are in place before the route is drawn.
        if (shareFlow == 3) {
            // 分享详细跑步数据
            showLoading();
            shareModule = 3;
            shareDataJson = savedInstanceState.getString("KEY_S_SHARE_DATA", null);
            final ViewGroup rootView = (ViewGroup)findViewById(R.id.rootView);
            mapView = new MapView(this);
            mapView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
            rootView.addView(mapView);
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();

            // 第一个特殊项目为跑步地图海报，本地预置
            SharePosterBean specialPoster = new SharePosterBean();
            // Its photo starts as a bundled file name and is replaced by the screenshot path once
            // the map has been captured.
            specialPoster.setRunMapPoster(true);
            specialPoster.setPhoto("struct_poster.jpg");
            posterList.add(specialPoster);

            setupMap();
            loadRunRecord();   // 解析数据，绘制路线

        } else if (shareFlow == 5) {
            shareModule = 5;
        } else if (shareFlow == 4) {
            // 结构化训练
            shareModule = 4;

            // 第一个特殊项目为本地结构化训练海报
            SharePosterBean specialPoster = new SharePosterBean();
            // Marked local so the click handler loads it through getLocalPosterBitmap rather than
            // from the download cache.
            specialPoster.setLocalPoster(true);
            specialPoster.setPhoto("struct_poster.jpg");
            posterList.add(specialPoster);
        } else if (shareFlow == 2) {
            shareModule = 2;
        } else {
            shareModule = 1;
            // The module item id is a program id. It is taken from the program extra when that is
            // present, and replaced by the program found for the video extra when that lookup
            // succeeds, so a resolved video wins over a program id.
            final int programId = getIntent().getIntExtra("KEY_I_PROGRAM_ID", -1);
            if (programId >= 0 ){
                shareModuleItemId = ""+programId;
            }
            final int videoId = getIntent().getIntExtra("KEY_I_VIDEO_ID", -1);
            if (videoId >= 0) {
                ProgramBean program2 = ProgramManager.getInstance().getCachedProgramByVideoId(videoId);
                if (program2 != null) {
                    shareModuleItemId = ""+program2.getId();
                }
            }
        }

        // Posters already held by PosterManager are used at once. Only when there are none does
        // the activity show loading and request them; the rest then arrive via
        // NOTIFICATION_POSTER_PREPARED.
        List<SharePosterBean> localPosters = PosterManager.getInstance().getPosters();
        posterList.addAll(localPosters);
        promotePlanPoster();

        // headerCount is read back from the adapter after both setShareFlow and setPosters have
        // run. posterCount records the list size at this moment and is refreshed when prepared
        // posters arrive.
        pagerAdapter.setPosters(posterList);
        headerCount = pagerAdapter.getHeaderCount();
        posterCount = posterList.size();

        if (localPosters == null || localPosters.size() == 0) {
            // 没有海报时显示进度并请求海报
            showLoading();
            // Registered only here, so the PREPARED handler runs only when the initial list was
            // empty.
            NotificationCenter.getInstance().addListener(this, "NOTIFICATION_POSTER_PREPARED");
            PosterManager.getInstance().preparePosters(getContext(), shareModule, shareModuleItemId);
        }

        // Each tag is the target number that shareClickListener casts back to an Integer. The
        // numbering matches the shareTarget field and the cases in shareToTarget.
        View ftSharebtn = findViewById(R.id.share_ft);
        ftSharebtn.setTag(0);
        ftSharebtn.setOnClickListener(shareClickListener);

        View wxFeedBtn = findViewById(R.id.share_weixin_feed);
        wxFeedBtn.setTag(1);
        wxFeedBtn.setOnClickListener(shareClickListener);

        View wxBtn = findViewById(R.id.share_weixin);
        wxBtn.setTag(2);
        wxBtn.setOnClickListener(shareClickListener);

        View qqBtn = findViewById(R.id.share_qq);
        qqBtn.setTag(3);
        qqBtn.setOnClickListener(shareClickListener);

        View wbBtn = findViewById(R.id.share_sina);
        wbBtn.setTag(4);
        wbBtn.setOnClickListener(shareClickListener);

        View saveToDiskBtn = findViewById(R.id.share_save_to_disk);
        saveToDiskBtn.setTag(5);
        saveToDiskBtn.setOnClickListener(shareClickListener);

        // The arrow buttons step the pager one page with smooth scrolling. ViewPager clamps the
        // requested position to its page range, so a tap at either end stays on the current page.
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        prevPageButton = findViewById(R.id.prev_page);
        nextPageButton = findViewById(R.id.next_page);
        // The initial arrow state assumes the pager opens on its first page.
        prevPageButton.setVisibility(View.INVISIBLE);
        nextPageButton.setVisibility(View.VISIBLE);
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                viewPager.setCurrentItem(index-1, true);
            }
        });
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                viewPager.setCurrentItem(index+1, true);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: with one header page and four posters, position 4 is the last page and
                // hides the next arrow. With only one page in total, position 0 matches the first
                // branch, so the next arrow still shows.
                if (position == 0) {
                    // 第一页，隐藏上一页按钮
                    prevPageButton.setVisibility(View.INVISIBLE);
                    nextPageButton.setVisibility(View.VISIBLE);
                } else if (position == posterCount+headerCount-1) {
                    // 最后一页，隐藏下一页按钮
                    prevPageButton.setVisibility(View.VISIBLE);
                    nextPageButton.setVisibility(View.INVISIBLE);
                } else {
                    // 前向按扭和后向按扭同时显示
                    prevPageButton.setVisibility(View.VISIBLE);
                    nextPageButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The hint overlay fades in only the first time this screen is shown. The shown flag is
        // saved at once, so the overlay does not reappear even if the user leaves immediately.
        boolean isMaskViewShow = AppUtil.isMaskViewHasShown(getContext(), "KEYSP_MASK_VIEW_SHARE_FLOW");
        if (!isMaskViewShow) {
            View maskHint = findViewById(R.id.maskHint);
            maskHint.setVisibility(View.VISIBLE);
            maskHint.setAlpha(0);
            maskHint.animate().alpha(1f).start();
            AppUtil.setMaskViewShown(getContext(), "KEYSP_MASK_VIEW_SHARE_FLOW");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // While the hint overlay is visible, back only dismisses it. Any error during the
            // lookup falls through to normal back handling.
            View maskHint = findViewById(R.id.maskHint);
            if (maskHint.getVisibility() == View.VISIBLE) {
                maskHint.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e){

        }
        super.onBackPressed();
    }

    /**
     * Buildings and map labels are switched off once the map loads, so they are absent from the
     * later screenshot.
     */
    @Override
    public void onMapLoaded() {
        aMap.showBuildings(false);
        aMap.showMapText(false);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        hideLoading();
    }

    /**
     * Receives the captured map after drawRoute's delayed request. shareTarget is set to 5 here,
     * and every share button tap overwrites it again before use. The map view is hidden on the
     * main thread; the PNG is then written, the notification sent and the bitmap recycled, in that
     * order. The listener reads screenshotPath, and the bitmap cannot be used after recycle.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
        hideLoading();
        if (bitmap != null) {
            shareTarget = 5;
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    // 截图完成后隐藏地图
                    ViewGroup rootView = (ViewGroup)findViewById(R.id.rootView);
                    // mapView was the last view added to rootView in init, so hiding the last
                    // child hides the map. Like the other view changes in this class, this is
                    // posted to the main thread.
                    View lastChild = rootView.getChildAt(rootView.getChildCount() - 1);
                    if (lastChild != null) {
                        lastChild.setVisibility(View.GONE);
                    }
                }
            });
            // The name is built from the current time to the second, so two captures within the
            // same second would share a name.
            String fileName = "TalriZo-" + DateFormat.format("yyyy-MM-dd-kk-mm-ss", System.currentTimeMillis()).toString()
                    + ".png";
            screenshotPath = PosterManager.getInstance().getScreenshotPath(fileName);
            BitmapUtils.storeBitmapToFile(bitmap, screenshotPath, Bitmap.CompressFormat.PNG, 100);
            NotificationCenter.getInstance().notify("NOTIFICATION_POSTER_SCREENSHOT_DONE", null);
            bitmap.recycle();
        }
    }

    /**
     * Non-editing render, used for every pager poster except the run flow's first page.
     */
    private ShareObjectBean makePoster(SharePosterBean poster, Bitmap posterBitmap, boolean withQrCode) {
        return createPoster(poster, posterBitmap, false, withQrCode);
    }

    /**
     * Renders a poster without attaching it to the window. It inflates the poster layout, shows
     * the data block that fits the flow and poster kind, measures it at screen size, sets the
     * background, captures the view and recycles the source bitmap. For target 5 it saves the
     * image and returns null; otherwise it returns a share object holding the image and a caption.
     */
    private ShareObjectBean createPoster(final SharePosterBean poster, final Bitmap posterBitmap,
                                          boolean editing, final boolean withQrCode) {
        View contentView = View.inflate(getContext(), R.layout.share_poster_screenshot, null);

        Typeface typeFace = FontManager.getInstance().getTypeface(getContext());

        TextView mapText1 = (TextView)contentView.findViewById(R.id.map_text1);
        TextView mapText1Unit = (TextView)contentView.findViewById(R.id.map_text1_unit);
        TextView mapText2 = (TextView)contentView.findViewById(R.id.map_text2);
        TextView mapText2Unit = (TextView)contentView.findViewById(R.id.map_text2_unit);
        TextView mapText3 = (TextView)contentView.findViewById(R.id.map_text3);
        TextView mapText3Unit = (TextView)contentView.findViewById(R.id.map_text3_unit);
        TextView mapText4 = (TextView)contentView.findViewById(R.id.map_text4);
        TextView mapText4Unit = (TextView)contentView.findViewById(R.id.map_text4_unit);
        // The app typeface is applied to the value and unit views of both run layouts whatever the
        // flow, so whichever one is visible uses it.
        mapText1.setTypeface(typeFace);
        mapText1Unit.setTypeface(typeFace);
        mapText2.setTypeface(typeFace);
        mapText2Unit.setTypeface(typeFace);
        mapText3.setTypeface(typeFace);
        mapText3Unit.setTypeface(typeFace);
        mapText4.setTypeface(typeFace);
        mapText4Unit.setTypeface(typeFace);

        TextView runText1 = (TextView)contentView.findViewById(R.id.run_text1);
        TextView runText1Unit = (TextView)contentView.findViewById(R.id.run_text1_unit);
        TextView runText2 = (TextView)contentView.findViewById(R.id.run_text2);
        TextView runText2Unit = (TextView)contentView.findViewById(R.id.run_text2_unit);
        TextView runText3 = (TextView)contentView.findViewById(R.id.run_text3);
        TextView runText3Unit = (TextView)contentView.findViewById(R.id.run_text3_unit);
        TextView runText4 = (TextView)contentView.findViewById(R.id.run_text4);
        TextView runText4Unit = (TextView)contentView.findViewById(R.id.run_text4_unit);
        runText1.setTypeface(typeFace);
        runText1Unit.setTypeface(typeFace);
        runText2.setTypeface(typeFace);
        runText2Unit.setTypeface(typeFace);
        runText3.setTypeface(typeFace);
        runText3Unit.setTypeface(typeFace);
        runText4.setTypeface(typeFace);
        runText4Unit.setTypeface(typeFace);

        // The QR code needs both the global config switch and the caller's request. The run
        // editing branch below hides it again regardless.
        if (SystemConfigManager.getInstance().isShareQrcodeEnabled() && withQrCode) {
            contentView.findViewById(R.id.qrcode_img).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.qrcode_img).setVisibility(View.GONE);
        }
        // Default caption. The run flow replaces it with one containing distanceText, and flow 1
        // may replace it with the promotion text built further down.
        String shareText = "我正在FitTime变得更好，一起见证我的成长吧";

        if (shareFlow == 3) {  // 跑步数据
            shareText = "我在FitTime跑步"+distanceText+"公里，您也快来加入我吧";
            // 详细完整的跑步数据
            if (editing) {
                contentView.findViewById(R.id.qrcode_img).setVisibility(View.GONE);
                contentView.findViewById(R.id.bottom_mask).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.struct_data_detail).setVisibility(View.GONE);
                contentView.findViewById(R.id.struct_bottom).setVisibility(View.GONE);
                contentView.findViewById(R.id.train_data_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.run_data_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.run_map_layout).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.share_train_logo).setVisibility(View.GONE);
                contentView.findViewById(R.id.share_run_logo).setVisibility(View.VISIBLE);

                View layoutDataRun = contentView.findViewById(R.id.run_map_layout);

                TextView distanceView = (TextView)layoutDataRun.findViewById(R.id.map_text1);
                TextView timeView = (TextView)layoutDataRun.findViewById(R.id.map_text2);
                TextView paceView = (TextView)layoutDataRun.findViewById(R.id.map_text3);
                TextView kcalView = (TextView)layoutDataRun.findViewById(R.id.map_text4);

                distanceView.setText(distanceText);
                timeView.setText(paceText);
                paceView.setText(timeText);
                kcalView.setText(kcalText);
            } else {
                // Other run-flow pages show the run_data layout with the training logo instead of
                // the map layout.
                contentView.findViewById(R.id.struct_data_detail).setVisibility(View.GONE);
                contentView.findViewById(R.id.struct_bottom).setVisibility(View.GONE);
                contentView.findViewById(R.id.train_data_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.run_data_layout).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.run_map_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.share_train_logo).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.share_run_logo).setVisibility(View.GONE);

                View layoutDataRun = contentView.findViewById(R.id.run_data_layout);

                TextView distanceView = (TextView)layoutDataRun.findViewById(R.id.run_text1);
                TextView timeView = (TextView)layoutDataRun.findViewById(R.id.run_text2);
                TextView paceView = (TextView)layoutDataRun.findViewById(R.id.run_text3);
                TextView kcalView = (TextView)layoutDataRun.findViewById(R.id.run_text4);

                distanceView.setText(distanceText);
                timeView.setText(paceText);
                paceView.setText(timeText);
                kcalView.setText(kcalText);
            }
        } else if (shareFlow == 4) {
            // The structured layout is used only at pager position 0, which init seeds with the
            // local structured poster; every other page shows the plain training block.
            if (viewPager.getCurrentItem() == 0) {
                contentView.findViewById(R.id.struct_data_detail).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.struct_bottom).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.train_data_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.run_data_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.run_map_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.share_train_logo).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.share_run_logo).setVisibility(View.GONE);

                View struct_bottom = contentView.findViewById(R.id.struct_bottom);
                TextView trainKcalTxt = (TextView)struct_bottom.findViewById(R.id.struct_text2);
                TextView trainTimeTxt = (TextView)struct_bottom.findViewById(R.id.struct_text3);
                TextView trainKcalUnit = (TextView)struct_bottom.findViewById(R.id.struct_text2_unit);
                TextView trainTimeUnit = (TextView)struct_bottom.findViewById(R.id.struct_text3_unit);
                trainKcalUnit.setTypeface(typeFace);
                trainTimeUnit.setTypeface(typeFace);
                trainKcalTxt.setTypeface(typeFace);
                trainTimeTxt.setTypeface(typeFace);
                trainKcalTxt.setText(trainKcal);
                trainTimeTxt.setText(trainTime);

                View ll = contentView.findViewById(R.id.struct_data_detail);
                TextView trainName = (TextView)ll.findViewById(R.id.struct_name);
                trainName.setText(this.trainName);
                // fillStructDetail parses the structured items from the intent extra again each
                // time a poster is rendered, and adds their rows to this view.
                fillStructDetail(ll, typeFace);

            } else {
                contentView.findViewById(R.id.struct_data_detail).setVisibility(View.GONE);
                contentView.findViewById(R.id.struct_bottom).setVisibility(View.GONE);
                contentView.findViewById(R.id.train_data_layout).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.run_data_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.run_map_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.share_train_logo).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.share_run_logo).setVisibility(View.GONE);
                View layoutDataTrain = contentView.findViewById(R.id.train_data_layout);
                TextView nameTxt = (TextView)layoutDataTrain.findViewById(R.id.training_name);
                TextView kcalTxt = (TextView)layoutDataTrain.findViewById(R.id.training_kcal);
                TextView kcalTxtUnit = (TextView)layoutDataTrain.findViewById(R.id.training_kcal_unit);
                TextView timeTxt = (TextView)layoutDataTrain.findViewById(R.id.training_time);
                TextView timeTxtUnit = (TextView)layoutDataTrain.findViewById(R.id.training_time_unit);
                kcalTxt.setTypeface(typeFace);
                kcalTxtUnit.setTypeface(typeFace);
                timeTxt.setTypeface(typeFace);
                timeTxtUnit.setTypeface(typeFace);
                nameTxt.setText(trainName);
                kcalTxt.setText(trainKcal);
                timeTxt.setText(trainTime);
            }

            shareText = "我正在FitTime变得更好，一起见证我的成长吧";

        } else {

            // 普通训练数据
            contentView.findViewById(R.id.struct_data_detail).setVisibility(View.GONE);
            // Plain training data for every other flow. trainName, trainKcal and trainTime are
            // assigned only by setupTrainLayout and setupStructView, so they are null until one of
            // those has run.
            contentView.findViewById(R.id.struct_bottom).setVisibility(View.GONE);
            contentView.findViewById(R.id.train_data_layout).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.run_data_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.run_map_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.share_train_logo).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.share_run_logo).setVisibility(View.GONE);
            View layoutDataTrain = contentView.findViewById(R.id.train_data_layout);
            TextView nameTxt = (TextView)layoutDataTrain.findViewById(R.id.training_name);
            TextView kcalTxt = (TextView)layoutDataTrain.findViewById(R.id.training_kcal);
            TextView kcalTxtUnit = (TextView)layoutDataTrain.findViewById(R.id.training_kcal_unit);
            TextView timeTxt = (TextView)layoutDataTrain.findViewById(R.id.training_time);
            TextView timeTxtUnit = (TextView)layoutDataTrain.findViewById(R.id.training_time_unit);
            kcalTxt.setTypeface(typeFace);
            kcalTxtUnit.setTypeface(typeFace);
            timeTxt.setTypeface(typeFace);
            timeTxtUnit.setTypeface(typeFace);
            nameTxt.setText(trainName);
            kcalTxt.setText(trainKcal);
            timeTxt.setText(trainTime);
            // Flow 2 shows the name and time but hides the calorie block.
            if (shareFlow == 2) {// 不展示卡路里
                contentView.findViewById(R.id.kcal_layout).setVisibility(View.GONE);
            }

        }

        // A fetched poster with weight 0 gets no data overlay and no mask, whatever the flow.
        // Local, run-map and weighted posters keep the block chosen above.
        if (!poster.isLocalPoster() && !poster.isRunMapPoster() && poster.getWeight() == 0) {
            // 普通海报不显示运动数据和遮罩
            contentView.findViewById(R.id.bottom_mask).setVisibility(View.GONE);

            contentView.findViewById(R.id.struct_data_detail).setVisibility(View.GONE);
            contentView.findViewById(R.id.struct_bottom).setVisibility(View.GONE);
            contentView.findViewById(R.id.train_data_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.run_data_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.run_map_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.share_train_logo).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.share_run_logo).setVisibility(View.GONE);
        }

        // 按屏幕尺寸测量并布局
        int sharedWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
        // Both specs are EXACTLY the screen size, so the captured bitmap has the screen's pixel
        // dimensions at scale 1.
        int sharedHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY);

        // The view is never attached to a window, so measure and layout must be called by hand.
        // Without them it has no size and the capture would be empty.
        contentView.measure(sharedWidthMeasureSpec, sharedHeightMeasureSpec);
        contentView.layout(0, 0, contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight());

        ((ImageView)contentView.findViewById(R.id.poster_img)).setImageBitmap(posterBitmap);

        // The source bitmap is recycled right after the capture, so callers must not reuse a
        // cached bitmap they passed in.
        final Bitmap finalBitmap = BitmapUtils.captureView(contentView, 1f);
        posterBitmap.recycle();


        // The save runs inside the storage permission check. When permission is granted, it writes
        // a PNG into a folder under the public DCIM directory, passes the file to
        // AppUtil.insertMediaToSystem and shows a toast. When refused, it only recycles the
        // bitmap. Both paths recycle finalBitmap, and null is returned at once either way.
        if (shareTarget == 5) {
            PermissionUtil.checkPermissionStoreage(getBaseActivity(), new Runnable() {
                @Override
                public void run() {
                    String tmp = DateFormat.format("yyyy-MM-dd-kk-mm-ss", System.currentTimeMillis()).toString();
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "TalriZo");
                    dir.mkdirs();
                    File file = new File(dir, "TalriZo-"+tmp+".png");
                    BitmapUtils.storeBitmapToFile(finalBitmap, file.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
                    AppUtil.insertMediaToSystem(file.getAbsolutePath());
                    ViewUtil.showToast(getContext(), "已保存到手机");
                    finalBitmap.recycle();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finalBitmap.recycle();
                }
            });
            return null;
        } else {
            String promotion = null;
            try {
                // Flow 1 caption. When the program, its daily entry and its train plan are all
                // cached, the caption states that day's completion count and either the video
                // title or the 1-based lesson number; for example, daily index 2 is shown as
                // lesson 3. If only the video is known, it uses the video's count and omits the
                // number when that count is zero. Any exception leaves promotion null.
                if (shareFlow == 1) {
                    final int programId = getIntent().getIntExtra("KEY_I_PROGRAM_ID", 0);
                    final int dailyId = getIntent().getIntExtra("KEY_I_DAILY_ID", 0);
                    final int videoId = getIntent().getIntExtra("KEY_I_VIDEO_ID", 0);
                    ProgramBean program = programId != 0 ? ProgramManager.getInstance().getCachedProgram(programId) : null;
                    ProgramDailyBean daily = (program != null) ? ProgramBean.getDailyBean(program, dailyId) : null;
                    VideoBean video = videoId != 0 ? VideoManager.getInstance().getCachedVideo(videoId) : null;

                    TrainPlan progressData = program != null ? ProgramManager.getInstance().getTrainPlan(program.getId()) : null;


                    if (program != null && daily != null && progressData != null) {
                        TrainPlan.FreeItem dailyGainInfo = TrainPlan.getFreeItem(progressData, dailyId);
                        int completeTime = dailyGainInfo != null ? dailyGainInfo.getCount() : 0;
                        promotion = "我在「TalriZo」完成了第" + completeTime + "次" +"「"+ program.getTitle() + "」" + (video != null ? "「" + video.getTitle() + "」" : ("第" + (ProgramBean.getDailyIndex(program, daily.getId())+1) + "节"));
                    } else if (video != null) {
                        UserVideoHistoryStatBean cnt = ProgramManager.getInstance().getVideoStat(videoId);
                        int video_count = cnt != null ? cnt.getCount() : 0;
                        promotion = "我在「TalriZo」完成了" + (video_count > 0 ? "第" + video_count + "次" : "") + "「" + video.getTitle() + "」";
                    }
                }
            } catch (Exception e) {

            }

            // A caption that is null or only whitespace falls back to shareText.
            return AppUtil.createShareObject(finalBitmap, promotion != null && promotion.trim().length() > 0 ? promotion : shareText, null);
        }
    }



    /**
     * Lists up to five structured items parsed from the intent's KEY_S_SHARE_DATA extra. Each row
     * shows a completion mark, the movement title from MovementManager's cache and an amount
     * chosen by movement type: x and the count for types 3 and 2, the time with s for type 1, and
     * dashes otherwise. With more than five items an extra row shows the total; for 7 items, 5
     * rows are added and then a row reading 7.
     */
    private void fillStructDetail(View rootView, Typeface typeFace) {
        TextView trainName = (TextView)rootView.findViewById(R.id.struct_name);
        trainName.setText(this.trainName);
        List<StructuredTrainingItem> details = JsonUtil.fromJson(getIntent().getStringExtra("KEY_S_SHARE_DATA"), StructuredTrainingBean.class).getContentObj();

        LinearLayout trainLayout = (LinearLayout)rootView.findViewById(R.id.struct_train_layout);

        // 最多列出5项
        for (int i = 0; i < details.size() && i < 5; i++) {
            StructuredTrainingItem itemOne = details.get(i);
            MovementBean train = MovementManager.getInstance().getCachedMovement(itemOne.getmId());
            View rowView = View.inflate(getContext(), R.layout.structed_train_finish_item, null);
            rowView.findViewById(R.id.complete_img).setVisibility(View.VISIBLE);
            TextView rowName = (TextView)rowView.findViewById(R.id.training_name);
            TextView trainAmount = (TextView)rowView.findViewById(R.id.training_amount);

            trainAmount.setTypeface(typeFace);

            rowName.setText(train.getTitle());
            if (train.getType() == 3) {
                trainAmount.setText("x"+itemOne.getCount());
            } else if (train.getType() == 2) {
                trainAmount.setText("x"+itemOne.getCount());
            } else if (train.getType() == 1) {
                trainAmount.setText(itemOne.getTime()+"s");
            } else {
                trainAmount.setText("--");
            }
            trainLayout.addView(rowView);
        }
        if (details.size() > 5) {
            View rowView = View.inflate(getContext(), R.layout.structed_train_share_item, null);
            TextView trainAmount = (TextView)rowView.findViewById(R.id.training_amount);
            trainAmount.setText("" + details.size());
            trainLayout.addView(rowView);
        }
    }


    /**
     * Widens the bounding box to include one point. It relies on the bounds having been seeded
     * from a real point, which drawRoute does on the first location.
     */
    private void updateBounds(LocationBean point) {
        if (minLat > point.getLat()) {
            minLat = point.getLat();
        }
        if (maxLat < point.getLat()) {
            maxLat = point.getLat();
        }
        if (minLon > point.getLon()) {
            minLon = point.getLon();
        }
        if (maxLon < point.getLon()) {
            maxLon = point.getLon();
        }
    }


    /**
     * Makes two passes over the segments. The first seeds bounds and speed extremes from the first
     * location, widens them with every point, then asks fitCameraToRoute to frame them. The second
     * draws each non-empty segment as a gradient polyline colored per point by speedColor, links
     * consecutive segments with a dashed line and tracks the last point. It then adds start and
     * end flags, formats the run text and requests a map screenshot after a delay.
     */
    private void drawRoute(RunRecordBean record) {
        if (aMap != null ) {

            LocationBean prevLoc = null;
            LocationBean start = null;
            if (record != null) {
                List<RouteSegBean> segs = record.getSegs();
                if (segs != null && segs.size() > 0) {
		            // 遍历一遍，找出最大最小值
		            for (RouteSegBean seg : segs) {
		                List<LocationBean> locs = seg.getLocations();
		                if (locs != null && locs.size() > 0) {
                            for (LocationBean loc : locs) {
                                if (start == null) {
                                    maxSpeed = loc.getSpeed();
                                    minSpeed = loc.getSpeed();
                                    maxLat = loc.getLat();
                                    minLat = maxLat;
                                    maxLon = loc.getLon();
                                    minLon = maxLon;
                                    start = loc;
                                }
                                updateBounds(loc);

                                // else-if is enough here: after seeding, a speed above the max
                                // cannot also be below the min.
                                if (loc.getSpeed() > maxSpeed) {
                                    maxSpeed = loc.getSpeed();
                                } else if (loc.getSpeed() < minSpeed) {
                                    minSpeed = loc.getSpeed();
                                }
                            }
                        }
                    }
                    // Posted to the main thread, so the camera reads the bounds only after this
                    // loop and the rest of drawRoute have finished.
                    fitCameraToRoute();

				    speedRange = maxSpeed - minSpeed;

				    for (RouteSegBean seg : segs) {
                        // Works on a copy of the segment's points. When a segment has no location
                        // list, addAll throws inside the try and the copy stays empty, so the
                        // segment is skipped.
                        List<LocationBean> locs = new ArrayList<LocationBean>();
                        try {
                            locs.addAll(seg.getLocations());
                        } catch (Exception e){

                        }
                        if (locs != null && locs.size() > 0) {

                            routeColors = new ArrayList<Integer>();
                            routeOptions = new PolylineOptions();
                            // zIndex 100 keeps the route above the dashed links (80) and the tint
                            // circle (10), with the flags at 120 on top of everything.
                            routeOptions.width(routeWidth).zIndex(100).useGradient(true).colorValues(routeColors);

                            List<LatLng> latlos = new ArrayList<LatLng>();
                            for (LocationBean loc : locs) {
                                routeColors.add(speedColor(loc));

                                lastLatLng = new LatLng(loc.getLat(), loc.getLon());
                                latlos.add(lastLatLng);
                            }

                            aMap.addPolyline(routeOptions.addAll(latlos));
                            // prevLoc holds the previous segment's last point, so the dashed link
                            // runs from there to this segment's first point; the first drawn
                            // segment gets no link.
                            if (prevLoc != null) {
                                // 用虚线连接上一段的终点和本段的起点
                                PolylineOptions tmpOptions = new PolylineOptions();
                                tmpOptions.width(dottedLineWidth).zIndex(80).setDottedLine(true).color(dottedLineColor);
                                LocationBean locOne = locs.get(0);
                                aMap.addPolyline(tmpOptions.add(new LatLng(prevLoc.getLat(), prevLoc.getLon())));
                                aMap.addPolyline(tmpOptions.add(new LatLng(locOne.getLat(), locOne.getLon())));
                            }
                            // After the loop prevLoc is the last point of the last non-empty
                            // segment, which receives the end flag.
                            prevLoc = locs.get(locs.size()-1);
                        }
                    }

                }

                // Called even when there are no segments, so the run text is set for any parsed
                // record.
                fillRunStats(record);


                if (start != null) {
                    LatLng bs = new LatLng(start.getLat(), start.getLon());
                    aMap.addMarker(new MarkerOptions().position(bs).zIndex(120).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.icon_run_route_begin_flag))));
                }
                if (prevLoc != null) {
                    LatLng bs = new LatLng(prevLoc.getLat(), prevLoc.getLon());
                    aMap.addMarker(new MarkerOptions().position(bs).zIndex(120).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.icon_run_route_end_flag))));
                }
            }
            // The screenshot is requested after a delay of 1000 rather than at once. The camera
            // task posted earlier by fitCameraToRoute therefore runs before it. The image arrives
            // in onMapScreenShot.
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (aMap != null) {
                        aMap.getMapScreenShot(ShareFlowActivity.this);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Loading is hidden first. Each channel logs an event and the poster tag. Fetched posters
     * (non-null posterId) are also reported with a channel code before the share object goes to
     * the matching ShareBusiness call. finalPoster is null when createPoster has already handled a
     * save.
     */
    private void shareToTarget(final ShareObjectBean finalPoster, final Integer posterId) {
        hideLoading();
        switch (shareTarget) {
            case 0:
                // TalriZo 动态
                ShareBusiness.getInstance().logSharePoster2FT(sharePosterTag);
                // The feed editor is started with this activity's own intent, retargeted, so it
                // receives every extra this screen was opened with; finalPoster is not used in
                // this case.
                Intent intent = getIntent();
                intent.setClass(getContext(), FeedEditActivity2.class);
                startActivity(intent);
                break;
            case 1:
                // 微信朋友圈
                EventLogger.logEvent("share_wxfeed");
                ShareBusiness.getInstance().logSharePoster2WXFeed(sharePosterTag);
                if (posterId != null) {
                    ShareBusiness.getInstance().requestLogSharePoster(getContext(), posterId, 2, shareFlow, null);
                }
                ShareBusiness.getInstance().shareWechatFeed(getContext(), finalPoster, true, null, null);
                break;
            case 2:
                // 微信好友
                EventLogger.logEvent("share_wx");
                ShareBusiness.getInstance().logSharePoster2WX(sharePosterTag);
                if (posterId != null) {
                    ShareBusiness.getInstance().requestLogSharePoster(getContext(), posterId, 1, shareFlow, null);
                }
                ShareBusiness.getInstance().shareWechat(getContext(), finalPoster, true, null, null);
                break;
            case 3:
                // qq
                EventLogger.logEvent("share_qq");
                ShareBusiness.getInstance().logSharePoster2QQ(sharePosterTag);
                if (posterId != null) {
                    ShareBusiness.getInstance().requestLogSharePoster(getContext(), posterId, 4, shareFlow, null);
                }
                ShareBusiness.getInstance().shareQQ(this, finalPoster, true, null, null, null);

                break;
            case 4:
                // 微博
                EventLogger.logEvent("share_wb");
                ShareBusiness.getInstance().logSharePoster2WB(sharePosterTag);
                if (posterId != null) {
                    ShareBusiness.getInstance().requestLogSharePoster(getContext(), posterId, 3, shareFlow, null);
                }
                ShareBusiness.getInstance().shareWeibo(getContext(), finalPoster, true, null, null);
                break;
            case 5:
                // 本地
                ShareBusiness.getInstance().logSharePoster2Local(sharePosterTag);
                // Registers screenshotPath, the map capture from the run flow, with the media
                // system; in other flows the field has not been set.
                AppUtil.insertMediaToSystem(screenshotPath);
                ViewUtil.showToast(getContext(), "已保存到手机");
                break;
        }

    }


    /**
     * Buckets a point by its position within the run's speed range: below 0.3 gets the first
     * color, above 0.7 the second, and the rest the middle one. Example: min 2, max 4 and speed
     * 3.8 give (3.8-2)/2 = 0.9, so the second color. A zero range (one constant speed) returns the
     * first color without dividing.
     */
    private int speedColor(LocationBean location) {
        if (speedRange == 0) {
            return 0xff72d58b;
        }
        double point = (location.getSpeed() - minSpeed) / speedRange;
        if (point < 0.3) {
            return 0xff72d58b;
        } else if (point > 0.7) {
            return 0xffff8866;
        } else {
            return 0xffffcc55;
        }
    }

    /**
     * Builds the four run strings. Time splits total seconds into zero-padded hh:mm:ss; for
     * example, 3725 becomes 01:02:05, and hours above 99 get three digits. Pace is total seconds
     * divided by distance/1000, truncated. Example: 1800 over 5000 gives 360, shown as 6'00". A
     * zero distance or a pace below one second yields "--".
     */
    private void fillRunStats(RunRecordBean record) {

        long totalSeconds = record.getTime();
        int hours = (int) (totalSeconds / 3600);
        int minutes = (int)((totalSeconds % 3600) / 60);
        int seconds = (int)(totalSeconds % 60);

        timeText = (hours > 9 ? ("" + hours) : ("0" + hours)) + ":" + (minutes > 9 ? ("" + minutes) : ("0" + minutes)) + ":" + (seconds > 9 ? ("" + seconds) : ("0" + seconds));

        double distance = record.getDistance();
        distanceText = FormatUtil.formatDistance(distance);
        long speed = 0;
        if (distance > 0) {
            speed = (long)(totalSeconds / (distance / 1000));
        }
        int ss = (int)(speed % 60);
        String ssStr = ss > 9 ? ""+ss : "0" + ss;
        paceText = speed > 0 ? ""+speed/60+"'"+ssStr+"\"" : "--";
        kcalText = "" + record.getKcal();
    }

    /**
     * Applies only outside the run flow, when both plan ids are set and the current syllabus
     * matches planId. When every task of the matching day is finished, the poster linked to its
     * first task is moved to index 0, or inserted there if it was absent. Any exception, such as a
     * day with no tasks, leaves the list untouched.
     */
    private void promotePlanPoster() {
        try {
            if (planId != null && planItemId != null && shareFlow != 3) {
                // 当前计划项的任务全部完成时，把其第一个任务对应的海报提到最前
                SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
                if (plan != null && plan.getPlanId() == planId) {
                    SyllabusPlanDay taskGroupItem = SyllabusPlan.getItemDay(plan, planItemId);
                    if (taskGroupItem != null && SyllabusPlanDay.isAllTaskFinished(taskGroupItem, planItemId)) {
                        SyllabusItem planPlanRelation = (SyllabusItem)taskGroupItem.getTasks().get(0);
                        int posterId = planPlanRelation.getPostId();
                        SharePosterBean planPoster = PosterManager.getInstance().getPoster(posterId);
                        if (planPoster != null) {
                            posterList.remove(planPoster);
                            posterList.add(0, planPoster);
                        }
                    }
                }
            }
        } catch (Exception e){}

    }

    /**
     * Turns the shareDataJson extra into a RunRecordBean by copying the totals and converting each
     * stored segment's locations through parseLocations, then draws it. The JSON must parse, since
     * recordInfo is used without a null check.
     */
    private void loadRunRecord() {
        RunRecordBean record = new RunRecordBean();

        List<RouteSegBean> segs = new ArrayList<RouteSegBean>();
        SavedRunRecordBean recordInfo = JsonUtil.fromJson(shareDataJson, SavedRunRecordBean.class);
        List<ServerRouteSeg> dataSegs = recordInfo.getSegs();
        record.setDistance(recordInfo.getDistance());
        record.setRunGoal(recordInfo.getGoal());
        record.setMode(recordInfo.getMode());
        record.setTime(recordInfo.getTime());
        record.setKcal(recordInfo.getKcal());
        record.setSpk(recordInfo.getSpk());
        record.setSegs(segs);
        if (dataSegs != null && dataSegs.size() > 0) {
            for (ServerRouteSeg saveSeg : dataSegs) {
                RouteSegBean pixSeg = new RouteSegBean();
                pixSeg.setLocations(saveSeg.parseLocations());
                pixSeg.setDistance(saveSeg.getDistance());
                pixSeg.setTime(saveSeg.getTime());
                pixSeg.setKcal(saveSeg.getKcal());
                segs.add(pixSeg);
            }
        }
        drawRoute(record);
    }

    /**
     * Frames the camera on the route and lays a tinted circle over the map. Normally the bounds
     * are padded by a fifth of each span and the centre is pulled south by half the longitude
     * span. When the north-south extent is larger, the padding becomes the full span and the
     * centre moves south by half plus a fifth of the latitude span. Example: latitude 30.00-30.10
     * and longitude 120.00-120.05 give padding 0.10 and 0.05 and a centre latitude of
     * 30.05-0.05-0.02 = 29.98.
     */
    private void fitCameraToRoute() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                double ns = LocationBusinessManager.getInstance().calculateDistance(maxLat, maxLon, minLat,
                        maxLon);
                double ew = LocationBusinessManager.getInstance().calculateDistance(maxLat, maxLon, maxLat,
                        minLon);
                double centerLatDst = (maxLat + minLat) / 2 - (maxLon - minLon)/2;
                double centerLonDst = (maxLon + minLon) / 2;
                double offsetLatDst = (maxLat - minLat)/5;
                double offsetLonDst = (maxLon - minLon)/5;
                if (ns > ew) {
                    offsetLatDst = maxLat - minLat;
                    offsetLonDst = maxLon - minLon;
                    centerLatDst = (maxLat + minLat) / 2 - (maxLat - minLat)/2 - offsetLatDst/5;
                }

                LatLng center = new LatLng(centerLatDst, centerLonDst);
                LatLng sw = new LatLng(minLat-offsetLatDst, minLon-offsetLonDst);
                LatLng ne = new LatLng(maxLat+offsetLatDst, maxLon+offsetLonDst);
                // The bounds fit sets the zoom for the full map size; the changeLatLng that
                // follows recentres on the shifted centre at that zoom.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds.builder().include(sw).include(ne).build(), mapWidth, mapHeight, 0));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));

                // 在地图上覆盖一层半透明的大圆作为遮罩
                circleOptions = new CircleOptions();
                double radius = 40000000;
                // At zIndex 10 the circle sits under the route lines, dashed links and flags, so
                // only the base map is tinted.
                circleOptions.center(center).radius(radius).fillColor(0xcc3a3c48).strokeWidth(0).zIndex(10);
                circle = aMap.addCircle(circleOptions);
            }
        });
    }

    /**
     * All gestures and on-map controls are turned off, so the map shows only what drawRoute and
     * fitCameraToRoute set up; the load listener removes buildings and labels.
     */
    private void setupMap() {
        aMap.setOnMapLoadedListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoPosition(2);
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // mapView and pagerAdapter are released before their references are cleared. The listener
        // is removed from NotificationCenter so later poster events no longer reach this activity,
        // and PosterManager.clear is called on the way out.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        mapView = null;
        pagerAdapter = null;

        NotificationCenter.getInstance().removeListener(this);
        PosterManager.getInstance().clear();
        viewPager = null;
        pagerAdapter = null;
        cachedViewOne = null;
        cachedViewTwo = null;
        cachedViewThree = null;
        cachedViewFour = null;
        cachedViewFive = null;
        prevPageButton = null;
        nextPageButton = null;
        mapView = null;
        aMap = null;
        routeOptions = null;
    }

    public void onLeaveButtonClicked(View view1) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView lifecycle calls are forwarded only in the run flow, the one case where mapView
        // exists.
        if (mapView !=  null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView !=  null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView !=  null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Reads the training name, calorie and duration extras into the fields that createPoster later
     * reads, fills the given structured layout and lists the items via fillStructDetail. Duration
     * is zero-padded hh:mm:ss; for example, 125 seconds gives 00:02:05.
     */
    public void setupStructView(View contentLayout, View layoutStruct) {

        Bundle extras = getIntent().getExtras();

        Typeface typeFace = FontManager.getInstance().getTypeface(getContext());
        TextView trainKcalTxt = (TextView)contentLayout.findViewById(R.id.struct_text2);
        TextView trainTimeTxt = (TextView)contentLayout.findViewById(R.id.struct_text3);
        trainKcalTxt.setTypeface(typeFace);
        trainTimeTxt.setTypeface(typeFace);
        TextView trainKcalUnit = (TextView)contentLayout.findViewById(R.id.struct_text2_unit);
        TextView trainTimeUnit = (TextView)contentLayout.findViewById(R.id.struct_text3_unit);
        trainKcalUnit.setTypeface(typeFace);
        trainTimeUnit.setTypeface(typeFace);

        this.trainName = extras.getString("KEY_S_TRAIN_NAME", null);

        this.trainKcal = String.valueOf(extras.getInt("KEY_I_TRAIN_KCAL", 0));

        int seconds = extras.getInt("KEY_I_TRAIN_TIME", 0);
        int hours = (int) (seconds / 3600);
        int minutes = (seconds % 3600) / 60;
        int sec = seconds % 60;
        this.trainTime = (hours > 9 ? ("" + hours) : ("0" + hours)) + ":" + (minutes > 9 ? ("" + minutes) : ("0" + minutes)) + ":" + (sec > 9 ? ("" + sec) : ("0" + sec));

        trainKcalTxt.setText(trainKcal);
        trainTimeTxt.setText(trainTime);

        fillStructDetail(layoutStruct, typeFace);
    }


    /**
     * Same extras as setupStructView, but for the plain training block. Missing extras leave a
     * null name and zero for calories and time.
     */
    public void setupTrainLayout(View contentLayout) {
        Bundle extras = getIntent().getExtras();
        this.trainName = extras.getString("KEY_S_TRAIN_NAME", null);
        this.trainKcal = String.valueOf(extras.getInt("KEY_I_TRAIN_KCAL", 0));
        TextView nameTxt = (TextView)contentLayout.findViewById(R.id.training_name);
        TextView kcalTxt = (TextView)contentLayout.findViewById(R.id.training_kcal);
        TextView kcalTxtUnit = (TextView)contentLayout.findViewById(R.id.training_kcal_unit);
        TextView timeTxt = (TextView)contentLayout.findViewById(R.id.training_time);
        TextView timeTxtUnit = (TextView)contentLayout.findViewById(R.id.training_time_unit);
        Typeface typeFace = FontManager.getInstance().getTypeface(getContext());
        kcalTxt.setTypeface(typeFace);
        kcalTxtUnit.setTypeface(typeFace);
        timeTxt.setTypeface(typeFace);
        timeTxtUnit.setTypeface(typeFace);
        nameTxt.setText(this.trainName);
        kcalTxt.setText(this.trainKcal);

        int seconds = extras.getInt("KEY_I_TRAIN_TIME", 0);
        int hours = (int) (seconds / 3600);
        int minutes = (int)((seconds % 3600) / 60);
        int sec = (int)(seconds % 60);
        this.trainTime = (hours > 9 ? ("" + hours) : ("0" + hours)) + ":" + (minutes > 9 ? ("" + minutes) : ("0" + minutes)) + ":" + (sec > 9 ? ("" + sec) : ("0" + sec));
        timeTxt.setText(this.trainTime);
    }

    /**
     * Fills the run data block from the fields set by fillRunStats, so it shows empty values until
     * a run record has been loaded. Pace goes to run_text2 and time to run_text3.
     */
    public void setupRunData(View rootView) {

        Typeface typeFace = FontManager.getInstance().getTypeface(getContext());

        TextView distanceView = (TextView)rootView.findViewById(R.id.run_text1);
        TextView distanceViewUnit = (TextView)rootView.findViewById(R.id.run_text1_unit);

        TextView speedView = (TextView)rootView.findViewById(R.id.run_text2);
        TextView speedViewUnit = (TextView)rootView.findViewById(R.id.run_text2_unit);

        TextView timeView = (TextView)rootView.findViewById(R.id.run_text3);
        TextView timeViewUnit = (TextView)rootView.findViewById(R.id.run_text3_unit);

        TextView kcalView = (TextView)rootView.findViewById(R.id.run_text4);
        TextView kcalUnit = (TextView)rootView.findViewById(R.id.run_text4_unit);

        distanceView.setTypeface(typeFace);
        distanceViewUnit.setTypeface(typeFace);
        speedView.setTypeface(typeFace);
        speedViewUnit.setTypeface(typeFace);
        timeView.setTypeface(typeFace);
        timeViewUnit.setTypeface(typeFace);
        kcalView.setTypeface(typeFace);
        kcalUnit.setTypeface(typeFace);

        distanceView.setText(distanceText);
        timeView.setText(timeText);
        speedView.setText(paceText);
        kcalView.setText(kcalText);
    }


    /**
     * Same as setupRunData but for the map layout's map_text views, with pace in the second slot
     * and time in the third.
     */
    public void setupRunMap(View rootView) {

        Typeface typeFace = FontManager.getInstance().getTypeface(getContext());

        TextView distanceView = (TextView)rootView.findViewById(R.id.map_text1);
        TextView distanceViewUnit = (TextView)rootView.findViewById(R.id.map_text1_unit);

        TextView paceView = (TextView)rootView.findViewById(R.id.map_text2);
        TextView paceViewUnit = (TextView)rootView.findViewById(R.id.map_text2_unit);

        TextView timeView = (TextView)rootView.findViewById(R.id.map_text3);
        TextView timeViewUnit = (TextView)rootView.findViewById(R.id.map_text3_unit);

        TextView kcalView = (TextView)rootView.findViewById(R.id.map_text4);
        TextView kcalUnit = (TextView)rootView.findViewById(R.id.map_text4_unit);

        distanceView.setTypeface(typeFace);
        distanceViewUnit.setTypeface(typeFace);
        paceView.setTypeface(typeFace);
        paceViewUnit.setTypeface(typeFace);
        timeView.setTypeface(typeFace);
        timeViewUnit.setTypeface(typeFace);
        kcalView.setTypeface(typeFace);
        kcalUnit.setTypeface(typeFace);

        distanceView.setText(distanceText);
        paceView.setText(paceText);
        timeView.setText(timeText);
        kcalView.setText(kcalText);
    }

}
