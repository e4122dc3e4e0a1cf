/*
 * Pairs a package name with its install time, which SDKSyncManager compares to find the earliest.
 * toString yields only the name.
 */
package com.renrafen.lib.weatherdata.core.sync;

/**
 * An installed app that carries this library.
 */
public class SDKSyncInfo {

    public String packageName;
    long firstInstallTime;

    public SDKSyncInfo(String packageName, long firstInstallTime) {
        this.packageName = packageName;
        this.firstInstallTime = firstInstallTime;
    }

    @Override
    public String toString() {
        return packageName;
    }
}
