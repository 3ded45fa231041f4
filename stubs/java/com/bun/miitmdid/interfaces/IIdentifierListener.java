// Stand-in for a device-identifier SDK (not served here): told once when the identifiers are ready.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
