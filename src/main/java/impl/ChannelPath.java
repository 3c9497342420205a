/*
 * Decides from the application's cache-directory path whether the app runs inside another app's
 * data directory, and if so records that host's package name. init must run before
 * getChannelPackage, and the results are kept in static fields shared by the whole process. A
 * later init overwrites them.
 */
package impl;

import android.content.Context;
import android.text.TextUtils;

import log.Logger;

final class ChannelPath {
    private static final String tag = "a";

    /**
     * 是否被沙箱
     */
    private static boolean sandboxed;


    /**
     * 渠道包名
     */
    private static String channelPackage;

    /**
     * 获取沙箱包，如果未沙箱则为空
     */
    static String getChannelPackage() {
        // Returns an empty string unless the app is sandboxed and a channel package was extracted,
        // so callers can pass the result straight to concatNonEmpty.
        return isSandboxed() && !TextUtils.isEmpty(channelPackage) ? channelPackage : "";
    }

    /**
     * 提取子路径
     */
    private static String extractChannelPackage(String path, String prefix) {
        String result = path.replace(prefix, "");
        Logger.getInstance().log(tag, "path", result);
        // For "/data/user/0/p.q/x/l/data/cache" with prefix "/data/user/0/", the remainder is
        // "p.q/x/l/data/cache", and the first segment "p.q" is returned.
        return result.split("/")[0];
    }

    /**
     * 识别目录，判断是否沙箱，获取 渠道包名
     */
    static void init(Context context) {
        String path = context.getCacheDir().getAbsolutePath();
        Logger.getInstance().log(tag, "check path", path);


        // Any path containing "l/d" counts as sandboxed. If it starts with neither known prefix,
        // channelPackage keeps its old value, which is null on the first run.
        if (!TextUtils.isEmpty(path) && path.contains("l/d")) {
            Logger.getInstance().log(tag, "inside");
            sandboxed = true;
            if (path.startsWith("/data/data/")) {
                channelPackage = extractChannelPackage(path, "/data/data/");
            } else if (path.startsWith("/data/user/0/")) {
                channelPackage = extractChannelPackage(path, "/data/user/0/");
            }
        } else {
            // Outside a sandbox the app's own package is stored, but getChannelPackage still
            // returns empty because sandboxed is false.
            sandboxed = false;
            channelPackage = context.getPackageName();
        }
        Logger.getInstance().log(tag, "channelPackage", channelPackage);
    }

    static boolean isSandboxed() {
        return sandboxed;
    }
}
