// Stand-in for orhanobut Logger 1.x (com.orhanobut.logger.Logger): writes to android.util.Log
// under "<init tag>-<one-off tag>", formatting the message with its arguments; LogLevel.NONE
// silences it.
package com.orhanobut.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
    private static final String DEFAULT_TAG = "PRETTYLOGGER";
    private static final int JSON_INDENT = 4;

    private static Settings settings = new Settings(DEFAULT_TAG);

    private Logger() {
    }

    public static Settings init(String tag) {
        settings = new Settings(tag);
        return settings;
    }

    /**
     * A printer for one call, with the given tag appended to the init tag.
     */
    public static Printer t(String tag) {
        return new LogPrinter(settings, tag);
    }

    private static class LogPrinter implements Printer {
        private final Settings settings;
        private final String tag;

        LogPrinter(Settings settings, String tag) {
            this.settings = settings;
            String base = settings.getTag();
            this.tag = tag == null || tag.length() == 0 ? base : base + "-" + tag;
        }

        @Override
        public void d(String message, Object... args) {
            log(Log.DEBUG, null, message, args);
        }

        @Override
        public void e(String message, Object... args) {
            log(Log.ERROR, null, message, args);
        }

        @Override
        public void e(Throwable throwable, String message, Object... args) {
            log(Log.ERROR, throwable, message, args);
        }

        @Override
        public void w(String message, Object... args) {
            log(Log.WARN, null, message, args);
        }

        @Override
        public void i(String message, Object... args) {
            log(Log.INFO, null, message, args);
        }

        @Override
        public void json(String json) {
            if (json == null || json.length() == 0) {
                d("Empty/Null json content");
                return;
            }
            try {
                String text = json.trim();
                if (text.startsWith("{")) {
                    d(new JSONObject(text).toString(JSON_INDENT));
                } else if (text.startsWith("[")) {
                    d(new JSONArray(text).toString(JSON_INDENT));
                } else {
                    e("Invalid Json");
                }
            } catch (JSONException ex) {
                e(ex.getCause(), ex.getMessage() + "\n" + json);
            }
        }

        private void log(int priority, Throwable throwable, String message, Object... args) {
            if (settings.getLogLevel() == LogLevel.NONE) {
                return;
            }
            String text = message == null ? "" : message;
            if (args != null && args.length > 0) {
                text = String.format(text, args);
            }
            if (throwable != null) {
                text = text + " : " + Log.getStackTraceString(throwable);
            }
            if (text.length() == 0) {
                text = "Empty/NULL log message";
            }
            // Each message is printed as one plain log entry. The library's 1.x printer frames it
            // in a box, adds thread and method lines, and splits long text into chunks.
            Log.println(priority, tag, text);
        }
    }
}
