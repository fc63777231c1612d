/*
 * Runs a map-based running screen that swaps three panels by visibility: a setup panel where a
 * ViewPager picks one of four run modes and its target, a live panel with pause, resume, stop and
 * lock controls, and a full-screen map. The run itself lives in the RunService singleton. The
 * activity starts that service, registers a weakly held route listener with it, and reads its run
 * state (1 or 2) to choose which buttons to show. Mode, target, pending run id, accuracy flag and
 * GPS signal are stored through LocationBusinessManager and read back in onResume. init binds
 * views in a fixed order and then calls handleRunIntent, which needs those views already bound.
 */
package com.valnovio.talrizo.module.run;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.WakeLockManager;
import com.talrizo.core.app.annotation.BindController;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.LocationBean;
import com.talrizo.core.bean.RouteSegBean;
import com.talrizo.core.bean.RunRouteBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.talrizo.core.network.action.UrlCacheManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.animation.AnimationEndListener;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.WindowHelper;
import com.talrizo.location.LocationManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.LongPressImageView;
import com.valnovio.talrizo.ui.OvalScaleUpAnimationView;
import com.valnovio.talrizo.util.ViewUtil;
import com.valnovio.talrizo.util.VoicePlayer;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.activity_run_map)
public class RunMapActivity extends BaseActivityPh implements LocationSource, AMap.OnMapLoadedListener, AMap.OnMapTouchListener, AMap.OnMyLocationChangeListener, NotificationCenter.NotificationListener {
    private View lockScreenView;
    private View lockScreenMask;
    private View titleView;

    private View backView;
    private ImageView settingsView;

    private Typeface typeface;
    TextView timeText;
    TextView kcalText;
    TextView distanceText;
    TextView speedText;
    private TextView kcalUnitText;
    TextView mapSpeedText;
    TextView mapTimeText;
    TextView mapDistanceText;
    TextView targetTitleText;
    TextView unitText;
    private TextView goalText;
    TextView percentText;

    private ImageView runningGpsImage;
    private ImageView mapGpsImage;
    private ImageView runGpsImage;

    private LongPressImageView addButton, reduceButton;

    /**
     * Most recent fix, copied from RunService in onResume when the service flags a pending
     * location. While it is null, map centering falls back to LocationManager's current location.
     */
    AMapLocation lastLocation;
    /**
     * Holds scaledDensity. setTextSize takes sp while getTextSize returns pixels, so pixel sizes
     * are divided by this before reuse; for example 72 px at a density of 3.0 becomes 24 sp.
     */
    private float displayScale;

    /**
     * Pixel text size of the first page's target_value, read once in initModePager before any
     * resize. The time page and the time-mode target title use two thirds of it.
     */
    private float baseTextSize;
    /**
     * Running sum of horizontal scroll distances since the last down event. The swipe-to-unlock
     * gesture compares it with -350.
     */
    private float scrollOffset;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Holds the options of the last solid segment drawn by drawRunRoute, and is cleared in
     * onDestroy.
     */
    PolylineOptions routeOptions;
    private MapView mapView;
    AMap aMap;

    private View runLayout;
    View mapLayout;
    private View runningLayout;

    private int screenHeight;
    private View topLayout;
    private GestureDetector gestureDetector;
    ViewPager modePager;

    @BindController(R.id.startAnimationView)
    RunMapActivityStartAnimationController startAnimationController;
    private PageIndicator modeIndicator;
    private View startButton, pauseButton, resumeButton, stopButton, lockButton;
    private Thread animationThread;

    List<View> modeViews = new ArrayList<View>();

    /**
     * Color of the current mode, applied to the pager, the start button, route lines and target
     * texts. The mapping is: mode 0 is 0xFF11CC66, 1 is 0xFFFF6633, 2 is 0xFF4466FF and 3 is
     * 0xFFAACC00.
     */
    int modeColor = 0xFF11CC66;
    boolean autoFollow = true;
    boolean showGpsTip = true;
    boolean runStarted = false;

    /**
     * Volatile because the breathing animation thread reads it in its loop while the UI thread
     * writes it. Setting it to false ends that loop within one 20 ms sleep.
     */
    private volatile boolean pauseAnimating = false;
    /**
     * True from the start of the lock animation until the unlock animation ends. The pause,
     * resume, stop, GPS and settings handlers return early while it is set.
     */
    private boolean screenLocked = false;
    /**
     * Target of the selected mode, in the unit of that mode's field (kcal, metres or seconds). It
     * is 0 for a free run.
     */
    private int targetValue = 0;
    /**
     * Default targets per mode. The alpha methods treat 100–2000 kcal, 1000–45000 m and 600–18000
     * s as the ends of each range.
     */
    int calorieTarget = 100;
    int timeTarget = 600;
    int distanceTarget = 1000;
    /**
     * Current mode, 0 to 3, and always equal to the pager position once onPageSelected has run.
     */
    int runMode = 0;
    private int planId = 0, planItemId = 0;
    /**
     * This field is the only strong reference to the listener, because RunService only receives a
     * WeakReference. The listener therefore stays alive while the activity keeps the field, and
     * onDestroy nulls it so the weak reference can clear.
     */
    private RunRouteListener routeListener = new LocationCallback(this);
    private LongPressImageView.PressListener targetListener = new TargetAdjustListener(this);
    /**
     * Passed weakly to RunService.setRunStartListener in init when no service instance exists yet.
     * It must stay a field so that reference is not collected before the service starts.
     */
    private RunStartListener runStartListener = new RunStartListener() {
        // On start, the listener detaches itself, registers the route listener, and then posts the
        // pause button's visibility change to the UI thread, since the callback's thread is not
        // guaranteed.
        @Override
        public void onStart() {
            hideLoading();
            RunService.clearRunStartListener();
            RunService.getInstance().addRunListener(new WeakReference<RunRouteListener>(routeListener));
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pauseButton.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Reconciles the screen with RunService. Without a service instance, it may offer to resume a
     * stored run. With one, it attaches the route listener and restores the panel that matches the
     * run state.
     */
    private void handleRunIntent() {
        // No service instance means no live run here. A non-empty pending run id leads to the
        // resume dialog, after the permission check has refreshed the high-accuracy flag when that
        // flag was set.
        if (RunService.getInstance() == null) {
            final String pendingRunId = LocationBusinessManager.getInstance().getPendingRunId();
            if (!TextUtils.isEmpty(pendingRunId)) {
                if (LocationBusinessManager.getInstance().isHighAccuracyRequested()) {
                    getActivity();
                    PermissionUtil.checkPermissionLocation(this, new Runnable() {
                        @Override
                        public void run() {
                            LocationBusinessManager.getInstance().setHighAccuracyRequested(true);
                            showUnfinishedRunDialog(pendingRunId);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            LocationBusinessManager.getInstance().setHighAccuracyRequested(false);
                            showUnfinishedRunDialog(pendingRunId);
                        }
                    });
                } else {
                    LocationBusinessManager.getInstance().setHighAccuracyRequested(false);
                    showUnfinishedRunDialog(pendingRunId);
                }
            }
            // This return keeps the code below, which dereferences RunService.getInstance(), from
            // running with a null instance.
            return;
        }

        // State 1 restarts the service and shows the live panel with its start broadcast. State 2
        // lays out the paused controls directly, without animation. Any other state only registers
        // the listener.
        runStarted = true;
        RunService.getInstance().addRunListener(new WeakReference<RunRouteListener>(routeListener));
        if (RunService.getInstance().getRunState() == 1) {
            startRunService();
            showRunningUi();
            sendStartRunBroadcast();
        } else if (RunService.getInstance().getRunState() == 2) {
            pauseButton.setVisibility(View.INVISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When GPS is off, offers the location settings through an alert whose cancel button does
     * nothing. When GPS is on, it only checks the permission: granting does nothing, and denial
     * shows the same alert.
     */
    private void checkLocationSettings() {
        if (!DeviceNetworkUtils.isGpsOpened(getContext())) {
            getActivity();
            ViewUtil.showAlert(this, "即刻运动需要你开启定位功能高精度模式, 否则会导致无法定位, 或轨迹数据不准确", "取消", "打开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tries the location-source settings screen first and falls back to the
                    // general settings screen. A second failure is swallowed, so the alert simply
                    // closes.
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception ex) {
                        intent.setAction(Settings.ACTION_SETTINGS);
                        try {
                            getContext().startActivity(intent);
                        } catch (Exception ex2) {
                        }
                    }
                }
            });
        } else {
            getActivity();

            PermissionUtil.checkPermissionLocation(this, new Runnable() {
                @Override
                public void run() {
                }
            }, new Runnable() {
                @Override
                public void run() {
                    final RunMapActivity context = RunMapActivity.this;
                    context.getActivity();
                    ViewUtil.showAlert(context, "即刻运动需要你开启定位功能高精度模式, 否则会导致无法定位, 或轨迹数据不准确", "取消", "打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            try {
                                context.getContext().startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                intent.setAction(Settings.ACTION_SETTINGS);
                                try {
                                    context.getContext().startActivity(intent);
                                } catch (Exception ex2) {
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Binds the map panel's stat texts and GPS icon. The close button returns to the previous
     * panel, and the location button recenters the camera.
     */
    private void initMapLayout() {
        View layout = mapLayout;
        mapSpeedText = (TextView) layout.findViewById(R.id.speed);
        mapTimeText = (TextView) layout.findViewById(R.id.runtime);
        mapDistanceText = (TextView) layout.findViewById(R.id.distance);
        mapGpsImage = (ImageView) layout.findViewById(R.id.map_gps_state);
        layout.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMapLayout();
            }
        });
        layout.findViewById(R.id.locationBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCurrentLocation();
            }
        });
    }

    /**
     * Styles the setup panel's stats and resets them to zero placeholders. It also wires the start
     * button, the target adjust buttons and the GPS icon that opens the map.
     */
    private void initRunLayout() {
        View layout = runLayout;

        TextView speedView = (TextView) layout.findViewById(R.id.speed);
        TextView timeView = (TextView) layout.findViewById(R.id.time);
        TextView distanceView = (TextView) layout.findViewById(R.id.distance);
        TextView kcalView = (TextView) layout.findViewById(R.id.kcal);
        speedView.setTypeface(typeface);
        timeView.setTypeface(typeface);
        distanceView.setTypeface(typeface);
        kcalView.setTypeface(typeface);

        timeView.setText("00:00:00");
        distanceView.setText("0");
        speedView.setText("--");
        kcalView.setText("0");

        ((TextView) layout.findViewById(R.id.speedUnit)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.timeUnit)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.distanceUnit)).setTypeface(typeface);
        kcalUnitText = (TextView) layout.findViewById(R.id.kcalUnit);
        kcalUnitText.setTypeface(typeface);

        // Showing the time layout matches the initial mode 0; onPageSelected swaps it for the
        // distance layout on the time page.
        layout.findViewById(R.id.distance_layout).setVisibility(View.GONE);
        layout.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
        startButton = layout.findViewById(R.id.startBtn);
        reduceButton = ((LongPressImageView) layout.findViewById(R.id.target_reduce));
        reduceButton.setPressListener(targetListener);
        // The adjust buttons start hidden because mode 0 has no target. The pager listener shows
        // them for modes 1 to 3.
        reduceButton.setVisibility(View.INVISIBLE);
        addButton = ((LongPressImageView) layout.findViewById(R.id.target_add));
        addButton.setPressListener(targetListener);
        addButton.setVisibility(View.INVISIBLE);

        startButton.setVisibility(View.VISIBLE);
        startButton.setBackgroundColor(modeColor);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target for the chosen mode is captured at tap time, so later edits to the
                // per-mode fields do not change the run already being started.
                switch (runMode) {
                    case 0:
                        targetValue = 0;
                        break;
                    case 1:
                        targetValue = calorieTarget;
                        break;
                    case 2:
                        targetValue = distanceTarget;
                        break;
                    case 3:
                        targetValue = timeTarget;
                        break;
                }

                // Refreshes the high-accuracy flag through a permission check: grant stores true
                // and denial stores false. When the flag was not set, it stays false without
                // asking.
                if (LocationBusinessManager.getInstance().isHighAccuracyRequested()) {
                    final RunMapActivity context = RunMapActivity.this;
                    context.getActivity();
                    PermissionUtil.checkPermissionLocation(context, new Runnable() {
                        @Override
                        public void run() {
                            LocationBusinessManager.getInstance().setHighAccuracyRequested(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            LocationBusinessManager.getInstance().setHighAccuracyRequested(false);
                        }
                    });
                } else {
                    LocationBusinessManager.getInstance().setHighAccuracyRequested(false);
                }

                // Builds a run id from uid and start time; uid 42 at millis 1000 gives
                // "run_42_1000".
                long currentTime = System.currentTimeMillis();
                String runId = "run_" + ContextManager.getInstance().getUid() + "_" + currentTime;

                // Mode, target and id are saved, and the run is started and marked pending before
                // any GPS or permission result. This lets handleRunIntent offer to resume the run
                // if the screen is rebuilt.
                LocationBusinessManager.getInstance().saveRunInfo(runMode, targetValue, runId);

                LocationBusinessManager.getInstance().startRun(getContext(), runMode, null);
                LocationBusinessManager.getInstance().setPendingRunId(runId, "");

                // With GPS off, only the settings alert appears and startRunning is not called, so
                // the live panel does not open from this tap.
                if (!DeviceNetworkUtils.isGpsOpened(getContext())) {
                    final RunMapActivity context = RunMapActivity.this;
                    context.getActivity();
                    ViewUtil.showAlert(context, "即刻运动需要你开启定位功能高精度模式, 否则会导致无法定位, 或轨迹数据不准确", "取消", "打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.getContext().startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    try {
                                        context.getContext().startActivity(intent);
                                    } catch (Exception ex2) {
                                    }
                                }
                            } catch (Throwable e) {
                            }
                        }
                    });
                } else {
                    final RunMapActivity context = RunMapActivity.this;
                    context.getActivity();
                    // Only a granted permission with GPS on reaches startRunning(true), which
                    // plays the start animation first. Denial shows the settings alert instead.
                    PermissionUtil.checkPermissionLocation(context, new Runnable() {
                        @Override
                        public void run() {
                            startRunning(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            context.getActivity();
                            ViewUtil.showAlert(context, "即刻运动需要你开启定位功能高精度模式, 否则会导致无法定位, 或轨迹数据不准确", "取消", "打开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        try {
                                            context.getContext().startActivity(intent);
                                        } catch (ActivityNotFoundException ex) {
                                            intent.setAction(Settings.ACTION_SETTINGS);
                                            try {
                                                context.getContext().startActivity(intent);
                                            } catch (Exception ex2) {
                                            }
                                        }
                                    } catch (Throwable ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        // The GPS icon on the setup panel doubles as the entry to the map panel.
        runGpsImage = ((ImageView) layout.findViewById(R.id.gpsStateImage));
        runGpsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapLayout();
            }
        });
    }

    /**
     * Inflates all four mode pages up front; the adapter reuses these same views instead of
     * inflating on demand.
     */
    private void initModePager() {
        for (int i = 0; i < 4; i++) {
            View view = View.inflate(getContext(), R.layout.item_run_mode, null);
            modeViews.add(view);
        }
        // Reads the size from a freshly inflated page, so it reflects the layout value before
        // instantiateItem rescales anything.
        baseTextSize = ((TextView) modeViews.get(0).findViewById(R.id.target_value)).getTextSize();

        modePager = (ViewPager) runLayout.findViewById(R.id.mode_view);
        modePager.setBackgroundColor(modeColor);

        modeIndicator = (PageIndicator) findViewById(R.id.pageIndicator);
        modeIndicator.setPageSize(modeViews.size());
        modeIndicator.setCurrentItem(runMode);

        // pageState keeps the last scroll state, so onPageScrolled can tell a finger drag from a
        // settle.
        modePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int pageState;

            @Override
            public void onPageScrollStateChanged(int state) {
                pageState = state;
                // The adjust buttons are hidden during a drag and shown again at idle only when
                // the mode has a target, which means any mode except 0.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    addButton.setVisibility(View.INVISIBLE);
                    reduceButton.setVisibility(View.INVISIBLE);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (runMode == 0) {
                        addButton.setVisibility(View.INVISIBLE);
                        reduceButton.setVisibility(View.INVISIBLE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        reduceButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, the pager and start button colors are blended between two
                // neighbouring pages by positionOffset, so the color follows the finger.
                if (pageState == ViewPager.SCROLL_STATE_DRAGGING) {
                    int s, e;
                    // Each case pairs the colors of page position+1 and page position. Page 3 has
                    // no next page, so both colors are its own.
                    switch (position) {
                        case 0:
                            s = 0xFFFF6633;
                            e = 0xFF11CC66;
                            break;
                        case 1:
                            s = 0xFF4466FF;
                            e = 0xFFFF6633;
                            break;
                        case 2:
                            s = 0xFFAACC00;
                            e = 0xFF4466FF;
                            break;
                        case 3:
                            s = 0xFFAACC00;
                            e = 0xFFAACC00;
                            break;
                        default:
                            s = e = 0xFF11CC66;
                            break;
                    }
                    int c = com.talrizo.core.util.ViewUtil.colorBlend(s, e, positionOffset);
                    modePager.setBackgroundColor(c);
                    startButton.setBackgroundColor(c);
                }
                // During a settle, the colors snap to the color of runMode as last set by
                // onPageSelected, and the button visibility is set to match that mode.
                if (pageState == ViewPager.SCROLL_STATE_SETTLING) {
                    if (runMode == 0) {
                        addButton.setVisibility(View.INVISIBLE);
                        reduceButton.setVisibility(View.INVISIBLE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        reduceButton.setVisibility(View.VISIBLE);
                    }
                    switch (runMode) {
                        case 0:
                            modeColor = 0xFF11CC66;
                            break;
                        case 1:
                            modeColor = 0xFFFF6633;
                            break;
                        case 2:
                            modeColor = 0xFF4466FF;
                            break;
                        case 3:
                            modeColor = 0xFFAACC00;
                            break;
                    }
                    modePager.setBackgroundColor(modeColor);
                    startButton.setBackgroundColor(modeColor);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Makes the selected page the current mode and applies its side effects: which
                // stat layout is shown, adjust button visibility, target value, color and kcal
                // unit label. It also persists the mode.
                modeIndicator.setCurrentItem(position);
                runMode = position;
                // The time page shows distance_layout instead of time_layout, because time is
                // already the target there.
                if (position == 3) {
                    runLayout.findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);
                    runLayout.findViewById(R.id.time_layout).setVisibility(View.GONE);
                } else {
                    runLayout.findViewById(R.id.distance_layout).setVisibility(View.GONE);
                    runLayout.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    addButton.setVisibility(View.INVISIBLE);
                    reduceButton.setVisibility(View.INVISIBLE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    reduceButton.setVisibility(View.VISIBLE);
                }

                switch (position) {
                    case 0:
                        targetValue = 0;
                        modeColor = 0xFF11CC66;
                        kcalUnitText.setText("Kcal");
                        break;
                    case 1:
                        targetValue = calorieTarget;
                        modeColor = 0xFFFF6633;
                        kcalUnitText.setText("Km");
                        break;
                    case 2:
                        targetValue = distanceTarget;
                        modeColor = 0xFF4466FF;
                        kcalUnitText.setText("Kcal");
                        break;
                    case 3:
                        targetValue = timeTarget;
                        modeColor = 0xFFAACC00;
                        kcalUnitText.setText("Kcal");
                        break;
                }
                // Alpha is refreshed only after targetValue and runMode are set, since both alpha
                // methods branch on runMode.
                updateAddButtonAlpha();
                updateReduceButtonAlpha();
                modePager.setBackgroundColor(modeColor);
                startButton.setBackgroundColor(modeColor);
                // Persisted so onResume can restore the same page.
                LocationBusinessManager.getInstance().saveRunMode(runMode);
            }
        });
        // The adapter reuses views from modeViews. destroyItem detaches each view so that
        // instantiateItem can attach it again, resetting its texts and visibility each time.
        modePager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return modeViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = modeViews.get(position);
                v.findViewById(R.id.mode_text).setVisibility(View.GONE);
                v.findViewById(R.id.target_layout).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.target_value)).setTypeface(typeface);
                ((TextView) v.findViewById(R.id.target_unit)).setTypeface(typeface);


                TextView title = ((TextView) v.findViewById(R.id.target_title));
                TextView value = ((TextView) v.findViewById(R.id.target_value));
                TextView unit = ((TextView) v.findViewById(R.id.target_unit));
                if (position == 3) {
                    // Sizes are divided by displayScale because setTextSize expects sp. The time
                    // page uses two thirds of the base size so "hh:mm:ss" fits.
                    value.setTextSize(baseTextSize * 2 / 3 / displayScale);
                } else {
                    value.setTextSize(baseTextSize / displayScale);
                }
                switch (position) {
                    case 0:
                        v.findViewById(R.id.target_layout).setVisibility(View.GONE);
                        v.findViewById(R.id.mode_text).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.mode_text)).setText("自由跑");
                        break;
                    case 1:
                        title.setText("卡路里跑");
                        value.setText(calorieTarget + "");
                        unit.setText("Kcal");
                        break;
                    case 2:
                        title.setText("公里跑");
                        // Integer division comes before formatting, so a distanceTarget of 1000
                        // gives 1 and displays as "1.0".
                        value.setText(new DecimalFormat("0.0").format(distanceTarget / 1000));
                        unit.setText("Km");
                        break;
                    case 3:
                        title.setText("时间跑");
                        // Hours and minutes come from seconds; 600 gives 0 and 10, shown as
                        // "00:10:00".
                        value.setText(new DecimalFormat("00").format(timeTarget / 3600) + ":" + new DecimalFormat("00").format(timeTarget / 60 % 60) + ":00");
                        unit.setText("Time");
                        break;
                }
                container.addView(v);
                return v;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the views themselves, so identity comparison is enough.
                return view == object;
            }
        });
    }

    /**
     * Binds the live panel's texts and buttons. It also builds the gesture detector that
     * onTouchEvent uses for swipe-to-unlock while the screen is locked.
     */
    private void initRunningLayout() {
        View layout = runningLayout;
        speedText = (TextView) layout.findViewById(R.id.speed);
        timeText = (TextView) layout.findViewById(R.id.time);
        distanceText = (TextView) layout.findViewById(R.id.distance);
        kcalText = (TextView) layout.findViewById(R.id.kcal);
        targetTitleText = (TextView) layout.findViewById(R.id.text1);
        unitText = (TextView) layout.findViewById(R.id.textUnit1);
        goalText = (TextView) layout.findViewById(R.id.goal);
        percentText = (TextView) layout.findViewById(R.id.percent);
        lockScreenView = layout.findViewById(R.id.lockScreen);
        lockScreenMask = layout.findViewById(R.id.lock_screen_mask);
        speedText.setTypeface(typeface);
        timeText.setTypeface(typeface);
        distanceText.setTypeface(typeface);
        kcalText.setTypeface(typeface);
        targetTitleText.setTypeface(typeface);
        unitText.setTypeface(typeface);
        goalText.setTypeface(typeface);
        percentText.setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.speedUnit)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.timeUnit)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.kcalUnit)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.distanceUnit)).setTypeface(typeface);

        pauseButton = layout.findViewById(R.id.pauseBtn);
        resumeButton = layout.findViewById(R.id.resumeBtn);
        stopButton = layout.findViewById(R.id.stopBtn);
        lockButton = layout.findViewById(R.id.lockScreenBtn);
        // Pause and resume both tell the service first, then animate the buttons, play the voice
        // cue and clear the run-page-active flag.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenLocked) return;
                pauseRunService();
                animatePause();
                VoicePlayer.playRunPause(getContext());
                LocationBusinessManager.getInstance().setRunPageActive(false);
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenLocked) return;
                resumeRunService();
                animateResume();
                VoicePlayer.playRunResume(getContext());
                LocationBusinessManager.getInstance().setRunPageActive(false);
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenLocked) return;
                // hasEnoughDistance chooses between two alerts. One finishes and keeps the run.
                // The other discards all records and closes the screen without opening the plan.
                if (RunService.getInstance().hasEnoughDistance()) {
                    final RunMapActivity context = RunMapActivity.this;
                    context.getActivity();
                    ViewUtil.showAlert(context, "是否确定退出此次跑步?", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This path keeps the record. finishRun stops the service run, opens
                            // the run plan and closes the activity, and the animation thread is
                            // released before that.
                            sendStopRunBroadcast();
                            pauseAnimating = false;
                            animationThread = null;
                            finishRun();
                            LocationBusinessManager.getInstance().resetRunRecord();
                            VoicePlayer.playRunFinish(getContext());
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                } else {
                    final RunMapActivity context = RunMapActivity.this;
                    context.getActivity();
                    ViewUtil.showAlert(context, "跑步距离太短了, 结束将会不保存数据, 确定要结束本次跑步吗?", "确定结束", "继续跑步", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The short-run path discards and clears the stored run, drops the
                            // wake lock and marks the service as not running. stopRunService both
                            // stops the run and the service before the activity finishes.
                            sendStopRunBroadcast();
                            LocationBusinessManager.getInstance().resetRunRecord();
                            LocationBusinessManager.getInstance().discardRunRecord();
                            LocationBusinessManager.getInstance().clearRunCache();
                            pauseAnimating = false;
                            animationThread = null;
                            WakeLockManager.getInstance().setWakeLockEnabled(false);
                            RunService.setRunning(false);
                            stopRunService();
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            }
        });
        // A double tap on the audio text asks the service for a spoken progress report. Reports
        // closer than 15 s apart show a toast instead.
        runningLayout.findViewById(R.id.audio_text).setOnTouchListener(new View.OnTouchListener() {
            private MotionEvent downEvent, upEvent;
            private long lastTapTime = 0;

            // Counts a tap as the second of a double tap when this down comes within 200 ms of the
            // previous up and within 100 px of it, since 10000 is 100 squared.
            private boolean isQuickTap(MotionEvent down, MotionEvent up, MotionEvent ev) {
                long r = ev.getEventTime() - up.getEventTime();
                if (r > 200) return false;

                int dx = (int) up.getX() - (int) ev.getX();
                int dy = (int) up.getY() - (int) ev.getY();
                return dx * dx + dy * dy < 10000;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (upEvent != null && downEvent != null) {
                        if (isQuickTap(downEvent, upEvent, event)) {
                            long currentTapTime = System.currentTimeMillis();
                            long offset = currentTapTime - lastTapTime;
                            // lastTapTime updates on every detected double tap, including rejected
                            // ones, so rapid repeats keep getting rejected until 15 s pass without
                            // one.
                            if (offset > 15000) {
                                // RunService.getInstance() is read again before startPlay, so a
                                // service that is gone by then is not dereferenced.
                                if (RunService.getInstance() == null) return true;

                                // runningAudioPlay fills this list, and its return value becomes
                                // the play id handed to startPlay with the same list.
                                final ArrayList<Float> filenames = new ArrayList<Float>();
                                String id = "" + RunService.getInstance().runningAudioPlay(filenames, true);
                                if (RunService.getInstance() != null) {
                                    RunService.getInstance().startPlay(id, filenames);
                                }
                            } else {
                                com.talrizo.core.util.ViewUtil.showToast(getContext(), "休息一会儿吧, 播报太快了~ :)");
                            }
                            lastTapTime = currentTapTime;
                        }
                    }
                    // obtain makes copies because the framework may recycle the event objects
                    // after dispatch, while these copies are kept for the next tap.
                    downEvent = MotionEvent.obtain(event);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upEvent = MotionEvent.obtain(event);
                }
                return true;
            }
        });

        // Starts the lock animation, hides the lock button, shows the lock icon and stores the
        // locked state in the service, where onResume reads it back.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLockAnimation();
                lockButton.setVisibility(View.INVISIBLE);
                runningGpsImage.setImageResource(R.drawable.icon_gps_run_lock);
                RunService.getInstance().setScreenLocked(true);
            }
        });
        runningGpsImage = ((ImageView) layout.findViewById(R.id.gpsStateImage));
        // Opens the map only when the screen is neither locked nor showing the lock overlay.
        runningGpsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenLocked) return;
                if (lockScreenView != null && lockScreenView.getVisibility() == View.VISIBLE)
                    return;
                showMapLayout();
            }
        });
        // Unlocking needs a rightward gesture in the bottom quarter of the screen. onDown resets
        // the scroll sum so each gesture counts from zero.
        GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollOffset = 0;
                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Gestures with both points above three quarters of the screen height are consumed
                // and ignored. With 1920 px, only touches below y = 1440 count.
                if ((e1.getY() < screenHeight * 3 / 4) && (e2.getY() < screenHeight * 3 / 4)) {
                    return true;
                }
                // A rightward fling faster than 3500 px/s unlocks at once, without needing the 350
                // px scroll distance.
                if (velocityX > 3500) {
                    endLockAnimation();
                    RunService.getInstance().setScreenLocked(false);
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if ((e1.getY() < screenHeight * 3 / 4) && (e2.getY() < screenHeight * 3 / 4)) {
                    return true;
                }
                // distanceX is the old x minus the new x, so dragging right adds negative values.
                // A drag of more than 350 px to the right unlocks.
                scrollOffset += distanceX;
                if (scrollOffset < -350) {
                    endLockAnimation();
                    RunService.getInstance().setScreenLocked(false);
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        };
        gestureDetector = new GestureDetector(getContext(), onGestureListener);
    }

    /**
     * The back arrow goes through onBackPressed, so it follows the same map and run-state rules.
     * Settings are blocked while the screen is locked.
     */
    private void initTitleBar() {
        titleView = findViewById(R.id.title);
        backView = findViewById(R.id.back);
        settingsView = (ImageView) findViewById(R.id.settings);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenLocked) return;
                if (lockScreenView != null && lockScreenView.getVisibility() == View.VISIBLE)
                    return;
                getActivity();
                FlowUtil.openSettings(RunMapActivity.this);
            }
        });
    }

    /**
     * Shows nothing unless the id matches an unfinished run. Cancel discards the stored run and
     * stops it. Continue restarts it through startRunning(false), skipping the start animation.
     */
    private void showUnfinishedRunDialog(final String runId) {
        if (LocationBusinessManager.getInstance().hasUnfinishedRun(runId) == false) {
            return;
        }
        getActivity();
        ViewUtil.showAlert(this, "你有未完成的跑步, 还要继续吗?", "取消", "继续跑步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendStopRunBroadcast();
                WakeLockManager.getInstance().setWakeLockEnabled(false);
                RunService.setRunning(false);
                LocationBusinessManager.getInstance().discardRunRecord();
                LocationBusinessManager.getInstance().clearRunCache();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RunService.setRunning(true);
                runStarted = true;
                startRunning(false);
            }
        });
    }

    /**
     * Copies the listener into a local before posting, so the posted call uses the listener
     * present now even if the field changes. Null locations are dropped.
     */
    final void notifyLocationChanged(final Location location) {
        if (location == null) return;
        final LocationSource.OnLocationChangedListener listener = locationChangedListener;
        if (listener != null) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(location);
                }
            });
        }
    }

    /**
     * Turns pause into resume plus stop. Pause fades out and is replaced by lock, and resume and
     * stop slide out from pause's position while fading in. It then refreshes the goal text and
     * starts the breathing thread unless one already exists.
     */
    private void animatePause() {
        pauseAnimating = true;
        AnimationSet pauseAnimation = new AnimationSet(true);
        AlphaAnimation pause2Lock = new AlphaAnimation(1, 0);
        pause2Lock.setDuration(150);
        pauseAnimation.addAnimation(pause2Lock);
        pauseAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                pauseButton.setVisibility(View.INVISIBLE);
                lockButton.setVisibility(View.VISIBLE);
            }
        });
        pauseButton.startAnimation(pauseAnimation);

        AnimationSet resumeAnimation = new AnimationSet(true);

        // Starts offset by the gap between the two buttons, so the button appears to emerge from
        // the pause button and slide to its own place.
        TranslateAnimation resumeTranslate = new TranslateAnimation(-(resumeButton.getLeft() - pauseButton.getLeft()), 0, 0, 0) {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Gives a small overshoot. At t=0.94 the value is 1.0, at 0.97 it is about 1.032,
                // and past that it mirrors back, so t=1.0 maps to (0.97-0.03)/0.94 = 1.0.
                float delta = 0.97f;
                if (interpolatedTime <= delta) {
                    interpolatedTime /= 0.94f;
                } else {
                    interpolatedTime = delta - (interpolatedTime - delta);
                    interpolatedTime /= 0.94f;
                }
                super.applyTransformation(interpolatedTime, t);
            }
        };
        AlphaAnimation resumeAlpha = new AlphaAnimation(0, 1);
        resumeTranslate.setDuration(150);
        resumeAlpha.setDuration(150);
        resumeAnimation.addAnimation(resumeTranslate);
        resumeAnimation.addAnimation(resumeAlpha);
        resumeButton.setVisibility(View.VISIBLE);
        resumeButton.startAnimation(resumeAnimation);

        AnimationSet stopAnimation = new AnimationSet(true);

        TranslateAnimation stopTranslate = new TranslateAnimation(-(stopButton.getLeft() - pauseButton.getLeft()), 0, 0, 0) {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float delta = 0.97f;
                if (interpolatedTime <= delta) {
                    interpolatedTime /= 0.94f;
                } else {
                    interpolatedTime = delta - (interpolatedTime - delta);
                    interpolatedTime /= 0.94f;
                }
                super.applyTransformation(interpolatedTime, t);
            }
        };
        AlphaAnimation stopAlpha = new AlphaAnimation(0, 1);
        stopTranslate.setDuration(150);
        stopAlpha.setDuration(150);
        stopAnimation.addAnimation(stopTranslate);
        stopAnimation.addAnimation(stopAlpha);

        stopButton.setVisibility(View.VISIBLE);
        stopButton.startAnimation(stopAnimation);

        updateTargetText();

        // Only one breathing thread runs at a time. animateResume and onDestroy null this field
        // and clear pauseAnimating, which lets the loop exit.
        if (animationThread == null) {
            animationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Alpha swings between 1 and 0.2 in 0.02 steps every 20 ms, which is about 40
                    // steps or 800 ms each way. setRunningAlpha posts every step to the UI thread.
                    boolean hide = true;
                    float moment = 1;
                    while (pauseAnimating) {
                        setRunningAlpha(moment);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (hide) {
                            moment -= 0.02f;
                            if (moment <= 0.2f) {
                                moment = 0.2f;
                                hide = false;
                            }
                        } else {
                            moment += 0.02f;
                            if (moment >= 1) {
                                hide = true;
                                moment = 1;
                            }
                        }
                    }
                }
            });
            animationThread.start();
        }
    }

    /**
     * While locked, the live icon keeps its lock image and nothing else changes. Otherwise the map
     * icon is set only when the map is visible, and both small icons are updated.
     */
    final void updateGpsState(int state) {
        if (screenLocked || (lockScreenView != null && lockScreenView.getVisibility() == View.VISIBLE)) {
            runningGpsImage.setImageResource(R.drawable.icon_gps_run_lock);
            return;
        }
        // States 0 to 3 pick the lost, good, normal and low map icons in that order; other values
        // leave the icon unchanged.
        if (mapLayout.getVisibility() == View.VISIBLE) {
            switch (state) {
                case 0:
                    mapGpsImage.setImageResource(R.drawable.icon_run_map_gps_lost);
                    break;
                case 1:
                    mapGpsImage.setImageResource(R.drawable.icon_run_map_gps_good);
                    break;
                case 2:
                    mapGpsImage.setImageResource(R.drawable.icon_run_map_gps_normal);
                    break;
                case 3:
                    mapGpsImage.setImageResource(R.drawable.icon_run_map_gps_low);
                    break;
            }
        }
        // States 0 and 3 count as a bad signal on the small icons. Every other value, including
        // out-of-range ones, shows the good icon.
        if (state == 0 || state == 3) {
            runningGpsImage.setImageResource(R.drawable.icon_run_gps_bad);
            runGpsImage.setImageResource(R.drawable.icon_run_gps_bad);
        } else {
            runningGpsImage.setImageResource(R.drawable.icon_run_gps_good);
            runGpsImage.setImageResource(R.drawable.icon_run_gps_good);
        }
    }

    /**
     * Dims the add button to 0.3 when the mode's target is at its maximum (2000, 45000 or 18000)
     * and sets it to full alpha otherwise. Mode 0 leaves it untouched.
     */
    final void updateAddButtonAlpha() {
        switch (runMode) {
            case 0:
                break;
            case 1:
                if (calorieTarget == 2000) {
                    addButton.setAlpha(0.3f);
                } else if (calorieTarget == 100) {
                    addButton.setAlpha(1f);
                } else {
                    addButton.setAlpha(1f);
                }
                break;
            case 2:
                if (distanceTarget == 45000) {
                    addButton.setAlpha(0.3f);
                } else if (distanceTarget == 1000) {
                    addButton.setAlpha(1f);
                } else {
                    addButton.setAlpha(1f);
                }
                break;
            case 3:
                if (timeTarget == 18000) {
                    addButton.setAlpha(0.3f);
                } else if (timeTarget == 600) {
                    addButton.setAlpha(1f);
                } else {
                    addButton.setAlpha(1f);
                }
                break;
        }
    }

    /**
     * Mirrors updateAddButtonAlpha: the reduce button dims at the minimum targets of 100, 1000 or
     * 600.
     */
    final void updateReduceButtonAlpha() {
        switch (runMode) {
            case 0:
                break;
            case 1:
                if (calorieTarget == 2000) {
                    reduceButton.setAlpha(1f);
                } else if (calorieTarget == 100) {
                    reduceButton.setAlpha(0.3f);
                } else {
                    reduceButton.setAlpha(1f);
                }
                break;
            case 2:
                if (distanceTarget == 45000) {
                    reduceButton.setAlpha(1f);
                } else if (distanceTarget == 1000) {
                    reduceButton.setAlpha(0.3f);
                } else {
                    reduceButton.setAlpha(1f);
                }
                break;
            case 3:
                if (timeTarget == 18000) {
                    reduceButton.setAlpha(1f);
                } else if (timeTarget == 600) {
                    reduceButton.setAlpha(0.3f);
                } else {
                    reduceButton.setAlpha(1f);
                }
                break;
        }
    }

    /**
     * Redraws the whole route from the service. Each non-empty segment becomes a solid line in the
     * mode color. It returns false when there is no route or no segments.
     */
    final boolean drawRunRoute() {
        // Clearing removes old polylines first, and the last fix is pushed again so the location
        // marker comes back after the clear.
        aMap.clear();
        notifyLocationChanged(lastLocation);
        RunRouteBean bean = RunService.getInstance().getRunRoute();
        if (bean == null || bean.getRoute() == null) return false;

        LocationBean lastBean = null;
        List<RouteSegBean> routes = bean.getRoute().getSegs();
        if (routes != null && routes.size() > 0) {
            for (RouteSegBean seg : routes) {
                List<LocationBean> segLocations = new ArrayList<LocationBean>();
                // Exceptions from copying are swallowed, so a segment whose locations cannot be
                // read counts as empty and is skipped.
                try {
                    segLocations.addAll(seg.getLocations());
                } catch (Exception ex) {
                }
                if (segLocations.size() > 0) {
                    // dotted line joins the end of the previous segment to the start of this one
                    if (lastBean != null) {
                        PolylineOptions options = new PolylineOptions();
                        options.width(16).setDottedLine(true).color(modeColor);
                        LocationBean bean2 = segLocations.get(0);
                        // The same options object gets both points, so the second addPolyline
                        // draws the two-point dashed link.
                        aMap.addPolyline(options.add(new LatLng(lastBean.getLat(), lastBean.getLon())));
                        aMap.addPolyline(options.add(new LatLng(bean2.getLat(), bean2.getLon())));
                    }

                    // Remembered so the next non-empty segment can be linked from this segment's
                    // last point.
                    lastBean = segLocations.get(segLocations.size() - 1);

                    PolylineOptions options = new PolylineOptions();
                    options.width(16).color(modeColor);
                    List<LatLng> latlngList = new ArrayList<LatLng>();
                    for (LocationBean b : segLocations) {
                        latlngList.add(new LatLng(b.getLat(), b.getLon()));
                    }
                    aMap.addPolyline(options.addAll(latlngList));
                    routeOptions = options;
                }
            }
            // Returns true when any segments exist, even if every one of them was empty and
            // nothing was drawn.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops the breathing thread before animating, then restores full alpha. Resume and stop slide
     * toward the pause position while fading. When resume's animation ends, pause and lock fade
     * back in.
     */
    private void animateResume() {
        animationThread = null;
        pauseAnimating = false;
        setRunningAlpha(1);
        final AnimationSet lock2PauseAnimation = new AnimationSet(true);
        // Moves by the gap between pause and resume, so the button ends where the pause button
        // sits.
        TranslateAnimation lock2PauseTranslate = new TranslateAnimation(0, pauseButton.getLeft() - resumeButton.getLeft(), 0, 0);
        AlphaAnimation lock2PauseAlpha = new AlphaAnimation(1, 0);
        lock2PauseTranslate.setDuration(150);
        lock2PauseAlpha.setDuration(150);
        lock2PauseAnimation.addAnimation(lock2PauseTranslate);
        lock2PauseAnimation.addAnimation(lock2PauseAlpha);
        final Runnable button2PauseAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                AnimationSet button2PauseAnimation = new AnimationSet(true);
                AlphaAnimation button2PauseAlpha = new AlphaAnimation(0, 1);
                button2PauseAlpha.setDuration(150);
                button2PauseAnimation.setInterpolator(new DecelerateInterpolator());
                button2PauseAnimation.addAnimation(button2PauseAlpha);
                pauseButton.setVisibility(View.VISIBLE);
                lockButton.setVisibility(View.VISIBLE);
                pauseButton.setAnimation(button2PauseAnimation);
            }
        };
        lock2PauseAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                resumeButton.setVisibility(View.INVISIBLE);
                button2PauseAnimationRunnable.run();
            }
        });
        resumeButton.startAnimation(lock2PauseAnimation);

        AnimationSet stop2LockAnimation = new AnimationSet(true);
        TranslateAnimation stop2LockTranslate = new TranslateAnimation(0, pauseButton.getLeft() - stopButton.getLeft(), 0, 0);
        AlphaAnimation stop2LockAlpha = new AlphaAnimation(1, 0);
        stop2LockTranslate.setDuration(150);
        stop2LockAlpha.setDuration(150);
        stop2LockAnimation.addAnimation(stop2LockTranslate);
        stop2LockAnimation.addAnimation(stop2LockAlpha);
        stop2LockAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                stopButton.setVisibility(View.INVISIBLE);
            }
        });
        stopButton.startAnimation(stop2LockAnimation);
    }

    /**
     * Sets the goal line for the mode and hides the stat that the goal already shows. Free run,
     * the default case, hides the goal line entirely.
     */
    private void updateTargetText() {
        if (runMode == 3)
            targetTitleText.setTextSize(baseTextSize * 2 / 3 / displayScale);
        else
            targetTitleText.setTextSize(baseTextSize / displayScale);
        String time = "00:00:00";
        switch (runMode) {
            case 1:
                goalText.setText(targetValue + "Kcal");
                runningLayout.findViewById(R.id.kcal_layout).setVisibility(View.GONE);
                break;
            case 2:
                goalText.setText(new DecimalFormat("0.#").format((float) targetValue / 1000) + "Km");
                runningLayout.findViewById(R.id.distance_layout).setVisibility(View.GONE);
                break;
            case 3:
                int hour = targetValue / 3600;
                int minute = targetValue % 3600 / 60;
                int second = targetValue % 60;
                // Pads each part to two digits; 3725 s gives 1, 2 and 5, so "01:02:05".
                time = (hour > 9 ? "" : "0") + hour + ":" + (minute > 9 ? "" : "0") + minute + ":" + (second > 9 ? "" + second : "0" + second);
                goalText.setText(time);
                runningLayout.findViewById(R.id.time_layout).setVisibility(View.GONE);
                break;
            default:
                runningLayout.findViewById(R.id.goal_layout).setVisibility(View.GONE);
                goalText.setText(new DecimalFormat("0.#").format((float) targetValue / 1000) + "Km");
                runningLayout.findViewById(R.id.distance_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the map for this screen: it registers this activity as location source and load and
     * touch listener, hides zoom and my-location buttons, and caps rendering at 25 fps.
     */
    private void setupMap() {
        aMap.setOnMapLoadedListener(this);
        aMap.setLocationSource(this);// 设置定位监听
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setLogoPosition(2);
        settings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(2);
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMapTouchListener(this);
        aMap.setRenderFps(25);
    }

    /** Moves the camera to the last fix; false when there is none yet. */
    final boolean centerOnCurrentLocation() {
        if (lastLocation == null || aMap == null) return false;
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
        return true;
    }

    /** Keeps the target of the current mode, read back in onResume. */
    final void saveTarget() {
        LocationBusinessManager.getInstance().saveTarget(runMode == 1 ? calorieTarget : runMode == 2 ? distanceTarget : runMode == 3 ? timeTarget : 0);
    }

    /**
     * Centers on lastLocation, or else on LocationManager's current fix, at zoom 18 and re-pushes
     * that fix to the map. With neither, it shows a fixed fallback point at zoom 3; camera
     * exceptions are swallowed.
     */
    private void moveToCurrentLocation() {
        LatLng latLng = null;
        try {
            if (lastLocation == null) {
                LocationManager.LocationExt ext = LocationManager.getInstance().getCurrentLocation();
                if (ext != null) {
                    Location l = ext.getLocation();
                    latLng = new LatLng(l.getLatitude(), l.getLongitude());
                    notifyLocationChanged(l);
                }
            } else {
                latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                notifyLocationChanged(lastLocation);
            }

            if (latLng != null) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            } else {
                latLng = new LatLng(34.17, 108.57);
                aMap.moveCamera(CameraUpdateFactory.zoomTo(3));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets screenLocked first, so the handlers are blocked during the animation. An oval grows
     * from the overlay's center while the visible run buttons take the animation fraction as
     * alpha. At the end the lock overlay is shown and the run buttons are hidden.
     */
    private void startLockAnimation() {
        try {
            screenLocked = true;
            final View anim = findViewById(R.id.lockAnimationView);
            final OvalScaleUpAnimationView view = ((OvalScaleUpAnimationView) findViewById(R.id.lockAnimationScaleUpView));
            anim.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            anim.bringToFront();

            view.setPivotX(1);
            view.setPivotY(1);
            view.setScaleX(1);
            view.setScaleY(1);
            view.setDuration(1000);
            view.setCenter(anim.getWidth() >> 1, anim.getHeight() >> 1);
            view.setRadiusStart(0);
            // The end radius is the larger of half the width and the full height; 1080 by 1920
            // gives 1920, enough to cover the view from its center.
            view.setRadiusEnd(Math.max(view.getWidth() >> 1, view.getHeight()));
            view.setColor(0x898A91);
            view.setAccelerate(true);
            view.setEnableAlpha(true);
            view.setAnimationListener(new OvalScaleUpAnimationView.AnimationListener() {
                @Override
                public void onAnimationRun(float fraction) {
                    if (RunService.getInstance().getRunState() == 1) {
                        pauseButton.setAlpha(fraction);
                    } else if (RunService.getInstance().getRunState() == 2) {
                        resumeButton.setAlpha(fraction);
                        stopButton.setAlpha(fraction);
                    }
                }

                @Override
                public void onAnimationEnd() {
                    lockScreenMask.setVisibility(View.VISIBLE);
                    lockScreenView.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    resumeButton.setVisibility(View.INVISIBLE);
                    stopButton.setVisibility(View.INVISIBLE);
                    findViewById(R.id.lockAnimationView).setVisibility(View.INVISIBLE);
                }
            });
            view.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Posts to the UI thread because the breathing thread calls it. The runningLayout check stops
     * updates once onDestroy has cleared the views.
     */
    private void setRunningAlpha(final float moment) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (runningLayout == null) return;
                speedText.setAlpha(moment);
                timeText.setAlpha(moment);
                distanceText.setAlpha(moment);
                kcalText.setAlpha(moment);
                targetTitleText.setAlpha(moment);
                unitText.setAlpha(moment);
                goalText.setAlpha(moment);
                percentText.setAlpha(moment);
                runningLayout.findViewById(R.id.speedUnit).setAlpha(moment);
                runningLayout.findViewById(R.id.timeUnit).setAlpha(moment);
                runningLayout.findViewById(R.id.kcalUnit).setAlpha(moment);
                runningLayout.findViewById(R.id.distanceUnit).setAlpha(moment);
            }
        });
    }

    /**
     * Reverses the lock animation: the overlay is hidden and the state's buttons come back at
     * once, then the oval shrinks. screenLocked clears only when the animation ends, so the
     * handlers stay blocked until then.
     */
    private void endLockAnimation() {
        try {
            final View anim = findViewById(R.id.lockAnimationView);
            final OvalScaleUpAnimationView view = ((OvalScaleUpAnimationView) findViewById(R.id.lockAnimationScaleUpView));
            anim.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            lockScreenView.setVisibility(View.GONE);

            if (RunService.getInstance().getRunState() == 1) {
                pauseButton.setVisibility(View.VISIBLE);
            } else if (RunService.getInstance().getRunState() == 2) {
                resumeButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
            }

            anim.bringToFront();
            view.setPivotX(1);
            view.setPivotY(1);
            view.setScaleX(1);
            view.setScaleY(1);
            view.setDuration(1000);
            view.setCenter(anim.getWidth() >> 1, anim.getHeight() >> 1);
            view.setRadiusStart(Math.max(view.getWidth() >> 1, view.getHeight()));
            view.setRadiusEnd(1);
            view.setColor(0x898A91);
            view.setAccelerate(true);
            view.setEnableAlpha(true);
            view.setAnimationListener(new OvalScaleUpAnimationView.AnimationListener() {
                @Override
                public void onAnimationRun(float fraction) {
                    if (RunService.getInstance().getRunState() == 1) {
                        pauseButton.setAlpha(fraction);
                    } else if (RunService.getInstance().getRunState() == 2) {
                        resumeButton.setAlpha(fraction);
                        stopButton.setAlpha(fraction);
                    }
                }

                @Override
                public void onAnimationEnd() {
                    screenLocked = false;
                    lockScreenView.setVisibility(View.GONE);
                    lockButton.setVisibility(View.VISIBLE);
                    if (RunService.getInstance().getRunState() == 1) {
                        pauseButton.setVisibility(View.VISIBLE);
                        resumeButton.setVisibility(View.INVISIBLE);
                        stopButton.setVisibility(View.INVISIBLE);
                    } else if (RunService.getInstance().getRunState() == 2) {
                        pauseButton.setVisibility(View.INVISIBLE);
                        resumeButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.VISIBLE);
                    }
                    runningGpsImage.setImageResource(R.drawable.icon_run_gps_good);
                    lockScreenMask.setVisibility(View.GONE);
                    findViewById(R.id.lockAnimationView).setVisibility(View.INVISIBLE);
                }
            });
            view.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Marks the service as running before any UI change. The runnable resets the stats, stops
     * long-press repeats, starts the service and shows the live panel; with showAnimation it runs
     * after the start animation.
     */
    private void startRunning(final boolean showAnimation) {
        RunService.setRunning(true);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    timeText.setText("00:00:00");
                    distanceText.setText("0");
                    speedText.setText("--");
                    kcalText.setText("0");
                    addButton.cancelPress();
                    reduceButton.cancelPress();

                    startRunService();
                    showRunningUi();
                    sendStartRunBroadcast();
                    VoicePlayer.playRunStart(getContext());

                    startAnimationController.dismiss();
                } catch (Exception ex) {
                }
            }
        };
        if (showAnimation) {
            startAnimationController.showStartRunAnimation(startButton, modeColor, runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Switches to the live panel in the running layout: only pause is shown, the title bar and
     * back are hidden, and the target texts take the mode color.
     */
    private void showRunningUi() {
        runLayout.setVisibility(View.GONE);
        runningLayout.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        resumeButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        targetTitleText.setTextColor(modeColor);
        unitText.setTextColor(modeColor);

        backView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        settingsView.setImageResource(R.drawable.actionbar_more_black);

        updateTargetText();
    }

    private void sendStartRunBroadcast() {
        Intent i = new Intent();
        i.setAction("com.talrizo.tv.run.action.RunService");
        i.putExtra("startSportRun", true);
        sendBroadcast(i);
    }

    /**
     * Starts two more services alongside RunService, on the base context.
     */
    private void startSportServices() {
        Intent intent = new Intent(getBaseContext(), SportService.class);
        getBaseContext().startService(intent);

        Intent intent_run = new Intent(getBaseContext(), SportRunService.class);
        getBaseContext().startService(intent_run);
    }

    private void sendStopRunBroadcast() {
        Intent i = new Intent();
        i.setAction("com.talrizo.tv.run.action.RunService");
        i.putExtra("stopSportRun", true);
        sendBroadcast(i);
    }

    /**
     * Returns from the map to the live panel while a run is active, and to the setup panel
     * otherwise.
     */
    public void hideMapLayout() {
        if (RunService.isRunning()) {
            runningLayout.setVisibility(View.VISIBLE);
            runLayout.setVisibility(View.GONE);
        } else {
            runningLayout.setVisibility(View.GONE);
            runLayout.setVisibility(View.VISIBLE);
        }
        topLayout.setVisibility(View.VISIBLE);
        mapLayout.setVisibility(View.GONE);
        mapGpsImage.setVisibility(View.GONE);
    }

    /**
     * Stops the run when a service exists, opens the run plan with the stored plan ids and closes
     * the activity.
     */
    public void finishRun() {
        if (RunService.getInstance() != null)
            RunService.getInstance().stopRun();
        getActivity();
        FlowUtil.openRunPlan(this, planId, planItemId);
        finish();
    }

    public void pauseRunService() {
        RunService.getInstance().pauseRun();
    }

    public void resumeRunService() {
        RunService.getInstance().resumeRun();
    }

    /**
     * Stores the map's listener, then centers on LocationManager's current fix at zoom 18. Returns
     * early when there is no fix, leaving the camera untouched.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        LocationManager.LocationExt ext = LocationManager.getInstance().getCurrentLocation();
        if (ext == null || ext.getLocation() == null) return;
        Location location = ext.getLocation();
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        notifyLocationChanged(location);
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }
        });
    }

    @Override
    public void deactivate() {

    }

    /**
     * Hides both run panels and the top bar, then centers the map on the best known location.
     */
    public void showMapLayout() {
        runLayout.setVisibility(View.GONE);
        runningLayout.setVisibility(View.GONE);
        mapLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);
        mapGpsImage.setVisibility(View.VISIBLE);
        moveToCurrentLocation();
    }

    public void startRunService() {
        Intent serviceIntent = new Intent(this, RunService.class);
        startService(serviceIntent);
    }

    /**
     * Order matters: mapView.onCreate must run before getMap, and the layouts must be bound before
     * the init helpers. handleRunIntent comes last because it touches buttons those helpers bind.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        WindowHelper.setupWindow(getContext());
        UrlCacheManager.getInstance().init(getContext());

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        setupMap();
        checkLocationSettings();
        startSportServices();

        planId = savedInstanceState.getInt("KEY_I_PLAN_ID", 0);
        planItemId = savedInstanceState.getInt("KEY_I_PLAN_ITEM_ID", 0);

        LocationBusinessManager.getInstance().setRunPageActive(false);

        RunService.loadStepConfig();
        // With no service instance yet, the start listener is registered before startService so
        // the first start can reach it.
        if (RunService.getInstance() == null) {
            RunService.setRunStartListener(new WeakReference<RunStartListener>(runStartListener));
            startRunService();
        }

        // A killed-service notification triggers a restart in onNotification; the listener is
        // removed in onDestroy.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_RUN_SERVICE_IS_KILLED");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        displayScale = dm.scaledDensity;
        mapLayout = findViewById(R.id.map_layout);
        runLayout = findViewById(R.id.run_layout);
        runningLayout = findViewById(R.id.running_layout);
        topLayout = findViewById(R.id.top_layout);
        typeface = FontManager.getInstance().getTypeface(getContext());
        initTitleBar();
        initModePager();
        initMapLayout();
        initRunLayout();
        initRunningLayout();
        mapLayout.setVisibility(View.GONE);
        runLayout.setVisibility(View.VISIBLE);
        runningLayout.setVisibility(View.GONE);

        // Copies voice and step settings into RunService's static configuration before the run is
        // handled.
        RunService.setAudioEnabled(LocationBusinessManager.getInstance().isVoiceEnabled());
        if (LocationBusinessManager.getInstance().isConfigStepsEnabled()) {
            RunService.useConfigSteps();
        } else {
            RunService.useDefaultSteps();
        }

        handleRunIntent();
    }

    /**
     * Stops the run first when an instance exists, then always stops the service itself.
     */
    public void stopRunService() {
        if (RunService.getInstance() != null) {
            RunService.getInstance().stopRun();
        }
        stopService(new Intent(this, RunService.class));
    }

    /**
     * Back closes the map if it is open. With no service it discards the stored run and leaves.
     * States 1 and 2 only show a toast. Otherwise it leaves, discarding first when the state is 0.
     */
    @Override
    public void onBackPressed() {
        if (mapLayout.getVisibility() == View.VISIBLE) {
            hideMapLayout();
            return;
        }
        if (RunService.getInstance() == null) {
            LocationBusinessManager.getInstance().discardRunRecord();
            LocationBusinessManager.getInstance().clearRunCache();
            super.onBackPressed();
            return;
        }

        int state = RunService.getInstance().getRunState();
        if (state == 1 || state == 2) {
            com.talrizo.core.util.ViewUtil.showToast(getContext(), "请先点击暂停按钮, 结束跑步");
        } else {
            if (state == 0) {
                LocationBusinessManager.getInstance().discardRunRecord();
                LocationBusinessManager.getInstance().clearRunCache();
            }
            super.onBackPressed();
        }
    }

    /**
     * The window flags let this screen show above the keyguard and dismiss it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Clearing pauseAnimating ends the breathing thread. The service is stopped only when no run
     * is active, so a live run keeps going after the screen closes. The views are nulled
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        pauseAnimating = false;
        routeListener = null;
        targetListener = null;
        runStartListener = null;
        animationThread = null;

        mapView.onDestroy();

        if (!RunService.isRunning()) {
            sendStopRunBroadcast();
            stopRunService();
        }

        NotificationCenter.getInstance().removeListener(this);

        routeOptions = null;
        mapView = null;
        aMap = null;
        runLayout = null;
        mapLayout = null;
        runningLayout = null;
        topLayout = null;
        modePager = null;
        modeIndicator = null;
        modeViews.clear();
        startButton = null;
        pauseButton = null;
        resumeButton = null;
        stopButton = null;
        lockButton = null;
        lockScreenView = null;
        lockScreenMask = null;
        titleView = null;
        backView = null;
        settingsView = null;
        typeface = null;
        timeText = null;
        kcalText = null;
        distanceText = null;
        speedText = null;
        kcalUnitText = null;
        mapSpeedText = null;
        mapTimeText = null;
        mapDistanceText = null;
        targetTitleText = null;
        unitText = null;
        goalText = null;
        percentText = null;
        runningGpsImage = null;
        mapGpsImage = null;
        runGpsImage = null;
        addButton = null;
        reduceButton = null;
        lastLocation = null;
    }

    /**
     * Hides buildings and keeps map labels once the map has loaded.
     */
    @Override
    public void onMapLoaded() {
        aMap.showBuildings(false);
        aMap.showMapText(true);
    }

    @Override
    public void onMyLocationChange(Location location) {
    }

    /**
     * Updates the stored intent and reconciles with RunService again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleRunIntent();
    }

    @Override
    public void onNotification(String notification, Object parameter) {
        if ("NOTIFICATION_RUN_SERVICE_IS_KILLED".equals(notification)) {
            startRunService();
        }
    }

    /**
     * Leaving the screen closes the map panel, pauses the MapView and stops long-press repeats on
     * both adjust buttons.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideMapLayout();
        mapView.onPause();
        addButton.cancelPress();
        reduceButton.cancelPress();
    }

    /**
     * Restores the saved mode and target and moves the pager to that mode. It then syncs with the
     * service's lock, pending location and run state, and finally the GPS icons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        addButton.restorePress();
        reduceButton.restorePress();
        runMode = LocationBusinessManager.getInstance().getSavedRunMode();
        targetValue = LocationBusinessManager.getInstance().getSavedTarget();
        modePager.setCurrentItem(runMode);
        modeIndicator.setCurrentItem(runMode);

        if (RunService.getInstance() != null) {
            // A locked run also opens the separate lock screen.
            if (RunService.getInstance().isScreenLocked()) {
                FlowUtil.startRunLock(this);
            }
            if (RunService.getInstance().isLocationPending()) {
                lastLocation = RunService.getInstance().getLastLocation();
                RunService.getInstance().setLocationPending(false);
            }

            // State 1 restores the live panel, locked or not, and state 2 replays the pause
            // layout, which also restarts the breathing animation.
            int state = RunService.getInstance().getRunState();
            if (state == 1) {
                runStarted = true;
                showRunningUi();

                boolean locked = RunService.getInstance().isScreenLocked();
                if (locked) {
                    screenLocked = true;
                    lockScreenView.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    lockButton.setVisibility(View.INVISIBLE);
                    runningGpsImage.setImageResource(R.drawable.icon_gps_run_lock);
                } else {
                    screenLocked = false;
                    lockScreenView.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    lockButton.setVisibility(View.VISIBLE);
                }
            } else if (state == 2) {
                animatePause();
            }
        }

        int gpsStatus = LocationBusinessManager.getInstance().getSavedGpsSignal();
        updateGpsState(gpsStatus);
    }

    /**
     * Forwards state to the MapView before the superclass saves.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void reloadUi(ModelNotifier reloadEvent) {
    }

    /**
     * Touches go to the unlock gesture detector only while locked. Exceptions are swallowed, and
     * unconsumed events fall through to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (screenLocked || (lockScreenView != null && lockScreenView.getVisibility() == View.VISIBLE)) {
                if (gestureDetector != null && gestureDetector.onTouchEvent(event))
                    return true;
            }
        } catch (Exception ex) {
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTouch(MotionEvent event) {
    }
}
