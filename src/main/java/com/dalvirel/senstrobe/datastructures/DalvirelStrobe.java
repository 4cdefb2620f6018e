/*
 * Manages one Bluetooth LE strobe through Android's GATT API. readGATTProfile connects, and its
 * callback then discovers services, finds the data characteristic and enables notifications on it.
 * Once the descriptor write completes, it requests a chunked settings dump and, if supported, a
 * mode-names dump. That one characteristic carries every outgoing command and every incoming
 * notification. isReadingSettings, isReadingModeNames, chunkIndex and returnData decide how each
 * notification is read, and registered delegates hear about each result. A disconnect starts a
 * one-second countdown; when it runs out, the strobe is dropped from the manager's discovered list
 * by its key.
 */
package com.dalvirel.senstrobe.datastructures;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.enums.CommandPrefix;
import com.dalvirel.senstrobe.managers.DalvirelBluetoothManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DalvirelStrobe {
    /**
     * Number of one-second ticks the reconnect countdown reports before giving up. With 5, the
     * ticks at 1 to 5 seconds are reported and the sixth tick ends the wait. The field is static,
     * so it applies to every strobe.
     */
    public static int reconnectTimeout = 5;
    private static String TAG = "DALVIREL STROBE";
    private static String uuidDataExchangeService = "DAE85E01-0000-0000-5365-6E6170746563";
    private static String uuidDataExchangeCharacteristic = "DAE85E11-0000-0000-5365-6E6170746563";
    private static String uuidCommandsExchangeCharacteristic = "DAE85E12-0000-0000-5365-6E6170746563";
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    /**
     * Used in both directions: every write method sets its value and writes it, and
     * onCharacteristicChanged receives its notifications. It stays null until displayGattServices
     * finds a matching UUID.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Callbacks iterate this list from GATT and Timer threads. A copy-on-write list lets delegates
     * be added or removed meanwhile without a ConcurrentModificationException, because each loop
     * walks a snapshot.
     */
    private CopyOnWriteArrayList<DalvirelStrobeDelegate> delegates = new CopyOnWriteArrayList<>();
    public Date lastAdvertisementDate;

    /**
     * Reconnect tick counter; it is set back to 0 when a countdown starts and when the timer is
     * reset.
     */
    public int times = 0;
    public boolean isPendingReconnect = false;
    private Timer connectionTimeoutTimer;
    private Timer reconnectTimer;

    public String name = "";
    public String key = "";
    public String address = "";
    public StrobeSettings settings = new StrobeSettings();

    /**
     * While either read flag is true, notifications are treated as chunks of that dump instead of
     * state echoes. chunkIndex is the byte offset where the next 20-byte chunk is stored; it stays
     * -1 until a read is requested.
     */
    private boolean isReadingSettings = false;
    private boolean isReadingModeNames = false;
    private boolean isWritingDefaults = false;
    private byte[] settingsBytes = new byte[]{};
    private byte[] modeNameBytes = new byte[]{};
    private int chunkIndex = -1;

    /**
     * Assembly buffer for one mode's data. It is non-null only between writeData and the stage-2
     * notification, and the mode-data branch ignores packets while it is null.
     */
    private byte[] returnData;
    private byte[] chunk1;
    private byte[] chunk2;

    byte[] settingsRawData;

    public DalvirelStrobe(BluetoothDevice peripheral) {
        this.bluetoothDevice = peripheral;
    }

    // region CALLBACKS

    public void addDelegate(DalvirelStrobeDelegate delegate) {
        // A null delegate is ignored, and the contains check keeps a delegate from being added
        // twice, so it gets each event once.
        if (delegate == null) { return; }
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(DalvirelStrobeDelegate delegate) {
        if (delegate == null) { return; }
        delegates.remove(delegate);
    }

    /**
     * Receives the reconnect countdown events; startWaitingForReconnection also reports reconnect
     * failure to the delegates only when this is set.
     */
    public DalvirelStrobeUIDelegate uiDelegate;

    /**
     * Replaces any pending timeout with a new 45-second one. If neither STATE_CONNECTED nor
     * disconnect cancels it first, each delegate gets strobeDidFailToConnect on the Timer's
     * background thread.
     */
    private void initConnectionTimeoutTimer() {
        if (connectionTimeoutTimer != null) {
            connectionTimeoutTimer.cancel();
        }

        // A cancelled java.util.Timer cannot schedule again, so a fresh Timer is created on every
        // call.
        connectionTimeoutTimer = new Timer();
        final DalvirelStrobe strobe = this;

        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                for(DalvirelStrobeDelegate delegate : delegates) {
                    delegate.strobeDidFailToConnect(strobe);
                }
            }
        };

        connectionTimeoutTimer.schedule(task, 45000);
    }

    private void stopConnectionTimeoutTimer() {
        if (connectionTimeoutTimer != null) {
            connectionTimeoutTimer.cancel();
        }
    }

    // region GATT

    private BluetoothGattCallback gattCallback;

    /**
     * Only checks that a GATT object exists. connectGatt sets it before the link is actually up,
     * and it is nulled on disconnect.
     */
    public boolean isConnected() {
        return bluetoothGatt != null;
    }

    /**
     * True once discovery has found the characteristic while a GATT object is held; the write
     * methods check the same condition.
     */
    public boolean canWriteCommand() {
        if (notifyCharacteristic == null || bluetoothGatt == null) { return false; }
        return true;
    }

    /**
     * Mode is clamped to 0..10 and speed to 0..7 before sending, so mode 12 with speed -3 goes out
     * as mode 10 with speed 0.
     */
    public void writeModeAndSpeed(int mode, int speed)
    {
        if (notifyCharacteristic == null || bluetoothGatt == null) {
            return;
        }

        Log.e(TAG, "Writing mode: " + mode + " and speed: " + speed);
        if (mode > 10) {
            mode = 10;
        }
        if (mode < 0) {
            mode = 0;
        }

        if (speed > 7) {
            speed = 7;
        }
        if (speed < 0) {
            speed = 0;
        }

        // Layout is prefix, value, prefix, value. onCharacteristicChanged reads the device's echo
        // in the same layout, comparing bytes 0 and 2 with these prefixes.
        byte[] value4bytes = new byte[] {
            (byte)(CommandPrefix.mode & 0xFF),
            (byte)(mode & 0xFF),
            (byte)(CommandPrefix.speed & 0xFF),
            (byte)(speed & 0xFF),
        };

        notifyCharacteristic.setValue(value4bytes);
        // Android GATT allows one outstanding operation, so this returns false while another
        // request is still in flight. The result is only logged and the command is not resent.
        boolean status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        Log.e(TAG, "Write result: " + status);
    }

    public void writeAllOpenClose(boolean allOpen, boolean allClosed)
    {
        if (notifyCharacteristic == null || bluetoothGatt == null) { return; }
        // Same prefix and value layout with booleans sent as 1 or 0. The echo sets strobesAllOpen
        // and strobesAllClose from bytes 1 and 3.
        byte[] value4bytes = new byte[] {
                (byte)(CommandPrefix.allOpen & 0xFF),
                (byte)(allOpen ? 1 : 0),
                (byte)(CommandPrefix.allClosed & 0xFF),
                (byte)(allClosed ? 1 : 0),
        };
        notifyCharacteristic.setValue(value4bytes);
        boolean status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        Log.e(TAG, "Write result: " + status);
    }

    public void writeFlipped(boolean flipped)
    {
        if (notifyCharacteristic == null || bluetoothGatt == null) { return; }
        // A two-byte prefix followed by 1 or 0. The matching echo sets isDisplayFlipped from byte
        // 2.
        byte[] value3bytes = new byte[] {
                CommandPrefix.isFlippedLowByte,
                CommandPrefix.isFlippedHighByte,
                (byte)(flipped ? 1 : 0),
        };
        notifyCharacteristic.setValue(value3bytes);
        boolean status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        Log.e(TAG, "Write result: " + status);
    }

    public void writeToggleFreeze(boolean frozen)
    {
        if (notifyCharacteristic == null || bluetoothGatt == null) { return; }
        // Same three-byte layout as writeFlipped, using the freeze prefix.
        byte[] value3bytes = new byte[] {
                CommandPrefix.isFrozenLowByte,
                CommandPrefix.isFrozenHighByte,
                (byte)(frozen ? 1 : 0),
        };
        notifyCharacteristic.setValue(value3bytes);
        boolean status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        Log.e(TAG, "Write result: " + status);
    }

    public void writeIdentify()
    {
        if (notifyCharacteristic == null || bluetoothGatt == null) { return; }
        // A single prefix byte with no value.
        byte[] value1byte = new byte[] {
                CommandPrefix.identify,
        };
        notifyCharacteristic.setValue(value1byte);
        boolean status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        Log.e(TAG, "Write result: " + status);
    }

    public void writeSetDefaults()
    {
        // The flag is set before the single-byte command is written.
        isWritingDefaults = true;
        byte[] value1byte = new byte[] {
                CommandPrefix.setDefaults,
        };
        notifyCharacteristic.setValue(value1byte);
        boolean status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        Log.e(TAG, "Write result: " + status);
    }

    /**
     * Builds a 20-byte packet: two prefix bytes, a length byte capped at 13, then exactly 13 name
     * bytes padded with spaces, with bytes 16 to 19 left at zero. For "Stage", byte 2 is 5, bytes
     * 3 to 7 hold the letters and bytes 8 to 15 are spaces.
     */
    public void writeDeviceName(String newName) {
        if (notifyCharacteristic == null || bluetoothGatt == null) { return; }
        byte[] value20bytes = new byte[20];
        value20bytes[0] = CommandPrefix.deviceNameLowByte;
        value20bytes[1] = CommandPrefix.deviceNameHighByte;
        value20bytes[2] = (byte)(newName.length() > 13 ? 13 : newName.length() & 0xFF);

        // pad the name with spaces up to 13 characters
        int len = newName.length() > 13 ? 13 : newName.length();
        if (newName.length() < 13) {
            int diff = (13 - newName.length());
            // The spaces are written into the packet and also appended to newName, so the
            // arraycopy below copies all 13 padded bytes. A name longer than 13 characters skips
            // this loop and is cut to its first 13 bytes.
            for (int i = 0;i < diff;i++) {
                value20bytes[3 + len + i] = (byte) ' ';
                newName += " ";
            }
            len = newName.length();
        }

        // getBytes uses the platform default charset, and only len bytes are copied into bytes 3
        // onward.
        System.arraycopy(newName.getBytes(), 0, value20bytes, 3, len);

        notifyCharacteristic.setValue(value20bytes);
        boolean status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        Log.e(TAG, "Write result: " + status);
    }

    /**
     * Sets the settings flag and resets chunkIndex to 0 before the four-byte request goes out, so
     * the reply chunks are routed to the settings branch. onDescriptorWrite calls it once
     * notifications are enabled.
     */
    void requestSettingsRead() {
        isReadingSettings = true;
        chunkIndex = 0;
        byte[] value4bytes = new byte[] {
                CommandPrefix.deviceSettings,
                CommandPrefix.deviceSettings,
                CommandPrefix.deviceSettings,
                CommandPrefix.deviceSettings,
        };
        notifyCharacteristic.setValue(value4bytes);
        boolean status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        Log.e(TAG, "Write result: " + status);
    }

    void requestModeNamesRead() {
        // Clears the settings flag and restarts chunkIndex at 0 so the mode-name chunks fill
        // modeNameBytes from its start. It is called when the settings end marker arrives and byte
        // 7 of the settings equals 52.
        isReadingSettings = false;
        isReadingModeNames = true;
        chunkIndex = 0;
        byte[] value4bytes = new byte[] {
                CommandPrefix.modeNames,
                CommandPrefix.modeNames,
                CommandPrefix.modeNames,
                CommandPrefix.modeNames,
        };
        notifyCharacteristic.setValue(value4bytes);
        boolean status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        Log.e(TAG, "requestModeNamesRead -> Write result: " + status);
    }

    /**
     * Only the first chunk is sent now. The second is kept in chunk1 and the third in chunk2. Each
     * is sent only after the device notifies mode-data stage 0 or stage 1. returnData holds 60
     * bytes: two 16-byte blocks at offsets 0 and 16, and the name from offset 32, which leaves
     * room for 28 bytes.
     */
    public void writeData(byte[] chunk0, byte[] chunk1, byte[] chunk2) {
        if (notifyCharacteristic == null || bluetoothGatt == null) { return; }
        // A fresh zeroed buffer is what turns on the mode-data branch of onCharacteristicChanged,
        // which requires returnData to be non-null.
        returnData = new byte[60];
        notifyCharacteristic.setValue(chunk0);
        bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        // The remaining chunks are only stored here; the stage 0 and stage 1 notifications send
        // them, so each write waits for the device's reply.
        this.chunk1 = chunk1;
        this.chunk2 = chunk2;
    }

    /**
     * Builds the callback, arms the 45-second timeout and opens the connection. After that the
     * callback drives the sequence: connected, then service discovery, then displayGattServices,
     * then the notification descriptor write, then onDescriptorWrite, then the settings read.
     */
    public void readGATTProfile() {
        final DalvirelStrobe strobe = this;
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // Delegates hear about the connection first; then the timeout is cancelled and
                // service discovery starts.
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    for(DalvirelStrobeDelegate delegate : delegates) {
                        delegate.strobeDidConnect(strobe);
                    }
                    stopConnectionTimeoutTimer();

                    // discover services
                    gatt.discoverServices();
                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Starts the reconnect countdown, resets settings and releases the GATT
                    // handle. Nulling it makes isConnected and canWriteCommand return false.
                    startWaitingForReconnection();
                    settings.reset();
                    bluetoothGatt.close();
                    bluetoothGatt.disconnect();
                    bluetoothGatt = null;
                    gattCallback = null;
                    // Delegates are notified from a copy and then the list is cleared. Each
                    // listener must call addDelegate again for a later connection, including one
                    // that registers during strobeDidDisconnect.
                    ArrayList<DalvirelStrobeDelegate> tempDelegates = new ArrayList<>(delegates);
                    for(DalvirelStrobeDelegate delegate : tempDelegates) {
                        delegate.strobeDidDisconnect(strobe);
                    }
                    delegates.clear();
                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                    Log.e(TAG,"onConnectionStateChange: BluetoothProfile.STATE_DISCONNECTING");
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);

                // The discovered services go straight to displayGattServices, which picks the
                // characteristic and enables notifications.
                displayGattServices(gatt.getServices());
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.e(TAG,"onCharacteristicRead: " + DalvirelBluetoothManager.BytesToHex(characteristic.getValue()));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.e(TAG,"onCharacteristicWrite: " + DalvirelBluetoothManager.BytesToHex(characteristic.getValue()));
            }

            // Checks in order: a settings read, then a mode-names read, then the packet's prefix
            // bytes. During either read every packet is consumed as a chunk, and the method
            // returns before any prefix checks.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] characteristicData = characteristic.getValue();
                String hex = DalvirelBluetoothManager.BytesToHex(characteristicData);
                Log.e(TAG,"onCharacteristicChanged: " + hex);

                if (isReadingSettings) {
                    Log.e(TAG, "READING SETTINGS: CHUNK INDEX = " + chunkIndex);
                    // Markers are matched as substrings of the packet's hex text. The start packet
                    // itself is stored at offset 0, so chunks go to 0, 20, 40 and on, up to 31
                    // chunks in the 620-byte buffer. copyChunk drops anything past the end.
                    if (hex.contains(CommandPrefix.settingsDataStart)) {
                        settingsBytes = new byte[620];
                        copyChunk(characteristicData, 0, settingsBytes, chunkIndex, 20);
                        chunkIndex += 20;
                    }
                    else if (hex.contains(CommandPrefix.settingsDataEnd)) {
                        isReadingSettings = false;
                        settings.parseFrom(settingsBytes);
                        for(DalvirelStrobeDelegate delegate : delegates) {
                            delegate.strobeDidReadSettings(strobe);
                        }

                        // If the check passes, mode names are requested and the return skips
                        // strobeDidReadModeNames, which fires later from the mode-names branch.
                        // Otherwise it fires right away, so listeners get the event either way.
                        if (settingsBytes.length > 7 && settingsBytes[7] == 52) {  // does the strobe support mode names?
                            requestModeNamesRead();
                            return;
                        }
                        else {
                            for (DalvirelStrobeDelegate delegate : delegates) {
                                delegate.strobeDidReadModeNames(strobe);
                            }
                        }
                    }
                    else {
                        // A middle chunk that arrives before any start marker goes into whatever
                        // settingsBytes holds; with the initial empty array, copyChunk copies
                        // nothing.
                        copyChunk(characteristicData, 0, settingsBytes, chunkIndex, 20);
                        chunkIndex += 20;
                    }
                    return;
                }
                else if (isReadingModeNames) {
                    Log.e(TAG, "READING MODE NAMES: CHUNK INDEX = " + chunkIndex);
                    if (hex.contains(CommandPrefix.modeNamesStart)) {
                        // Unlike the settings read, the start packet is not stored. chunkIndex is
                        // still 0, so the first data chunk lands at offset 0 of the 300-byte
                        // buffer, which holds 15 chunks.
                        modeNameBytes = new byte[300];
                    }
                    else if (hex.contains(CommandPrefix.modeNamesEnd)) {
                        isReadingModeNames = false;
                        settings.parseModeNames(modeNameBytes);

                        for(DalvirelStrobeDelegate delegate : delegates) {
                            delegate.strobeDidReadModeNames(strobe);
                        }
                    }
                    else {
                        copyChunk(characteristicData, 0, modeNameBytes, chunkIndex, 20);
                        chunkIndex += 20;
                    }
                    return;
                }

                // The prefix checks below read bytes 0 to 2, so shorter packets are ignored.
                if (characteristicData == null || characteristicData.length < 3) {
                    return;
                }

                // Masked to 0..255 so they compare with the prefix constants as unsigned values;
                // the later branches compare raw signed bytes instead.
                int firstPrefix = characteristicData[0] & 0xFF;
                int secondPrefix = characteristicData[2] & 0xFF;
                // A mode and speed echo such as [mode prefix, 4, speed prefix, 2] sets modeCurrent
                // to 4 and speedCurrent to 2.
                if (firstPrefix == CommandPrefix.mode && secondPrefix == CommandPrefix.speed && characteristicData.length >= 4) {
                    settings.state.modeCurrent = characteristicData[1] & 0xFF;
                    settings.state.speedCurrent = characteristicData[3] & 0xFF;

                    for(DalvirelStrobeDelegate delegate : delegates) {
                        delegate.strobeDidUpdateSettings();
                    }
                }
                else if (firstPrefix == CommandPrefix.allOpen && secondPrefix == CommandPrefix.allClosed && characteristicData.length >= 4) {
                    settings.state.strobesAllOpen = (characteristicData[1] & 0xFF) > 0;
                    settings.state.strobesAllClose = (characteristicData[3] & 0xFF) > 0;

                    for(DalvirelStrobeDelegate delegate : delegates) {
                        delegate.strobeDidUpdateSettings();
                    }
                }
                else if (characteristicData[0] == CommandPrefix.modeDataLowByte && characteristicData[1] == CommandPrefix.modeDataHighByte
                        && characteristicData.length >= 4 && returnData != null) {
                    // In a mode-data packet, byte 2 is the mode number and byte 3 is the stage;
                    // for stages 0 and 1 the 16 payload bytes start at byte 4.
                    byte modeStage = characteristicData[3];
                    byte modeNumber = characteristicData[2];

                    switch (modeStage) {
                        case 0:
                            // Stage 0 fills offsets 0 to 15 and stage 1 fills offsets 16 to 31;
                            // each then sends the next stored chunk, if there is one.
                            copyChunk(characteristicData, 4, returnData, 0 * 16, 16);
                            if (chunk1 != null) {
                                notifyCharacteristic.setValue(chunk1);
                                bluetoothGatt.writeCharacteristic(notifyCharacteristic);
                            }
                            break;
                        case 1:
                            copyChunk(characteristicData, 4, returnData, 1 * 16, 16);
                            if (chunk2 != null) {
                                notifyCharacteristic.setValue(chunk2);
                                bluetoothGatt.writeCharacteristic(notifyCharacteristic);
                            }
                            break;
                        case 2:
                            // The name length byte is signed. A negative value gives copyChunk a
                            // negative count, so nothing is copied. The count is also capped by
                            // the packet length and the 28 bytes left after offset 32.
                            byte nameLength = characteristicData.length > 4 ? characteristicData[4] : 0;
                            copyChunk(characteristicData, 5, returnData, 2 * 16, nameLength);
                            chunk1 = null;
                            chunk2 = null;

                            // process data
                            StrobeMode mode = settings.modes.get(modeNumber);
                            if (settings.state.is52Chip) {
                                mode.parseFrom52(returnData, settings.state.segmentsCount);
                            }
                            else {
                                mode.parseFrom(returnData);
                            }

                            // The name is read from offset 32 to the end, 28 bytes. Unused bytes
                            // are still zero, and trim removes them because it strips every
                            // character at or below a space, including NUL.
                            byte[] nameArray = Arrays.copyOfRange(returnData, 2 * 16, returnData.length);
                            mode.name = new String(nameArray, StandardCharsets.US_ASCII).trim();

                            // Nulling the buffer closes the mode-data branch until the next
                            // writeData.
                            returnData = null;

                            for(DalvirelStrobeDelegate delegate : delegates) {
                                delegate.strobeDidUpdateSettings();
                            }
                            break;
                    }
                }
                else if (characteristicData[0] == CommandPrefix.deviceNameLowByte && characteristicData[1] == CommandPrefix.deviceNameHighByte) {
                    // The device-name echo stores nothing; it only tells listeners that settings
                    // changed.
                    for(DalvirelStrobeDelegate delegate : delegates) {
                        delegate.strobeDidUpdateSettings();
                    }
                }
                else if (characteristicData[0] == CommandPrefix.isFlippedLowByte && characteristicData[1] == CommandPrefix.isFlippedHighByte) {
                    // Any nonzero byte 2 means flipped.
                    settings.state.isDisplayFlipped = characteristicData[2] != 0;

                    for(DalvirelStrobeDelegate delegate : delegates) {
                        delegate.strobeDidUpdateSettings();
                    }
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                byte[] descriptorData = descriptor.getValue();
                if (descriptorData != null) {
                    Log.e(TAG,"onDescriptorRead: " + DalvirelBluetoothManager.BytesToHex(descriptorData));
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                byte[] descriptorData = descriptor.getValue();
                if (descriptorData != null) {
                    Log.e(TAG,"onDescriptorWrite: " + DalvirelBluetoothManager.BytesToHex(descriptorData));
                }

                // Only the completed write to this characteristic's descriptor starts the settings
                // read, compared by reference. The request therefore goes out after notifications
                // are on, so the reply chunks are not missed.
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

                if (characteristic == notifyCharacteristic)
                {
                    requestSettingsRead();
                }
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                Log.e(TAG,"onReliableWriteCompleted: " + status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            // Only logs. The 20-byte chunks used here fit the default 23-byte ATT MTU after its
            // 3-byte header.
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                Log.d(TAG, "onMtuChanged: " + mtu + " :: STATUS: " + status);
                Log.d(TAG, "onMtuChanged: starting services discovery");
            }
        };

        // The timeout is armed before connectGatt, so a connection that never reports
        // STATE_CONNECTED still ends in strobeDidFailToConnect.
        initConnectionTimeoutTimer();
        try {
            if (bluetoothDevice != null) {
                // On Android N and later the LE transport is requested explicitly. autoConnect
                // false makes this a direct connection attempt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    bluetoothGatt = bluetoothDevice.connectGatt(DalvirelApplication.shared.getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                }
                else {
                    bluetoothGatt = bluetoothDevice.connectGatt(DalvirelApplication.shared.getApplicationContext(), false, gattCallback);
                }
            }
        }
        catch (Exception ex) {
            // A failed connectGatt is only logged. bluetoothGatt stays null and the timeout still
            // fires.
            Log.e("DALVIREL STROBE", ex.toString());
        }
    }

    /**
     * Copies min(length, bytes left in source, room left in target), and nothing when that count
     * is zero or negative or any argument is invalid. For example, a 20-byte packet read from
     * offset 4 with length 16 into a 60-byte target at 16 copies min(16, 16, 44) = 16 bytes. A
     * chunk at offset 620 of a 620-byte buffer copies 0.
     */
    private static void copyChunk(byte[] source, int sourcePos, byte[] target, int targetPos, int length) {
        if (source == null || target == null || sourcePos < 0 || targetPos < 0) {
            return;
        }
        int count = Math.min(length, Math.min(source.length - sourcePos, target.length - targetPos));
        if (count > 0) {
            System.arraycopy(source, sourcePos, target, targetPos, count);
        }
    }

    /**
     * strobeDidReadGATT fires before the scan. If both UUIDs are present, the last match found
     * wins. Notifications are enabled only when the characteristic has the NOTIFY property;
     * otherwise no descriptor write happens and the settings read never starts.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            return;
        }

        for(DalvirelStrobeDelegate delegate : delegates) {
            delegate.strobeDidReadGATT(this);
        }

        String uuid = null;

        // Loops through available GATT Services
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            Log.e(TAG, "Found Service: " + uuid);

            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                Log.e(TAG, "Found Characteristic: " + gattCharacteristic.getUuid().toString() + ", properties " + gattCharacteristic.getProperties());

                // pick the data exchange characteristic
                if (gattCharacteristic.getUuid().toString().toLowerCase().equals(uuidDataExchangeCharacteristic.toLowerCase())) {
                    notifyCharacteristic = gattCharacteristic;
                }
                else if (gattCharacteristic.getUuid().toString().toLowerCase().equals("00005e11-1212-efde-1523-785feabcd123")) {
                    notifyCharacteristic = gattCharacteristic;
                }
            } // end characteristic loop

        } // end service + characteristic loops


        if (notifyCharacteristic != null && bluetoothGatt != null
                && (notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            // setCharacteristicNotification only turns on local delivery. Writing
            // ENABLE_NOTIFICATION_VALUE to the first descriptor makes the device start sending.
            bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);

            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptors().get(0);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            boolean status = bluetoothGatt.writeDescriptor(descriptor);
            Log.e(TAG, "Notification enable - write result: " + status);
        }
    }

    /**
     * Cancels the connect timeout and releases GATT. Unlike the callback's disconnect branch, it
     * starts no reconnect countdown, leaves settings as they are and keeps the delegates.
     */
    public void disconnect() {
        stopConnectionTimeoutTimer();
        if (bluetoothGatt == null) {
            return;
        }

        bluetoothGatt.close();
        bluetoothGatt.disconnect();
        bluetoothGatt = null;
        gattCallback = null;
    }

    /**
     * A fixed-rate Timer fires every second, starting after one second, on a background thread.
     * Ticks 1 through reconnectTimeout report the count to uiDelegate. The next tick cancels the
     * timer, clears isPendingReconnect and removes this strobe from discoveredStrobes by key.
     */
    private void startWaitingForReconnection() {
        resetReconnectTimer();
        times = 0;
        isPendingReconnect = true;
        reconnectTimer = new Timer();
        final DalvirelStrobe strobe = this;

        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                times++;
                Log.e(TAG, "RECONNECT TIMES: " + times);
                if (times <= reconnectTimeout) {
                    if (uiDelegate != null) {
                        uiDelegate.strobeDidUpdateReconnectTimeout(times, key);
                    }
                }
                else {
                    resetReconnectTimer();
                    isPendingReconnect = false;
                    if (uiDelegate != null) {
                        uiDelegate.strobeDidFinishReconnectTimeout(strobe);
                        // strobeDidFailToReconnect reaches delegates only inside the uiDelegate
                        // check; since the disconnect branch cleared the list, only delegates
                        // added since then are called.
                        for (DalvirelStrobeDelegate delegate : delegates) {
                            delegate.strobeDidFailToReconnect(strobe);
                        }
                    }
                    DalvirelApplication.bluetoothManager.discoveredStrobes.remove(key);
                }
            }
        };

        reconnectTimer.schedule(task, 1000, 1000);
    }

    /**
     * Cancels the countdown, clears the pending flag and tells uiDelegate which key was reset.
     */
    public void stopPendingReconnect() {
        resetReconnectTimer();
        isPendingReconnect = false;
        if (uiDelegate != null) {
            uiDelegate.strobeDidResetReconnect(key);
        }
    }

    /**
     * Cancelling stops any further ticks. The field keeps the dead Timer, and
     * startWaitingForReconnection creates a new one.
     */
    private void resetReconnectTimer() {
        times = 0;
        if(reconnectTimer != null) {
            reconnectTimer.cancel();
        }
    }
}
