/*
 * Shows the summary screen for a finished or stored run. It draws the route on the map as
 * speed-coloured polylines, with dotted joins between segments, and fills in distance, duration,
 * calories and pace. It also plots a speed chart with min and max markers. init picks one of four
 * route sources: server history by id, a local history file, the live run service, or the current
 * run file. It parses that source on a background queue through parseRunRoute, which calls
 * drawRoute; drawRoute posts stats, the mask circle and the chart to the UI thread. Saving goes
 * through prepareRunData and uploadRun, and a failed upload of a fresh run may write a local
 * history record instead.
 */
package com.valnovio.talrizo.module.run;

import android.content.DialogInterface;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.LocationBean;
import com.talrizo.core.bean.RouteBean;
import com.talrizo.core.bean.RouteSegBean;
import com.talrizo.core.bean.RunRouteBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.response.FinishTrainingResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.ui.chart.ChartView;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RunFinishActivity extends BaseActivityPh implements AMap.OnMapLoadedListener, AMap.OnMapScreenShotListener {
    /**
     * Replaced in init by the screen density, cast to int, times 100. For example, a density of
     * 2.75 becomes 2 and gives 200. zoomToRoute uses it as the upper bound of its computed value.
     */
    private static int maxMapZoom = 100;
    /**
     * Set by the upload button and by the save choice of the exit dialog, and cleared by
     * saveRunLocally, so one request writes at most one local copy.
     */
    private boolean pendingSave;
    /**
     * Set only by the exit dialog's save choice; it makes uploadRun close the activity after the
     * response, whether it succeeded or not.
     */
    private boolean finishOnSuccess;
    /**
     * True only when the route came straight from the live run service. Back and close then ask
     * whether to save, and the flag is cleared when any upload response arrives.
     */
    private boolean unsavedRun;
    /**
     * Owner of the displayed run. It is compared with the current user's id to decide whether
     * owner controls and map gestures appear.
     */
    private long runUserId = 0;
    /**
     * Server id of the record, taken from the history id extra or from a successful upload
     * response, and passed to the share poster.
     */
    private long userTrainingId;
    /**
     * startTime starts as the moment init runs, is replaced by a local history's create time in
     * prepareRunData, and is sent as the run start. recordCreateTime is what showUserInfo prints.
     */
    private long startTime, recordCreateTime;
    /**
     * Chooses the order of the three stat columns in showRouteStats and is sent with the upload.
     */
    private int runMode = 0;
    /**
     * Filled by showRouteStats from the route. runTime is treated as seconds there and is cut to
     * int when uploaded or shared.
     */
    private long kcal, runTime;
    /**
     * Route distance in metres, as the per-kilometre pace calculation treats it.
     */
    private double distance;
    /**
     * Run file of the current run, used as the last data source when the run service no longer
     * holds a route.
     */
    private String localRunFileName = null;
    /**
     * Serialized route that is uploaded, saved locally and handed to the share poster.
     */
    private String runData;
    private RunRouteBean runRouteBean;
    private Bitmap screenshot;
    /**
     * Points in this list are skipped by drawRoute for bounds, speed range and polylines; matching
     * goes through contains, so it relies on equals.
     */
    private List<LocationBean> ignoredLocations = new ArrayList<>();

    /**
     * Raises each stored best independently when this route beats it. For example, a stored best
     * distance of 5000 against a route of 5230.7 stores 5230. It runs 600 ms after a successful
     * upload that does not close the screen.
     */
    private void updateBestRecords() {
        long bestDistance = LocationBusinessManager.getInstance().getBestDistance();
        long bestSpd = LocationBusinessManager.getInstance().getBestSpeed();
        long bestTime = LocationBusinessManager.getInstance().getBestTime();

        if (runRouteBean != null) {
            RouteBean rr = runRouteBean.getRoute();
            if (rr != null) {
                long v;

                // The distance is cut to a whole number before the comparison, so a gain of under
                // one unit never counts.
                v = (long) rr.getDistance();
                if (v > bestDistance) {
                    LocationBusinessManager.getInstance().setBestDistance(v);
                }
                v = rr.getSpk();
                if (v > bestSpd) {
                    LocationBusinessManager.getInstance().setBestSpeed(v);
                }
                v = rr.getTime();
                if (v > bestTime) {
                    LocationBusinessManager.getInstance().setBestTime(v);
                }
            }
        }

        closeButton.setVisibility(View.VISIBLE);
        // Passes the field, so it checks the owner of the run being shown.
        showOwnerControls(this.runUserId);
    }

    /**
     * Acts only when the current user owns the run; getCurrentUser must not return null here. It
     * posts to the UI thread because it is also called from the background parse.
     */
    private void showOwnerControls(long runUserId) {
        UserBean ub = ContextManager.getInstance().getCurrentUser();
        if (ub.getId() == runUserId) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.upload_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.dakaBtn).setVisibility(View.VISIBLE);
                    // Once owner controls show, the upload button is hidden, so the record cannot
                    // be uploaded again from this screen.
                    uploadButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Picks the upload payload. A fresh run is serialized from runRouteBean after spike removal. A
     * local history reuses its stored string and create time, so a re-upload keeps the original
     * start time. Either way it then uploads.
     */
    private void prepareRunData() {
        if (this.localHistory == null) {
            this.runData = LocationBusinessManager.toRunData(runRouteBean);
        } else {
            this.runData = this.localHistory.getRunData();
            this.startTime = this.localHistory.getCreateTime();
        }
        uploadRun();
    }

    /**
     * Sends a broadcast with the stopSportRun extra to whatever receiver listens for this action;
     * init follows it with a direct stop of the service instance.
     */
    private void stopRunService() {
        Intent intent = new Intent();
        intent.setAction("com.talrizo.tv.run.action.RunService");
        intent.putExtra("stopSportRun", true);
        sendBroadcast(intent);
    }

    /**
     * Needs the bounds that drawRoute filled. latSpan is measured along the eastern edge and
     * lonSpan along the northern edge, and k is the whole-number ratio of the longer span to the
     * shorter. For example, spans of 2000 and 500 give k = 4, and a screen width of 1080 gives
     * 1080 * 4 / 9 = 480. That value is capped by maxMapZoom and passed, with screenWidth and
     * mapPadding, to build the bounds camera update.
     */
    private void zoomToRoute() {
        final LatLng southwest = new LatLng(minLat, minLon);
        final LatLng northeast = new LatLng(maxLat, maxLon);

        double latSpan = LocationBusinessManager.getInstance().calculateDistance(maxLat, maxLon, minLat, maxLon);
        double lonSpan = LocationBusinessManager.getInstance().calculateDistance(maxLat, maxLon, maxLat, minLon);
        int k = (int) (Math.max(latSpan, lonSpan) / Math.min(latSpan, lonSpan));

        // The factor k / (2k + 1) grows from a third, when the spans are equal, towards one half
        // for long thin routes. Equal spans on a 1080 px screen give 360.
        int autoZoomLevel = screenWidth * k / (2 * k + 1);
        int zoom = Math.min(autoZoomLevel, maxMapZoom);

        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(southwest).include(northeast).build(), screenWidth, mapPadding, zoom));
    }

    /**
     * Shows the alert only when the manager flagged abnormal data, and clears the flag only when
     * the button is tapped.
     */
    private void showAbnormalDataTip() {
        if (LocationBusinessManager.getInstance().hasAbnormalData()) {
            ViewUtil.showAlert(getActivity(), "您本次跑步中存在异常数据，为保证您跑步数据正常，异常数据不被记录", "知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LocationBusinessManager.getInstance().setHasAbnormalData(false);
                }
            });
        }
    }

    /**
     * Save runs the upload with finishOnSuccess set, so the screen closes when the response comes
     * back, whatever it is. Cancel discards the run record and state and closes without saving.
     */
    private void confirmSaveOnExit() {
        ViewUtil.showAlert(getActivity(), "您此次跑步记录未保存，需要保存您的跑步记录吗?", "保存", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A user who is not logged in is sent to login, and nothing is saved from this
                // tap.
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(getActivity(), null);
                    return;
                }

                showLoading();

                finishOnSuccess = true;
                shareClicked = false;
                // Lets a failed upload fall back to a local save.
                pendingSave = true;
                closeButton.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.INVISIBLE);
                uploadProgress.setVisibility(View.VISIBLE);

                prepareRunData();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocationBusinessManager.getInstance().clearRunRecord();
                LocationBusinessManager.getInstance().clearRunState();
                finish();
            }
        });
    }

    /**
     * Widens the min and max latitude and longitude to include the point. The box must already be
     * seeded from a real point, which drawRoute does with the route's first point.
     */
    private void expandBounds(LocationBean b) {
        if (minLat > b.getLat()) {
            minLat = b.getLat();
        }
        if (maxLat < b.getLat()) {
            maxLat = b.getLat();
        }

        if (minLon > b.getLon()) {
            minLon = b.getLon();
        }
        if (maxLon < b.getLon()) {
            maxLon = b.getLon();
        }
    }
    /**
     * Maps the speed's position within the route's speed range to one of three colours. For
     * example, with minSpeed 2 and a range of 3, a speed of 4.5 gives c = 0.83, which is above 0.7
     * and gets the top colour. A zero range returns the low colour before the division.
     */
    private int getSpeedColor(LocationBean b) {
        int color = 0xFF72D58B;

        if (speedRange == 0) {
            return color;
        }

        double c = (b.getSpeed() - minSpeed) / speedRange;

        if (c < .3) {
            return 0xFF72D58B;
        }

        if (c > .7) {
            return 0xFFFF8866;
        }

        return 0xFFFFCC55;
    }

    private boolean shareClicked;
    private TextView speedView;
    private TextView valueView1;
    private TextView valueView2;
    private TextView valueView3;
    private TextView unitLabel1;
    private TextView unitLabel2;
    private TextView unitLabel3;
    private View localSaveLayout;
    private View uploadLayout;
    private View uploadButton;
    private View closeButton;
    private ProgressBar uploadProgress;

    /**
     * Font applied to the timestamp, stat values and unit labels.
     */
    private Typeface typeface;

    /**
     * Fetches the record from the server when the cache has no record or no run data for it. On
     * success it runs the same parse, user info and owner steps as the cached path. A missing
     * history shows a toast and closes the screen, and a failed request shows the network error.
     */
    private void loadHistory(long id) {
        showLoading();
        TrainManager.getInstance().queryUserTrainingHistoryById(this, id, new ActionTask.ResultCallback<UserTrainingHistoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse actionRet, UserTrainingHistoryResponseBean resp) {
                hideLoading();
                if (ResponseBean.isSuccess(resp)) {
                    UserTrainingHistoryBean utb = resp.getHistory();
                    if (utb != null) {
                        runUserId = utb.getUserId();
                        recordCreateTime = utb.getCreateTime();
                        // A stored map privacy value of 1 sets mapPublic, and drawDistanceCircle
                        // keeps the mask circle only while mapPublic is true.
                        mapPublic = utb.getMapPriv() == 1;
                        runMode = utb.getRunMode();
                        runData = utb.getRunData();

                        parseRunRoute(runData);
                        loadUserInfo(runUserId);
                        showOwnerControls(runUserId);

                    } else {
                        com.talrizo.core.util.ViewUtil.showToast(getContext(), "无跑步数据");
                        finish();
                    }
                } else {
                    showNetworkError(resp);
                }
            }
        });
    }

    /**
     * For a fresh run, it uses the bean from the run service, or parses the JSON when there is
     * none, then removes near-collinear points. For server or local history, it parses the route
     * through the manager and wraps it in a new bean, without thinning. It runs on the background
     * queue and ends by drawing.
     */
    private void parseRunRoute(String runData) {
        if (!viewingHistory && localHistory == null) {
            if (runRouteBean == null) {
                runRouteBean = JsonUtil.fromJsonString(runData, RunRouteBean.class);
            }
            if (runRouteBean != null) {
                // Assumes the parsed bean has a route, since getMode is called on it without a
                // null check.
                runMode = runRouteBean.getRoute().getMode();
            }

            // This mutates runRouteBean's segments. prepareRunData later serializes the same bean,
            // so the uploaded data is the thinned route.
            removeSpikePoints();
        } else {
            RouteBean route = LocationBusinessManager.parseRoute(runData);
            runRouteBean = new RunRouteBean();
            runRouteBean.setRoute(route);
        }

        drawRoute();
    }


    /**
     * Package-private so UserInfoRunnable can call it. For the owner it undoes the gesture and
     * button lockdown that init applies to history views, and it must run on the UI thread.
     */
    final void enableMapGestures(long runUserId) {
        UserBean ub = ContextManager.getInstance().getCurrentUser();
        if (ub.getId() == runUserId) {
            UiSettings settings = aMap.getUiSettings();
            settings.setScaleControlsEnabled(true);
            settings.setAllGesturesEnabled(true);

            findViewById(R.id.toggleMap).setVisibility(View.VISIBLE);
            findViewById(R.id.locationBtn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also overwrites the timestamp that init set to the current time with recordCreateTime. A
     * blank avatar leaves the image view as it is.
     */
    final void showUserInfo(UserBean ub) {
        if (!TextUtils.isEmpty(ub.getAvatar())) {
            ((LazyLoadingImageView) findViewById(R.id.avatar)).setImageId(ub.getAvatar(), "medium2");
        }
        ((TextView) findViewById(R.id.username)).setText(ub.getUsername());

        TextView dateView = (TextView) findViewById(R.id.timestamp);
        dateView.setText(FormatUtil.formatTimestamp(getContext(), recordCreateTime));
    }

    /**
     * A cached user is shown at once on the UI thread, and any exception there is swallowed.
     * Otherwise it queries the server for this single id, and UsersLoadedCallback does the same
     * work once the result arrives.
     */
    private void loadUserInfo(final long runUserId) {
        UserBean ub = UserManager.getInstance().getCachedUser(runUserId);
        if (ub != null) {
            final UserBean user = ub;
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        enableMapGestures(runUserId);
                        showUserInfo(user);
                    } catch (Exception ex) {
                    }
                }
            });
        } else {
            UserManager.getInstance().queryUsers(getContext(), Arrays.asList(runUserId), new UsersLoadedCallback(this, runUserId));
        }
    }

    /**
     * Does nothing for an empty list. Speeds are multiplied by 3.6 before being shown, so 2.5 is
     * shown as 9.0. The indicators and labels are placed only in onChartDrawn, when the points
     * carry screen coordinates from drawing.
     */
    private void updateChart(List<ChartPoint> datas, final ChartPoint minPoint, final ChartPoint maxPoint) {
        if (datas == null || datas.size() == 0) {
            return;
        }

        final View minSpeedIndicator = findViewById(R.id.minSpeedIndicator);
        final View maxSpeedIndicator = findViewById(R.id.maxSpeedIndicator);
        final View maxSpeedTextContainer = findViewById(R.id.maxSpeedTextContainer);
        final View minSpeedTextContainer = findViewById(R.id.minSpeedTextContainer);

        final TextView maxSpeedText = (TextView) maxSpeedTextContainer.findViewById(R.id.maxSpeedText);
        final TextView minSpeedText = (TextView) minSpeedTextContainer.findViewById(R.id.minSpeedText);

        if (minPoint != null) {
            // The chart values are speeds from the sampled locations; 3.6 converts metres per
            // second into kilometres per hour.
            minSpeedText.setText(String.format("%.1f", minPoint.value * 3.6f));
        }

        if (maxPoint != null) {
            maxSpeedText.setText(String.format("%.1f", maxPoint.value * 3.6f));
        }

        chartView.setItemMinHeight(com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 7f));
        chartView.setListener(new ChartView.ChartListener() {
            @Override
            public void onChartDrawn(ChartView chartView) {
                if (minPoint != null) {
                    minSpeedIndicator.setVisibility(View.VISIBLE);

                    // Halving the width with a shift centres the indicator on the point, and
                    // subtracting its height puts its bottom edge on the point.
                    float x = minPoint.screenX - (minSpeedIndicator.getWidth() >> 1);
                    float y = chartView.getTop() + minPoint.screenY - minSpeedIndicator.getHeight();

                    minSpeedIndicator.setX(x);
                    minSpeedIndicator.setY(y);

                    minSpeedTextContainer.setVisibility(View.VISIBLE);
                    int w = chartView.getWidth();
                    // The label goes to the right of the indicator unless that would fall within
                    // 100 dp of the chart's right edge, in which case it goes to the left. For
                    // example, with a 1080 px chart at density 3 the limit is 780, so x = 900 puts
                    // the label on the left.
                    int x2 = x < w - com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 100) ? (int) (x + minSpeedIndicator.getWidth() + com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 3f))
                        : (int) (x - minSpeedTextContainer.getWidth() - com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 3f));
                    int y2 = (int) (y - com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 10f));

                    minSpeedTextContainer.setX(x2);
                    minSpeedTextContainer.setY(y2);
                }

                if (maxPoint != null) {
                    maxSpeedIndicator.setVisibility(View.VISIBLE);

                    float x = maxPoint.screenX - (maxSpeedIndicator.getWidth() >> 1);
                    float y = chartView.getTop() + maxPoint.screenY - maxSpeedIndicator.getHeight();

                    maxSpeedIndicator.setX(x);
                    maxSpeedIndicator.setY(y);

                    maxSpeedTextContainer.setVisibility(View.VISIBLE);
                    int w = chartView.getWidth();
                    int x2 = x < w - com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 100) ? (int) (x + minSpeedIndicator.getWidth() + com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 3f))
                        : (int) (x - minSpeedTextContainer.getWidth() - com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 10f));
                    // The max label's top is held at zero or below it never goes, so a peak near
                    // the top of the chart keeps its label on screen.
                    int y2 = (int) Math.max(com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 0f), (y - com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 10f)));

                    maxSpeedTextContainer.setX(x2);
                    maxSpeedTextContainer.setY(y2);
                }
            }
        });
        chartView.setBgDrawable(getResources().getDrawable(R.drawable.chart_bg1));
        // The listener is set before the data, so the first draw after postInvalidate already
        // places the markers.
        chartView.setDatas(datas);
        chartView.postInvalidate();
    }

    /**
     * True only when opened with a server history id. It locks the map, hides upload controls and
     * lets the stored privacy decide the mask.
     */
    private boolean viewingHistory;
    /**
     * A record loaded from a local file. It changes what prepareRunData sends and makes a
     * successful upload delete the local files.
     */
    private UserTrainingHistoryBean localHistory;

    ChartView chartView;
    /**
     * Null when the extras carry 0 or nothing, or when a local history gives them. They are sent
     * with the upload and saved in local records.
     */
    Integer planId;
    Integer planItemId;

    /**
     * Reads its extras from the bundle it is given, so that bundle must hold the plan, history and
     * uuid keys. The order matters: the map is set up first, then the run service is stopped and
     * its route taken, then one of four data sources is chosen and parsed in the background, and
     * only then are the remaining views wired.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        final Bundle intentBundle = savedInstanceState;

        final int tmpPlanId = intentBundle.getInt("KEY_I_PLAN_ID", 0);
        final int tmpPlanItemId = intentBundle.getInt("KEY_I_PLAN_ITEM_ID", 0);
        if (tmpPlanId != 0) {
            planId = tmpPlanId;
        }
        if (tmpPlanItemId != 0) {
            planItemId = tmpPlanItemId;
        }

        setContentView(R.layout.activity_run_finish);
        startTime = System.currentTimeMillis();

        chartView = (ChartView)findViewById(R.id.chartView);
        mapView = (MapView) findViewById(R.id.map);
        // The map view needs onCreate with the bundle before getMap returns a usable map.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initMap();

        closeButton = findViewById(R.id.closeBtn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A run that is still unsaved asks first instead of closing.
                if (unsavedRun) {
                    confirmSaveOnExit();
                } else {
                    finish();
                    EventLogger.logEvent("share_run_shai_yi_shai_finish_cancel");
                }
            }
        });


        final DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        screenWidth = d.widthPixels;
        screenHeight = d.heightPixels;
        float density = d.density;

        // The int cast applies to the density before multiplying. A density of 3.0 gives 300, 12
        // and 6, while 2.75 gives 200, 8 and 4.
        maxMapZoom = (int)density * 100;
        routeLineWidth = (int)density * 4;
        dottedLineWidth = (int)density * 2;

        // Two fifths of the screen height, for example 768 on a 1920 px screen, used when fitting
        // the route.
        mapPadding = screenHeight * 2 / 5;

        typeface = FontManager.getInstance().getTypeface(getContext());

        // Stops the live run in three ways: a broadcast, the static running flags, and a direct
        // stop of the service instance if one exists.
        stopRunService();

        AppManager.getInstance().setRunServiceAlive(false);
        RunService.setRunning(false);
        if (RunService.getInstance() != null) {
            RunService.getInstance().stopRun();
            // The route is read before stopService, and a non-null route here sends init down the
            // fresh-run branch below.
            runRouteBean = RunService.getInstance().getRunRoute();

            RunFinishActivity.this.stopService(new Intent(RunFinishActivity.this, RunService.class));
        }

        LocationBusinessManager.getInstance().onRunFinished();

        localRunFileName = LocationBusinessManager.getInstance().getRunFileName();

        // A positive id means a server record, and the default of -1 skips this branch.
        final long historyId = intentBundle.getLong("RUN_HISTORY_ID", -1);
        String localFile = intentBundle.getString("RUN_HISTORY_LOCAL_FILE", null);

        if (historyId > 0) {
            userTrainingId = historyId;
            viewingHistory = true;

            UserTrainingHistoryBean utb = (UserTrainingHistoryBean) TrainManager.getInstance().getHistoryCache().getAllDetailHistories().get(historyId);
            if (utb != null) {
                runMode = utb.getRunMode();
                recordCreateTime = utb.getCreateTime();
                mapPublic = utb.getMapPriv() == 1;

                runData = utb.getRunData();
                // A cached entry without run data still needs the full record from the server.
                if (!TextUtils.isEmpty(runData)) {
                    runUserId = utb.getUserId();
                    // Parsing and drawing run off the UI thread; the user info and owner steps
                    // post their view work back to it.
                    BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                        @Override
                        public void run() {
                            parseRunRoute(runData);
                            loadUserInfo(runUserId);
                            showOwnerControls(runUserId);
                        }
                    });
                } else {
                    loadHistory(historyId);
                }
            } else {
                loadHistory(historyId);
            }
        } else if (!TextUtils.isEmpty(localFile)) {
            localHistory = LocationBusinessManager.getInstance().loadLocalRunHistory(localFile);
            // An unreadable local record or one with empty run data closes the screen at once.
            if (localHistory == null) {
                finish();
                return;
            }
            closeButton.setVisibility(View.VISIBLE);

            runMode = localHistory.getRunMode();
            planId = localHistory.getPlanId();
            planItemId = localHistory.getPlanItemId();
            recordCreateTime = localHistory.getCreateTime();
            mapPublic = localHistory.getMapPriv() == 1;
            final String runData = localHistory.getRunData();
            if (TextUtils.isEmpty(runData)) {
                finish();
                return;
            }
            // A local record is treated as the current user's, but showOwnerControls is not called
            // here, so the upload button stays available.
            runUserId = ContextManager.getInstance().getCurrentUser().getId();

            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    parseRunRoute(runData);
                    loadUserInfo(runUserId);
                }
            });

        } else {
            if (runRouteBean != null) {
                // Only this branch marks the run unsaved and shows the save prompt on exit.
                unsavedRun = true;
                runMode = runRouteBean.getRoute().getMode();
                runUserId = ContextManager.getInstance().getCurrentUser().getId();

                BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                    @Override
                    public void run() {
                        // Passing null is enough because runRouteBean is already set, so
                        // parseRunRoute skips the JSON parse.
                        parseRunRoute(null);
                    }
                });
                showAbnormalDataTip();
            } else {
                // The fallback when the service holds no route reads the run file. It leaves
                // unsavedRun false, so leaving does not prompt.
                if (TextUtils.isEmpty(localRunFileName)) {
                    finish();
                    return;
                }
                runUserId = ContextManager.getInstance().getCurrentUser().getId();

                final String rr = LocationBusinessManager.getInstance().loadRunData(localRunFileName);
                if (TextUtils.isEmpty(rr)) {
                    finish();
                    return;
                }

                BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                    @Override
                    public void run() {
                        parseRunRoute(rr);
                    }
                });
                showAbnormalDataTip();
            }
        }


        // History views start with a fixed map and no upload controls; enableMapGestures can turn
        // gestures and the map buttons back on for the owner.
        if (viewingHistory) {
            closeButton.setVisibility(View.VISIBLE);

            UiSettings settings = aMap.getUiSettings();
            settings.setScaleControlsEnabled(false);
            settings.setAllGesturesEnabled(false);

            findViewById(R.id.toggleMap).setVisibility(View.GONE);
            findViewById(R.id.locationBtn).setVisibility(View.GONE);
            findViewById(R.id.uploadBtn).setVisibility(View.GONE);
            findViewById(R.id.upload_layout).setVisibility(View.GONE);

        }


        // Hidden, and its click only sets shareClicked.
        findViewById(R.id.shareBtn).setVisibility(View.GONE);
        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClicked = true;
            }
        });

        findViewById(R.id.dakaBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                EventLogger.logEvent("run_completed_click_share_btn");

                // Builds the share context from the totals cut to int. The plan ids come from the
                // extras, not from a local history, and the uuid is read from the same bundle when
                // tapped.
                TrainContext ub = new TrainContext();
                ub.setType(5);
                ub.setUthId(userTrainingId);
                ub.setRunDistance((int) distance);
                ub.setRunData(runData);
                ub.setKcal((int) kcal);
                ub.setTime((int) runTime);
                ub.setPlanId(tmpPlanId);
                ub.setPlanItemId(tmpPlanItemId);
                ub.setUuid(intentBundle.getString("KEY_S_UUID"));

                FlowUtil.startSharePoster(getActivity(), ub, null, 0);
            }
        });

        toggleMapButton = (ImageView) findViewById(R.id.toggleMap);
        toggleMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the mask circle and the icon, and turns map labels back on in both
                // cases after onMapLoaded hid them. Removing the circle needs drawDistanceCircle
                // to have run first.
                if (mapPublic) {
                    aMap.showMapText(true);

                    mapPublic = false;
                    circle.remove();
                    toggleMapButton.setImageResource(R.drawable.icon_run_map_hide_detail);
                } else {
                    aMap.showMapText(true);

                    mapPublic = true;
                    circle = aMap.addCircle(circleOptions);
                    toggleMapButton.setImageResource(R.drawable.icon_run_map_show_detail);
                }
            }
        });

        findViewById(R.id.locationBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Refits the camera to the route box, then centres it on the box midpoint.
                zoomToRoute();
                final LatLng latlng = new LatLng((maxLat + minLat) / 2, (maxLon + minLon) / 2);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
            }
        });

        if (!viewingHistory && ContextManager.getInstance().isLoggedIn()) {
            showUserInfo( ContextManager.getInstance().getCurrentUser());
        }

        // Shows the current time until showUserInfo replaces it with the record's time.
        TextView dateView = (TextView) findViewById(R.id.timestamp);
        dateView.setTypeface(typeface);
        dateView.setText(FormatUtil.formatTimestamp(getContext(), System.currentTimeMillis()));

        speedView = (TextView) findViewById(R.id.speed);
        valueView1 = (TextView) findViewById(R.id.text1);
        valueView2 = (TextView) findViewById(R.id.text2);
        valueView3 = (TextView) findViewById(R.id.text3);
        speedView.setTypeface(typeface);
        valueView1.setTypeface(typeface);
        valueView2.setTypeface(typeface);
        valueView3.setTypeface(typeface);

        unitLabel1 = (TextView) findViewById(R.id.textUnit1);
        unitLabel2 = (TextView) findViewById(R.id.textUnit2);
        unitLabel3 = (TextView) findViewById(R.id.textUnit3);
        unitLabel1.setTypeface(typeface);
        unitLabel2.setTypeface(typeface);
        unitLabel3.setTypeface(typeface);

        localSaveLayout = findViewById(R.id.local_save_layout);
        uploadLayout = findViewById(R.id.upload_layout);
        uploadButton = findViewById(R.id.uploadBtn);
        uploadProgress = (ProgressBar) findViewById(R.id.uploading);
        uploadDoneView = (ImageView) findViewById(R.id.upload_done);

        TextView speedUnit = (TextView) findViewById(R.id.speedUnit);
        speedUnit.setTypeface(typeface);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploading needs a login; without one the tap only opens login.
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(getActivity(), null);
                    return;
                }

                EventLogger.logEvent("click_run_upload_data");

                shareClicked = false;
                // Unlike the exit dialog, this leaves finishOnSuccess as it is, so the screen
                // normally stays open to show the result.
                pendingSave = true;
                closeButton.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
                uploadProgress.setVisibility(View.VISIBLE);

                prepareRunData();
            }
        });

        // Offers profile setup only for a fresh run by a logged-in user whose weight is empty.
        if (!viewingHistory && ContextManager.getInstance().isLoggedIn() && TextUtils.isEmpty(ContextManager.getInstance().getCurrentUser().getWeight())) {
            findViewById(R.id.profileBtn).setVisibility(View.VISIBLE);

            findViewById(R.id.profileBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlowUtil.startProfileSetting(getActivity());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button.
        if (unsavedRun) {
            confirmSaveOnExit();
        } else {
            super.onBackPressed();
            EventLogger.logEvent("share_run_shai_yi_shai_finish_cancel");
        }
    }

    @Override
    protected void reloadUi(ModelNotifier reloadEvent) {

    }

    @Override
    protected void onDestroy() {
        // Forwards destroy to the map view and releases the manager, then drops view and map
        // references.
        mapView.onDestroy();
        super.onDestroy();
        LocationBusinessManager.getInstance().release();

        mapView = null;
        aMap = null;
        routeOptions = null;

        circleOptions = null;
        circle = null;

        toggleMapButton = null;
        uploadDoneView = null;
        uploadProgress = null;
        speedView = null;
        valueView1 = null;
        valueView2 = null;
        valueView3 = null;
        unitLabel1 = null;
        unitLabel2 = null;
        unitLabel3 = null;
        localSaveLayout = null;
        uploadLayout = null;
        uploadButton = null;
        closeButton = null;
    }

    /**
     * These defaults apply only until init scales the widths by density.
     */
    private int routeLineWidth = 16;
    private int dottedLineWidth = 8;
    private int dottedLineColor = 0xFF898989;

    /**
     * Route bounding box, seeded from the first point in drawRoute and widened by expandBounds.
     */
    private double minLat, minLon, maxLat, maxLon;
    /**
     * Speed range used for polyline colours; speedRange is maxSpeed minus minSpeed over the
     * non-ignored points.
     */
    private float minSpeed, maxSpeed, speedRange;

    /**
     * One colour per drawn point of the segment currently being built.
     */
    private List<Integer> colorValues = new ArrayList<>();
    private LatLng lastPoint;

    private MapView mapView;
    private AMap aMap;
    private PolylineOptions routeOptions;

    /**
     * Options of the mask circle, kept so the toggle can add the circle again.
     */
    private CircleOptions circleOptions;
    private Circle circle;

    private boolean mapPublic = false;
    private int screenWidth;
    private int screenHeight;
    private int mapPadding;

    private ImageView toggleMapButton;
    /**
     * Makes the view visible and starts its drawable only if it is a frame animation.
     */
    public void showUploadDone(ImageView uploadDone){
        uploadDone.setVisibility(View.VISIBLE);
        Drawable draw = uploadDone.getDrawable();//通过ImageView获取Drawable对象
        if (draw instanceof AnimationDrawable){//Drawable是否为AnimationDrawable实例
            AnimationDrawable anim = (AnimationDrawable)draw;
            anim.start();
        }
    }

    private ImageView uploadDoneView;

    /**
     * Registers for the map-loaded callback, puts the logo at position 2, and hides the zoom and
     * my-location controls.
     */
    private void initMap() {
        aMap.setOnMapLoadedListener(this);

        UiSettings settings = aMap.getUiSettings();
        settings.setLogoPosition(2);
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);

        aMap.setMyLocationEnabled(false);
    }

    @Override
    public void onMapLoaded() {
        // Hides buildings and labels once the map has loaded.
        aMap.showBuildings(false);
        aMap.showMapText(false);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    private String durationText, distanceText, paceText;

    private String kcalText;

    /**
     * Builds the stat strings on the calling thread, which is the background parse, and posts the
     * view updates to the UI thread. For example, runTime 3725 gives 1 h 2 min 5 s, shown as
     * "01:02:05". More than 99 hours shows extra digits.
     */
    private void showRouteStats(RouteBean route) {

        runTime = route.getTime();
        int hours = (int) (runTime / 3600);
        int minutes = (int) (runTime % 3600 / 60);
        int seconds = (int) (runTime % 60);

        String hourStr = (hours > 9 ? "" : "0") + hours;
        String minStr = (minutes > 9 ? "" : "0") + minutes;
        String secStr = (seconds > 9 ? "" : "0") + seconds;

        durationText = hourStr + ":" + minStr + ":" + secStr;

        distance = route.getDistance();

        distanceText = FormatUtil.formatDistance(distance);

        // pace in seconds per kilometre
        long vv = distance > 0 ? (long) (runTime / (distance / 1000)) : 0;

        seconds = (int) (vv % 60);
        secStr = (seconds > 9 ? "" : "0") + seconds;
        paceText = vv > 0 ? "" + (vv / 60) + "'" + secStr + "\"" : "--";

        kcal = route.getKcal();
        kcalText = "" + kcal;

        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Modes 0 and 2 lead with distance, mode 1 with calories and mode 3 with time. Any
                // other mode sets only the pace and leaves the columns blank.
                switch (runMode) {
                    case 0:
                    case 2:
                        valueView1.setText(distanceText);
                        valueView2.setText(durationText);
                        valueView3.setText(kcalText);

                        unitLabel1.setText("Km");
                        unitLabel2.setText("Time");
                        unitLabel3.setText("Kcal");

                        speedView.setText(paceText);
                        uploadButton.setEnabled(true);
                        break;
                    case 1:
                        valueView1.setText(kcalText);
                        valueView2.setText(durationText);
                        valueView3.setText(distanceText);

                        unitLabel1.setText("Kcal");
                        unitLabel2.setText("Time");
                        unitLabel3.setText("Km");

                        speedView.setText(paceText);
                        uploadButton.setEnabled(true);
                        break;
                    case 3:
                        valueView1.setText(durationText);
                        valueView2.setText(distanceText);
                        valueView3.setText(kcalText);

                        unitLabel1.setText("Time");
                        unitLabel2.setText("Km");
                        unitLabel3.setText("Kcal");

                        speedView.setText(paceText);
                        uploadButton.setEnabled(true);
                        break;
                    default:
                        speedView.setText(paceText);
                        uploadButton.setEnabled(true);
                        break;
                }
            }
        });
    }

    // Drops middle points that lie almost on the line between their neighbours, at most three in a row.
    private void removeSpikePoints() {
        // Collects the points to drop first, then rebuilds the segments, so every neighbour check
        // uses the original list.
        List<LocationBean> dels = new ArrayList<>();

        if (runRouteBean != null && runRouteBean.getRoute() != null) {
            List<RouteSegBean> segs = this.runRouteBean.getRoute().getSegs();
            if (segs != null && segs.size() > 0) {
                for (RouteSegBean seg : segs) {
                    List<LocationBean> locations = seg.getLocations();
                    // Segments with five or fewer points are never thinned.
                    if (locations != null && locations.size() > 5) {
                        int cnt = 0;
                        for (int i = 1; i < locations.size() - 1; i++) {
                            LocationBean lb0 = locations.get(i - 1);
                            LocationBean lb1 = locations.get(i);
                            LocationBean lb2 = locations.get(i + 1);

                            double d1 = LocationBusinessManager.getInstance().distanceBetween(lb0, lb1);
                            double d2 = LocationBusinessManager.getInstance().distanceBetween(lb1, lb2);
                            double d3 = LocationBusinessManager.getInstance().distanceBetween(lb0, lb2);

                            // rate is the straight-line distance as a percentage of the path
                            // through the middle point. For example, d1 = 10, d2 = 10 and d3 = 19
                            // give 95, which is within 10, so the point is dropped. Coincident
                            // points give NaN, which fails the test and is kept.
                            double rate = d3 / (d1 + d2) * 100;

                            // After three drops in a row the next match falls to the else branch.
                            // It is kept and resets the count, so at most three neighbours in a
                            // row are removed.
                            if (100.0 - rate < 10 && cnt < 3) {
                                cnt++;
                                dels.add(lb1);
                            } else {
                                cnt = 0;
                            }
                        }

                    }
                }
            }
        }

        if (runRouteBean != null && runRouteBean.getRoute() != null) {
            List<RouteSegBean> segs = this.runRouteBean.getRoute().getSegs();
            if (segs != null && segs.size() > 0) {
                for (RouteSegBean seg : segs) {
                    // Each non-empty segment gets a new filtered list, matched through contains,
                    // instead of being edited in place.
                    List<LocationBean> locations = new ArrayList<>();
                    List<LocationBean> locs = seg.getLocations();
                    if (locs != null && locs.size() > 0) {
                        for (LocationBean loc : locs) {
                            if (!dels.contains(loc)) {
                                locations.add(loc);
                            }
                        }
                        seg.setLocations(locations);
                    }
                }
            }
        }
    }

    /**
     * The first pass seeds the bounds and speed range from the route's very first point, even an
     * ignored one, then widens them. After the mask circle is posted, the second pass draws each
     * segment as a gradient polyline and joins consecutive segments with dotted lines. It then
     * shows the stats, places the start and end flags, and builds the speed chart from a sample of
     * 80.
     */
    private void drawRoute() {
        if (runRouteBean != null && runRouteBean.getRoute() != null) {
            List<RouteSegBean> segs = this.runRouteBean.getRoute().getSegs();

            LocationBean lastLb = null;
            LocationBean lastLb0 = null;

            if (segs != null && segs.size() > 0) {
                for (RouteSegBean seg : segs) {
                    List<LocationBean> locations = seg.getLocations();

                    if (locations != null && locations.size() > 0) {
                        for (LocationBean lb : locations) {
                            if (lastLb0 == null) {
                                maxSpeed = lb.getSpeed();
                                minSpeed = lb.getSpeed();

                                minLat = lb.getLat();
                                maxLat = lb.getLat();

                                minLon = lb.getLon();
                                maxLon = lb.getLon();

                                lastLb0 = lb;
                            }

                            if (ignoredLocations.contains(lb)) {
                                continue;
                            }

                            expandBounds(lb);

                            // The else-if is enough because both limits start at the first point's
                            // speed.
                            if (lb.getSpeed() > maxSpeed) {
                                maxSpeed = lb.getSpeed();
                            } else if (lb.getSpeed() < minSpeed) {
                                minSpeed = lb.getSpeed();
                            }
                        }
                    }
                }


                // Posted only after the first pass, so the camera fit and the mask use the
                // finished bounding box.
                drawDistanceCircle();

                speedRange = maxSpeed - minSpeed;

                for (RouteSegBean seg : segs) {
                    // 每个片段规划一条 Polyline

                    List<LocationBean> locations = seg.getLocations();
                    if (locations != null && locations.size() > 0) {
                        colorValues = new ArrayList<>();

                        routeOptions = new PolylineOptions();
                        routeOptions.width(routeLineWidth).zIndex(100).
                            useGradient(true).
                            colorValues(colorValues);

                        for (LocationBean lb : locations) {
                            if (ignoredLocations.contains(lb)) {
                                continue;
                            }

                            colorValues.add(getSpeedColor(lb));

                            lastPoint = new LatLng(lb.getLat(), lb.getLon());
                            aMap.addPolyline(routeOptions.add(lastPoint));
                        }

                        // 每个片段绘制一条 End - Start 线段
                        if (lastLb != null) {
                            PolylineOptions dottedLineOptions = new PolylineOptions();
                            dottedLineOptions.width(dottedLineWidth).zIndex(80);
                            dottedLineOptions.setDottedLine(true).color(dottedLineColor);

                            LocationBean lb0 = locations.get(0);

                            LatLng e0 = new LatLng(lastLb.getLat(), lastLb.getLon());
                            aMap.addPolyline(dottedLineOptions.add(e0));

                            LatLng s0 = new LatLng(lb0.getLat(), lb0.getLon());
                            aMap.addPolyline(dottedLineOptions.add(s0));
                        }

                        // After the loop this holds the last point of the last non-empty segment,
                        // which gets the end flag.
                        lastLb = locations.get(locations.size() - 1);
                    }
                }
            }

            RouteBean br = this.runRouteBean.getRoute();
            showRouteStats(br);

            // Start flag at the route's first point and end flag at its last, at z 120, above both
            // kinds of line.
            if (lastLb0 != null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.icon_run_route_begin_flag));
                LatLng s0 = new LatLng(lastLb0.getLat(), lastLb0.getLon());
                aMap.addMarker(new MarkerOptions().position(s0).icon(icon).zIndex(120f));
            }

            if (lastLb != null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.icon_run_route_end_flag));
                LatLng e0 = new LatLng(lastLb.getLat(), lastLb.getLon());
                aMap.addMarker(new MarkerOptions().position(e0).icon(icon).zIndex(120f));
            }

            List<LocationBean> lbs = LocationBusinessManager.sampleBySpeed(this.runRouteBean.getRoute(), 80);

            // These locals hide the speed fields, so the chart extremes do not change the polyline
            // colours.
            double minSpeed = Double.MAX_VALUE;
            double maxSpeed = -Double.MAX_VALUE;

            ChartPoint minPoint = null, maxPoint = null;
            final List<ChartPoint> datas = new ArrayList<>();

            for (LocationBean lb : lbs) {
                ChartPoint cp = new ChartPoint();
                long time = lb.getTime();
                float speed = lb.getSpeed();
                cp.value = speed;
                datas.add(cp);

                // A zero speed is skipped only until a point has been chosen. For speeds 0, 3, 0,
                // 2 the min goes to 3 and then to the later 0, while the max ends at 3.
                if (!(speed == 0 && minPoint == null)) {
                    if (minSpeed > speed) {
                        minSpeed = speed;
                        minPoint = cp;
                    }
                }

                if (!(speed == 0 && maxPoint == null)) {
                    if (maxSpeed < speed) {
                        maxSpeed = speed;
                        maxPoint = cp;
                    }
                }
            }

            final ChartPoint curPoint = minPoint;
            final ChartPoint maxPoint1 = maxPoint;

            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateChart(datas, curPoint, maxPoint1);
                }
            });

        }
    }

    /**
     * Runs on the UI thread. It fits and centres the camera, then adds a translucent circle with a
     * 40,000,000 m radius that covers the map. A history view removes it again when mapPublic is
     * false, and a fresh run always starts with it and mapPublic true.
     */
    private void drawDistanceCircle() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zoomToRoute();
                final LatLng latlng = new LatLng((maxLat + minLat) / 2, (maxLon + minLon) / 2);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
                // large translucent circle that masks the map details
                circleOptions = new CircleOptions();
                circleOptions.center(latlng)
                    .radius(40000000)
                    .fillColor(0xD8F8F8F8)
                    .strokeWidth(0)
                    .zIndex(10);
                circle = aMap.addCircle(circleOptions);

                toggleMapButton.setImageResource(R.drawable.icon_run_map_show_detail);

                if (viewingHistory) {
                    if (!mapPublic) {
                        circle.remove();

                        toggleMapButton.setImageResource(R.drawable.icon_run_map_hide_detail);
                    }
                } else {
                    mapPublic = true;
                }

            }
        });
    }


    /**
     * Sends the totals, cut to int, with the run data and plan ids, and clears unsavedRun on any
     * response. On success it stores the new id, deletes a local history's files and shows the
     * done animation. It then closes or, 600 ms later, updates the bests. On failure a fresh run
     * is saved locally when a save is pending; then the screen closes or offers a retry.
     */
    private void uploadRun() {
        LocationBusinessManager.getInstance().finishRun(getContext(), startTime, runMode, (int) kcal, (int) runTime, (int) distance, 1, runData, null, null, planId, planItemId, new ActionTask.ResultCallback<FinishTrainingResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse actionRet, FinishTrainingResponseBean resp) {
                hideLoading();
                unsavedRun = false;
                if (ResponseBean.isSuccess(resp)) {
                    userTrainingId = resp.getUserTrainingId();
                    com.talrizo.core.util.ViewUtil.showToast(getContext(), "保存跑步数据成功");

                    if (localHistory != null) {
                        String localDataFile = localHistory.getLocalDataFile();
                        LocationBusinessManager.getInstance().deleteLocalRunData(localDataFile);
                        LocationBusinessManager.getInstance().deleteLocalRunHistory(localDataFile);

                        // Tells listeners which local record was removed, with its file name as
                        // the payload.
                        NotificationCenter.getInstance().notify("NOTIFICATION_REMOVE_LOCAL_RUN_DATA", localDataFile);
                    }

                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUploadDone(uploadDoneView);
                            uploadProgress.setVisibility(View.GONE);


                            // The finished run's record and state are cleared only after a
                            // confirmed upload.
                            LocationBusinessManager.getInstance().clearRunRecord();
                            LocationBusinessManager.getInstance().clearRunState();

                            if (finishOnSuccess) {
                                finish();
                            } else {
                                // The 600 ms delay lets the done animation show before it is
                                // hidden.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadDoneView.setVisibility(View.GONE);
                                        updateBestRecords();
                                    }
                                }, 600);
                            }
                        }
                    });

                } else {
                    // A local history is not saved again, because its own files are still in place
                    // after the failure.
                    if (localHistory == null) {
                        //本地保存
                        saveRunLocally(runData, RunFinishActivity.this.screenshot);
                        LocationBusinessManager.getInstance().clearRunRecord();
                        LocationBusinessManager.getInstance().clearRunState();
                    }

                    if (finishOnSuccess) {
                        finish();
                    } else {
                        showNetworkError(resp);
                        ViewUtil.showAlert(getActivity(), "上传未能成功，已帮您保存在本地，您可以稍后到首页数据中心上传，或现在就重试", "重试", "稍后上传", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A retry uploads the same runData again. pendingSave is now
                                // false, so another failure does not write a second local copy.
                                uploadRun();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing later swaps the upload controls for the local-save
                                // notice.
                                uploadLayout.setVisibility(View.GONE);
                                localSaveLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Writes a local history record named "rh_" plus the user id plus the current milliseconds.
     * Its totals are read from runRouteBean's route, not from the fields, and it stores the
     * privacy flag and any plan ids. pendingSave limits this to one write per request.
     */
    private void saveRunLocally(String runData, Bitmap bitmap) {
        if (pendingSave) {
            pendingSave = false;

            long i = System.currentTimeMillis();
            String fileName = "rh_" + ContextManager.getInstance().getUid() + "_" + i;

            UserTrainingHistoryBean utb = new UserTrainingHistoryBean();

            utb.setCreateTime(startTime);
            // Local run records use train type 3.
            utb.setTrainType(3);
            utb.setRunMode(runRouteBean.getRoute().getMode());
            utb.setSpeed(runRouteBean.getRoute().getSpk());
            utb.setCostTime((int) runRouteBean.getRoute().getTime());
            utb.setDistance((int)runRouteBean.getRoute().getDistance());
            utb.setKcal((int)runRouteBean.getRoute().getKcal());

            utb.setRunData(runData);
            utb.setMapPriv(mapPublic ? 1 : 0);

            utb.setLocalDataFile(fileName);

            if (planId != null) {
                utb.setPlanId(planId);
            }
            if (planItemId != null) {
                utb.setPlanItemId(planItemId);
            }

            String info = JsonUtil.toJsonString(utb);

            LocationBusinessManager.getInstance().saveLocalRunHistory(fileName, info);

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause and resume lifecycle to the map view.
        mapView.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map saves its state into the bundle before the activity saves its own.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }



    /**
     * A non-null screenshot starts the save and upload path through prepareRunData, and any
     * exception from it is printed.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
        if (bitmap != null) {
            try {
                prepareRunData();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
