// Stand-in for orhanobut Logger 1.x (com.orhanobut.logger.LogLevel): FULL prints, NONE prints nothing.
package com.orhanobut.logger;

public enum LogLevel {
    FULL,
    NONE
}
