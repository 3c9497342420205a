/*
 * Lazily creates one shared Logger through a nested holder class and writes debug-level lines,
 * appending each message part in order with no separator between parts.
 */
package log;

import android.util.Log;

/**
 * 日志
 */
public final class Logger {

    private Logger() {
    }

    private static class LoggerHolder {
        private static final Logger instance = new Logger();
    }

    public static Logger getInstance() {
        return LoggerHolder.instance;
    }

    /**
     * 多段信息拼成一行输出
     */
    public void log(String tag, Object... messages) {
        StringBuilder line = new StringBuilder();
        for (Object message : messages) {
            line.append(message);
        }
        Log.d(tag, line.toString());
    }
}
