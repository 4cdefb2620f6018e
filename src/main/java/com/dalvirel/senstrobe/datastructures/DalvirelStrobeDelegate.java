/*
 * Callbacks a strobe sends to its listener for connecting, GATT and mode name reads, settings
 * reads and updates, and disconnecting; only strobeDidUpdateSettings carries no strobe.
 */
package com.dalvirel.senstrobe.datastructures;

public interface DalvirelStrobeDelegate {

    void strobeDidConnect(DalvirelStrobe strobe);
    void strobeDidFailToConnect(DalvirelStrobe strobe);
    void strobeDidFailToReconnect(DalvirelStrobe strobe);
    void strobeDidReadGATT(DalvirelStrobe strobe);
    void strobeDidReadModeNames(DalvirelStrobe strobe);
    void strobeDidReadSettings(DalvirelStrobe strobe);
    void strobeDidUpdateSettings();
    void strobeDidDisconnect(DalvirelStrobe strobe);
}
