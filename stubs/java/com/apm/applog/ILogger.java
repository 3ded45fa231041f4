// Stand-in of the app-log SDK's logger callback.
package com.apm.applog;

public interface ILogger {
    void log(String message, Throwable error);
}
