/*
 * UI callbacks for a strobe's reconnect countdown: ticks, finish and reset.
 */
package com.dalvirel.senstrobe.datastructures;

public interface DalvirelStrobeUIDelegate {

    void strobeDidUpdateReconnectTimeout(int timeout, String macAddr);
    void strobeDidFinishReconnectTimeout(DalvirelStrobe strobe);
    void strobeDidResetReconnect(String macAddr);
}
