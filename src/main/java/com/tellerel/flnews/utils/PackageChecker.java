/*
 * Finds an installed app by package name through PackageManager, returning either its PackageInfo
 * or just whether it is installed. Both methods scan the full installed list fetched with flag 0
 * and stop at the first exact name match.
 */
package com.tellerel.flnews.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageChecker {
    private static PackageChecker instance;
    /**
     * Returns the stored instance if one is set, otherwise a new object; the methods keep no
     * state, so either behaves the same.
     */
    public static PackageChecker getInstance() {
        if (instance != null) {
            return instance;
        }
        return new PackageChecker();
    }

    public PackageInfo findPackageInfo(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        PackageInfo packageInfo = null;
        if (infos != null) {
            int i = 0;
            // Runs until a match or the end of the list; null is returned when nothing matches.
            do {
                if (i >= infos.size())
                    break;
                if (infos.get(i).packageName.equals(packageName)) {
                    packageInfo= infos.get(i);
                    break;
                } else {
                    i++;
                }
            } while (true);
        }
        return packageInfo;
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        boolean installed = false;
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).packageName.equals(packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }
}
