package com.valnovio.talrizo.module;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnovio.talrizo.JobSupport;

/**
 * Test support for the training job tests: the placeholder layouts give lists no room, so rows are
 * made and bound through the list's own adapter (as the list would when shown) and searched there.
 */
public final class Rows {
    private Rows() {
    }

    /** The first row, of any list under root, that shows this text once bound; null when none does. */
    public static View rowWithText(View root, String text) {
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            RecyclerView list = (RecyclerView) root;
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (JobSupport.viewWithText(holder.itemView, text) != null) return holder.itemView;
            }
        } else if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) root;
            Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (row != null && JobSupport.viewWithText(row, text) != null) return row;
            }
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rowWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Like JobSupport.runUntil, but also moves the main looper's clock on (100 ms a step), for screens
     * that post delayed work or read SystemClock (players, the scale scan). The looper's clock never
     * runs ahead of the real one, as on a device: the app also times with System.currentTimeMillis
     * (the video control takes no completion within 100 ms of being set up).
     */
    public static void runClockUntil(String what, java.util.function.BooleanSupplier condition) {
        long start = System.nanoTime();
        long[] clock = {0};
        JobSupport.waitFor(what, () -> {
            clock[0] += 100;
            long ahead = clock[0] - (System.nanoTime() - start) / 1000000;
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Row position of the list, made and bound through its adapter. */
    public static View row(RecyclerView list, int position) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The view showing text: in the screen itself or in a row of one of its lists. */
    public static View shown(View root, String text) {
        View v = JobSupport.viewWithText(root, text);
        return v != null ? v : rowWithText(root, text);
    }
}
