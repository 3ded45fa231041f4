// Stand-in for a device-identifier SDK (not served here): what the identifier listener is handed.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
