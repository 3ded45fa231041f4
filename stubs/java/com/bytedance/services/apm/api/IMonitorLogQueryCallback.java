// Stand-in of the APM SDK's monitor log query callback (a parameter type only).
package com.bytedance.services.apm.api;

public interface IMonitorLogQueryCallback {
}
