package com.valnovio.talrizo.module.run;

/**
 * Told once when RunService has started (onStartCommand).
 */
public interface RunStartListener {
    void onStart();
}
