/*
 * Helpers for building ad action strings and checking whether an installed activity answers an
 * implicit intent with a given action.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import log.Logger;

import java.util.List;

/**
 * 业务工具类
 */
public class BusinessUtil {

    /**
     * 字符串拼接，任一为空时返回空串
     */
    public static String concatNonEmpty(String left, String right) {
        // Example: ("a.b", ".interstitial.ad") gives "a.b.interstitial.ad", while a null or empty
        // side gives "", which isSupportAdAction then rejects.
        return TextUtils.isEmpty(left) || TextUtils.isEmpty(right) ? "" : left + right;
    }

    /**
     * 判断 intent 可达性
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        if (context != null && intent != null) {
            try {
                PackageManager pm = context.getPackageManager();
                // MATCH_DEFAULT_ONLY limits the query to activities that accept the default
                // category, which an implicit startActivity requires.
                List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return resolveInfoList != null && !resolveInfoList.isEmpty();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isSupportAdAction(String action, Context context) {

        Logger.getInstance().log("BusinessUtil", "isSupportAdAction action: ", action);

        if (TextUtils.isEmpty(action) || context == null) {
            return false;
        }

        Intent intent = new Intent(action);
        // The flag matches the one used when the ad intent is actually started, so the lookup
        // checks the same kind of launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return canResolveIntent(context, intent);
    }
}
