package com.renrafen.lib.weatherdata.core.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.renrafen.lib.tools.device.AppUtil;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps that share the city store: each carries the library, so it exports a provider
 * with the authority "package.SDKContentProvider". The one installed first is the main app, and
 * the others read and write through it.
 */
public class SDKSyncManager {

    private static final String AUTHORITY_SUFFIX = ".SDKContentProvider";

    public SDKSyncInfo getMeSyncInfo(Context context) {
        String me = AppUtil.getAppPackageName(context);
        return new SDKSyncInfo(me, firstInstallTime(context, me));
    }

    /**
     * The other installed apps that carry the library.
     */
    public List<SDKSyncInfo> getAllSyncInfo(Context context) {
        List<SDKSyncInfo> result = new ArrayList<>();
        String me = AppUtil.getAppPackageName(context);
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if (!me.equals(info.packageName) && info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (provider.exported && (info.packageName + AUTHORITY_SUFFIX).equals(provider.authority)) {
                        result.add(new SDKSyncInfo(info.packageName, info.firstInstallTime));
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Of the other apps and this one, the one installed first; null when this app is alone, so
     * it is its own main app.
     */
    public SDKSyncInfo getMainSyncInfo(Context context) {
        List<SDKSyncInfo> all = getAllSyncInfo(context);
        if (all.isEmpty()) {
            return null;
        }
        SDKSyncInfo main = getMeSyncInfo(context);
        for (SDKSyncInfo info : all) {
            if (info.firstInstallTime < main.firstInstallTime) {
                main = info;
            }
        }
        return main;
    }

    /**
     * The main app's package name, which the sync broadcasts carry: the one ContentProviderUriUtil
     * last worked out, so no change sends a scan of the installed packages.
     */
    public String getGroupId(Context context) {
        return SDKContentProvider.ContentProviderUriUtil.getInstance(context).getMainContentProviderConfig().toString();
    }

    private long firstInstallTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
