package com.dalvirel.senstrobe.managers;

import com.dalvirel.senstrobe.datastructures.DalvirelStrobe;

/**
 * Hears the discovery of strobes: its start and stop, each new strobe, the clean-up of strobes
 * that stopped advertising, and a strobe pending reconnect that advertises again.
 */
public interface DalvirelBluetoothManagerDelegate {
    void bluetoothManagerDidStartStrobeDiscovery();
    void bluetoothManagerDidStopStrobeDiscovery();
    void bluetoothManagerDidDiscoverStrobe(DalvirelStrobe strobe);
    void bluetoothManagerDidCleanupStrobes();
    void bluetoothManagerShouldReconnectStrobe(DalvirelStrobe strobe);
}
