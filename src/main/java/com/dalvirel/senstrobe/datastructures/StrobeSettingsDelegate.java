/*
 * Callback with one method, called on StrobeSettings delegates.
 */
package com.dalvirel.senstrobe.datastructures;

public interface StrobeSettingsDelegate {
    void strobeSettingsDidUpdate();
}
