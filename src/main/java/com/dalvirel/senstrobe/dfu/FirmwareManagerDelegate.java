/*
 * Callback interface through which both firmware managers report each completed firmware file
 * download.
 */
package com.dalvirel.senstrobe.dfu;

public interface FirmwareManagerDelegate {
    void firmwareVersionDidUpdate();
}
