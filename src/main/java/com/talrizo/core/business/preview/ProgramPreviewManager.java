package com.talrizo.core.business.preview;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps when the user last previewed each program in this run; the older preview screen reports
 * every preview here.
 */
public class ProgramPreviewManager {

    private static final ProgramPreviewManager instance = new ProgramPreviewManager();

    private final Map<Integer, Long> previewTimes = new ConcurrentHashMap<Integer, Long>();

    public static ProgramPreviewManager getInstance() {
        return instance;
    }

    public void onProgramPreview(Context context, int programId) {
        previewTimes.put(programId, System.currentTimeMillis());
    }
}
