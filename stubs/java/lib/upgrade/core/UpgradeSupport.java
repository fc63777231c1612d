/*
 * Stand-in for the in-app upgrade library lib.upgrade.core, which no registry serves. Only the members the project
 * calls; written from the project's caller (module.entry.splash.SplashActivity). There is no upgrade service, so
 * init prepares nothing and no upgrade is ever offered.
 */
package lib.upgrade.core;

public final class UpgradeSupport {
    private UpgradeSupport() {
    }

    public static void init() {
    }
}
