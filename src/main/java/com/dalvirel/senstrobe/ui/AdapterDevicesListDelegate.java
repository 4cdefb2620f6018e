/*
 * Callback through which a device list asks its owner to connect the device identified by a string
 * key.
 */
package com.dalvirel.senstrobe.ui;

public interface AdapterDevicesListDelegate {
    void connectDeviceWithKey(String key);
}
