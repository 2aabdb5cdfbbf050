// Stand-in for orhanobut Logger 1.x (com.orhanobut.logger.Settings): the tag and level Logger.init sets.
package com.orhanobut.logger;

public final class Settings {

    private String tag;
    private LogLevel logLevel = LogLevel.FULL;

    Settings(String tag) {
        this.tag = tag;
    }

    public Settings setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getTag() {
        return tag;
    }
}
