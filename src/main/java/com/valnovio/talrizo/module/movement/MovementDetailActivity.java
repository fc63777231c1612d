/*
 * Shows one movement: init parses a MovementBean from the bundle, lists its content items and sets
 * up a floating video container that follows a placeholder in the list. In portrait, scroll and
 * layout callbacks keep the floating container over the placeholder; in landscape it is pinned to
 * the top left at the screen's ratio. Each onStart hands a new VideoLoader to the
 * storage-permission check, and that loader ends in playVideo, which loops the video. The
 * full-screen button, a sensor listener, the back key and the play callbacks all steer the
 * requested orientation, sharing lastOrientationChangeTime.
 */
package com.valnovio.talrizo.module.movement;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.layout.RatioLayout;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.mediaplayer.view.IVideoView;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.player.simple.VideoPlayerBriefFragment;
import com.valnovio.talrizo.util.AudioUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MovementDetailActivity extends BaseActivityPh implements VideoPlayerBriefFragment.PlayStateChangeListener {

    /**
     * Set once in init; VideoLoader and the share button read it.
     */
    MovementBean movement;
    /**
     * Kept so that init and onDestroy remove the same instance instead of stacking listeners.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener;

    VideoView videoView;
    RatioLayout videoContainer;
    MediaPlayer audioPlayer;
    /**
     * Package-private so that VideoLoader and the download runnables can show and hide it.
     */
    ProgressBar progressBar;
    RatioLayout realVideoContainer;

    ViewAdapter adapter = new ViewAdapter();
    float defaultRatio = 16f / 9f;
    /**
     * Replaced in init by height over width in pixels; on a 1080 by 1920 portrait screen that is
     * about 1.78, the ratio the floating container gets in landscape.
     */
    float screenRatio = 16f / 9f;

    /**
     * Set by VideoLoader when a download starts, so the activity holds a reference to the
     * listener.
     */
    DownloadTask.EmptyDownloadListener downloadListener;

    /**
     * Moves the floating realVideoContainer onto the placeholder videoContainer. In portrait it
     * uses the placeholder's screen y minus the content root's screen y; for example, 400 minus 75
     * places it at y 325 inside the root.
     */
    private void updateVideoPosition() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Until the placeholder is measured, the floating container is parked one of its own
            // heights above the top, out of view.
            if (videoContainer.getWidth() == 0 || videoContainer.getHeight() == 0) {
                realVideoContainer.setX(0);
                realVideoContainer.setY(-realVideoContainer.getHeight());
                return;
            }
            // Exceptions while reading positions are swallowed, and the container stays where it
            // was.
            try {
                View rootView = findViewById(android.R.id.content);
                int[] rcl = new int[2];
                videoContainer.getLocationOnScreen(rcl);
                int[] rrootl = new int[2];
                rootView.getLocationOnScreen(rrootl);
                realVideoContainer.setX(0);
                realVideoContainer.setY(rcl[1] - rrootl[1]);
                realVideoContainer.setWhRatio(videoContainer.getWhRatio());
            } catch (Exception e) {
            }
        } else {
            // Landscape fills from the corner at the screen ratio and ignores the placeholder.
            realVideoContainer.setX(0);
            realVideoContainer.setY(0);
            realVideoContainer.setWhRatio(screenRatio);

        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
    }

    /**
     * Called from VideoLoader when the file is already cached, or from DownloadSuccessRunnable
     * after a download.
     */
    final void playVideo(File file) {
        videoView.setOnCompleteListener(new IVideoView.OnCompleteListener<VideoView>() {
            @Override
            public void onComplete(final VideoView v) {
                if (isFinishing()) {
                    return;
                }
                // Rewinds and restarts on completion, so the video loops until the activity
                // finishes.
                v.seekTo(0);
                v.start();
            }
        });
        videoView.setVideoURI(Uri.fromFile(file), null);
        videoView.start();

        // The audio player is kept in a field so that onStop can stop it.
        audioPlayer = AudioUtil.getAudioPlayer(getContext(), AudioUtil.AudioClip.MainHighIntensity);
        // Treated like a player start: a fixed portrait lock is lifted to SENSOR.
        onStartPlay(null);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Without a parsable movement the activity finishes before any layout is set.
        movement = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_MOVEMENT"), MovementBean.class);
        if (movement == null) {
            finish();
            return;
        }
        setContentView( R.layout.movement_desc_detail);

        // A null item list leaves the adapter empty.
        adapter.setItems(movement.getContentItems());
        ((ListView)findViewById(R.id.listView)).setAdapter(adapter);
        ((TextView)findViewById(R.id.headerView).findViewById(R.id.headerDesc)).setText(movement.getTitle());

        try {
            this.videoContainer = (RatioLayout)findViewById(R.id.videoContent);
            realVideoContainer = (RatioLayout)findViewById(R.id.videoContentReal);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // If the lookup fails, the ratio stays at 16/9.
            this.screenRatio = (float)dm.heightPixels / dm.widthPixels;

        } catch(Exception e) {
        }

        // Drops a listener left from an earlier init before adding the new one.
        if (scrollListener != null) {
            videoContainer.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateVideoPosition();
            }
        };
        videoContainer.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Layout passes, including the one after a rotation, also reposition the floating
        // container.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateVideoPosition();
            }
        });
        // The floating container stays hidden for 350 ms after init; the null check skips showing
        // it if onDestroy has already cleared the field.
        realVideoContainer.setVisibility(View.GONE);
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (realVideoContainer != null) {
                    realVideoContainer.setVisibility(View.VISIBLE);
                }
            }
        }, 350);
        videoView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.fullScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });

        try {
            // When the sensor reports a landscape or portrait angle against a forced landscape or portrait
            // request, the lock is handed back to SENSOR. This happens at most once per 3000 ms
            // after the last change, so a manual toggle is not undone at once.
            orientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int rotation) {
                    try {
                        // Angles from 46 to 134 and from 226 to 314 degrees count as landscape,
                        // e.g. 90 or 270, while 0, 45 and 135 count as portrait.
                        // ORIENTATION_UNKNOWN is -1, which falls in neither range, so the portrait
                        // branch excludes it by name.
                        boolean landscape = (rotation > 45 && rotation < 135) || (rotation > 225 && rotation < 315);
                        if (landscape && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
                            long now = System.currentTimeMillis();
                            if (now-lastOrientationChangeTime > 3000) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                lastOrientationChangeTime = System.currentTimeMillis();
                            }
                        } else if (!landscape && rotation != OrientationEventListener.ORIENTATION_UNKNOWN && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
                            long now = System.currentTimeMillis();
                            if (now-lastOrientationChangeTime > 3000) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                lastOrientationChangeTime = System.currentTimeMillis();
                            }
                        }

                    } catch (Throwable e) {
                    }
                }
            };
            // Without a usable sensor the listener is never enabled, and the lock is never handed
            // back to SENSOR by angle.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        } catch (Exception e) {
        }
    }


    @BindClick(R.id.shareBtn)
    public void onClickShareBtn(View v) {
        if (movement != null) {
            ShareBusiness.getInstance().showShareMovemnt(getActivity(), movement);
        }
    }

    /**
     * Each start passes a new VideoLoader, which holds this activity, to the storage-permission
     * check.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PermissionUtil.checkPermissionStoreage(getHostInterface(), new VideoLoader(this), null);
    }

    /**
     * Milliseconds from System.currentTimeMillis, written by toggleOrientation and the sensor
     * listener to space out automatic lock resets.
     */
    long lastOrientationChangeTime;
    OrientationEventListener orientationListener;

    /**
     * Shows the small-screen icon in landscape and the full-screen icon otherwise.
     */
    private void updateUiByOrientation(int orientation) {
        ImageView fullScreen = findViewById(R.id.fullScreen);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreen.setImageResource(R.drawable.video_small_screen_small);
        } else {
            fullScreen.setImageResource(R.drawable.video_full_screen_small);
        }
    }

    /**
     * Portrait goes to sensor landscape, and anything else goes to sensor portrait. The timestamp
     * keeps the sensor listener from handing the lock back to SENSOR for the next 3000 ms.
     */
    public void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        lastOrientationChangeTime = System.currentTimeMillis();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status bar through FLAG_FULLSCREEN; any other orientation clears
        // that flag.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        try {
            updateUiByOrientation(newConfig.orientation);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // audioPlayer is null until playVideo runs, and the catch absorbs that case.
        try {
            videoView.stop();
            audioPlayer.stop();
        } catch(Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // The scroll listener is removed while videoContainer is still set, because the fields are
        // cleared below.
        try {
            if (scrollListener != null) {
                videoContainer.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        } catch(Exception e) {
        }
        super.onDestroy();

        videoContainer = null;
        // Once this is null, the delayed show posted in init does nothing.
        realVideoContainer = null;
        videoView = null;
        audioPlayer = null;
        progressBar = null;
        try {
            if (orientationListener != null) {
                orientationListener.disable();
            }
        } catch(Throwable e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Outside portrait, back first returns to a fixed portrait and is consumed; a second back
        // in portrait leaves normally.
        try {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
        } catch(Throwable e) {
        }
        super.onBackPressed();
    }

    @Override
    public void onStartPlay(String url) {
        // Only a fixed PORTRAIT lock is lifted; sensor-based locks are left unchanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onPausePlay(String url) {
    }

    @Override
    public void onFinishPlay(String url) {
        // The end of playback locks the screen back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Keeps its own list of the content items, so later additions or removals in the movement's
     * list do not reach it.
     */
    class ViewAdapter extends ViewHolderAdapter<ItemViewHolder> {

        List<MovementBean.MovementContentItemBean> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        public void setItems(List<MovementBean.MovementContentItemBean> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Title and content both get the item's text, and the type then decides which view
            // shows. Type 1 is a heading with a top border except on the first row, 2 is body
            // text, 3 is an image with a border, and any other type shows nothing.
            MovementBean.MovementContentItemBean item = items.get(position);
            holder.titleView.setText(item.getText());
            holder.contentView.setText(item.getText());
            holder.imageView.setImageId(item.getImage(), "");

            switch (item.getType()) {
                case 1:
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.contentView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.borderView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    break;
                case 2:
                    holder.titleView.setVisibility(View.GONE);
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.borderView.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.titleView.setVisibility(View.GONE);
                    holder.contentView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.borderView.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.titleView.setVisibility(View.GONE);
                    holder.contentView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.borderView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parentView, int position) {
            return new ItemViewHolder(parentView, R.layout.movement_desc_detail_item);
        }
    }

    static class ItemViewHolder extends AdapterViewHolder {

        TextView titleView;
        TextView contentView;
        LazyLoadingImageView imageView;
        View borderView;

        /**
         * Looks up its four child views once from the inflated item layout.
         */
        public ItemViewHolder(ViewGroup parentView, int res) {
            super(parentView, res);
            titleView = (TextView) findViewById(R.id.itemTitle);
            contentView = (TextView) findViewById(R.id.itemContent);
            imageView = (LazyLoadingImageView) findViewById(R.id.itemImage);
            this.borderView = findViewById(R.id.borderTop);
        }
    }
}
