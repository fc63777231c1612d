package com.talrizo.core.app.quick;

/**
 * The function a quick link opens, stored by name (QuickFuncSettingActivity). NONE stands for no
 * quick function, so it also matches a name that was never stored.
 */
public enum QuickFunc {
    NONE, RUN, ST, RANK, TIMER;

    public boolean matches(String storedName) {
        if (storedName == null || storedName.length() == 0) {
            return this == NONE;
        }
        return name().equals(storedName);
    }
}
