// Stand-in for orhanobut Logger 1.x (com.orhanobut.logger.Printer): what Logger.t returns.
package com.orhanobut.logger;

public interface Printer {

    void d(String message, Object... args);

    void e(String message, Object... args);

    void e(Throwable throwable, String message, Object... args);

    void w(String message, Object... args);

    void i(String message, Object... args);

    void json(String json);
}
