/*
 * Shows one of five download-state icons over a circular progress ring. The constructors inflate
 * the layout into this frame and fill the annotated fields. Callers then pick a state with a show
 * method and feed values through setProgress. Each show method makes exactly one icon visible and
 * the other four gone, and decides whether the ring shows and in which color.
 */
package com.valnovio.talrizo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.ui.progressbar.CircleProgressBar;
import com.valnovio.talrizo.R;

/**
 * 可下载的Button
 */
public class DownloadButton extends FrameLayout  {

    /**
     * The icon and ring fields stay null until init binds them, so no show method can run before
     * construction completes.
     */
    @BindView(R.id.downloadStart)
    View start;
    @BindView(R.id.downloadResume)
    View resume;
    @BindView(R.id.downloadDone)
    View done;
    @BindView(R.id.downloadPause)
    View pause;
    @BindView(R.id.downloadWaiting)
    View waiting;

    @BindView(R.id.downloadProgress)
    CircleProgressBar progress;

    public DownloadButton(Context context) {
        super(context);
        init(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false and then calling addView gives the child layout params
        // generated for this FrameLayout.
        View view = inflater.inflate(R.layout.download_button, this, false);
        addView(view);

        // Binding runs after addView, so the inflated views are already under this view when the
        // annotated fields are filled.
        AnnotationUtil.bindView(this, this);
        AnnotationUtil.bindClick(this, this);

    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void showDone() {
        start.setVisibility(GONE);
        resume.setVisibility(GONE);
        pause.setVisibility(GONE);
        done.setVisibility(VISIBLE);
        waiting.setVisibility(GONE);

        // Only the done state sets the ring value, to 100. The other states keep whatever value
        // setProgress last gave.
        progress.setVisibility(VISIBLE);
        progress.setProgressColor(0xFF00AA99);
        progress.setProgress(100);

    }

    public void showResume() {
        start.setVisibility(GONE);
        resume.setVisibility(VISIBLE);
        pause.setVisibility(GONE);
        done.setVisibility(GONE);
        waiting.setVisibility(GONE);

        progress.setVisibility(VISIBLE);
        // Resume is the only state that uses this ring color. It keeps the current progress value.
        progress.setProgressColor(0xFF61636D);
    }

    public void showStart() {
        start.setVisibility(VISIBLE);
        resume.setVisibility(GONE);
        pause.setVisibility(GONE);
        done.setVisibility(GONE);
        waiting.setVisibility(GONE);

        // Only the start state hides the ring.
        progress.setVisibility(GONE);
    }

    public void showWaiting() {
        start.setVisibility(GONE);
        resume.setVisibility(GONE);
        pause.setVisibility(GONE);
        done.setVisibility(GONE);
        waiting.setVisibility(VISIBLE);

        progress.setVisibility(VISIBLE);
        progress.setProgressColor(0xFF00AA99);
    }

    public void showPause() {
        start.setVisibility(GONE);
        resume.setVisibility(GONE);
        pause.setVisibility(VISIBLE);
        done.setVisibility(GONE);
        waiting.setVisibility(GONE);

        progress.setVisibility(VISIBLE);
        progress.setProgressColor(0xFF00AA99);
    }

    public void setProgress(float progress) {
        // The parameter shadows the field, so this.progress is needed to reach the ring view.
        this.progress.setProgress(progress);
    }
}
