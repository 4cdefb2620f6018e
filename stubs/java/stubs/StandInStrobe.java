package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dalvirel.senstrobe.enums.CommandPrefix;
import com.dalvirel.senstrobe.enums.SegmentsCount;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN, not the real device: an OA strobe (nRF52, four modes) played on Robolectric's
 * Bluetooth shadows. While switched on and not connected it advertises its name to the scan
 * callbacks the app registered, every half second. It answers connectGatt with its command
 * service, posts the connection notice after connectGatt has returned, and answers each frame the
 * app writes: a settings request with the dump in 20-byte chunks between the start and end
 * markers, built from its own state; a mode-names request with the names between their markers;
 * every other frame is echoed back, a moment later, once the strobe's state is updated from it. Switching it off
 * drops the link, as a real strobe does; advertiseDfu() makes it advertise as a strobe in DFU mode.
 */
public class StandInStrobe {
    private static final UUID SERVICE = UUID.fromString("DAE85E01-0000-0000-5365-6E6170746563");
    private static final UUID COMMANDS = UUID.fromString("DAE85E11-0000-0000-5365-6E6170746563");
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL = 500;
    private static final long CONNECT_DELAY = 200;
    /** A command is carried out before it is confirmed; a read is streamed at once. */
    private static final long ECHO_DELAY = 50;

    public final String address;
    public String advertisedName;
    /** The name stored in the strobe, as the settings dump carries it (13 characters). */
    public String name;
    /** "X.YZ", as the strobe reports it. */
    public String firmware = "1.60";
    public int segments = SegmentsCount.two;
    public int mode = 0;
    public int speed = 0;
    public boolean allOpen = true;
    public boolean allClosed = false;
    public boolean flipped = false;
    public boolean frozen = false;
    public int rssi = -60;
    public String[] modeNames = {"Default", "Mode A", "Mode B", "Mode C"};
    /** Per mode, pairs of (duration in ms, opaque mask): four patterns each. */
    public int[][] modePatterns = {
            {500, 0x03, 500, 0x00, 0, 0, 0, 0},
            {250, 0x03, 250, 0x00, 0, 0, 0, 0},
            {300, 0x01, 300, 0x02, 0, 0, 0, 0},
            {1000, 0x03, 200, 0x00, 200, 0x03, 600, 0x00},
    };
    /** Every frame the app wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();

    private final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private boolean on = false;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic commands;

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!on) {
                return;
            }
            if (!isConnected()) {
                advertise();
            }
            radio.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    public StandInStrobe(String address, String advertisedName) {
        this.address = address;
        this.advertisedName = advertisedName;
        this.name = advertisedName;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(advertisedName);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public void switchOn() {
        on = true;
        radio.removeCallbacks(advertising);
        radio.post(advertising);
    }

    /** Stops advertising and drops the link if there is one. */
    public void switchOff() {
        on = false;
        radio.removeCallbacks(advertising);
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** Restarts in DFU mode: it advertises under the bootloader's name. */
    public void advertiseDfu() {
        switchOff();
        advertisedName = "DfuTarg";
        switchOn();
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void advertise() {
        byte[] nameBytes = advertisedName.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01); // flags
        record.write(0x06);
        record.write(nameBytes.length + 1);
        record.write(0x09); // complete local name
        record.write(nameBytes, 0, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), rssi,
                SystemClock.elapsedRealtimeNanos());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.getBluetoothLeScanner() == null) {
            return;
        }
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        commands = new BluetoothGattCharacteristic(COMMANDS,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        commands.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(commands);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(commands);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link());
        final BluetoothGatt connecting = gatt;
        radio.postDelayed(() -> {
            if (on && gatt == connecting && !shadowOf(connecting).isClosed()) {
                shadowOf(connecting).notifyConnection(address);
            }
        }, CONNECT_DELAY);
    }

    /** The strobe's end of the link: passes the stack's callbacks on and sees every write. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            receive(frame);
        }
    }

    private void receive(byte[] frame) {
        received.add(frame);
        if (isRequest(frame, CommandPrefix.deviceSettings)) {
            sendSettings();
            return;
        }
        if (isRequest(frame, CommandPrefix.modeNames)) {
            sendModeNames();
            return;
        }
        if (frame.length >= 4 && (frame[0] & 0xFF) == CommandPrefix.mode && (frame[2] & 0xFF) == CommandPrefix.speed) {
            mode = frame[1] & 0xFF;
            speed = frame[3] & 0xFF;
        } else if (frame.length >= 4 && (frame[0] & 0xFF) == CommandPrefix.allOpen && (frame[2] & 0xFF) == CommandPrefix.allClosed) {
            allOpen = frame[1] != 0;
            allClosed = frame[3] != 0;
        } else if (isCommand(frame, CommandPrefix.isFlippedLowByte, CommandPrefix.isFlippedHighByte)) {
            flipped = frame[2] != 0;
        } else if (isCommand(frame, CommandPrefix.isFrozenLowByte, CommandPrefix.isFrozenHighByte)) {
            frozen = frame[2] != 0;
        } else if (isCommand(frame, CommandPrefix.deviceNameLowByte, CommandPrefix.deviceNameHighByte) && frame.length >= 16) {
            name = new String(frame, 3, 13, StandardCharsets.US_ASCII);
        }
        notifyApp(frame, ECHO_DELAY);
    }

    private static boolean isRequest(byte[] frame, byte request) {
        if (frame.length != 4) {
            return false;
        }
        for (byte b : frame) {
            if (b != request) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCommand(byte[] frame, byte low, byte high) {
        return frame.length >= 3 && frame[0] == low && frame[1] == high;
    }

    private void sendSettings() {
        byte[] state = new byte[20];
        System.arraycopy(hexBytes(CommandPrefix.settingsDataStart), 0, state, 0, 4);
        state[4] = (byte) firmware.charAt(0);
        state[5] = (byte) firmware.charAt(2);
        state[6] = (byte) firmware.charAt(3);
        state[7] = 0x34; // nRF52
        state[8] = (byte) segments;
        state[9] = (byte) mode;
        state[10] = (byte) speed;
        state[11] = (byte) (flipped ? 1 : 0);
        state[12] = (byte) (allOpen ? 1 : 0);
        state[13] = (byte) (allClosed ? 1 : 0);
        state[14] = (byte) (frozen ? 1 : 0);
        notifyApp(state);
        for (int[] patterns : modePatterns) {
            byte[] chunk = new byte[20];
            for (int p = 0; p < 4; p++) {
                int timeout = patterns[p * 2];
                int mask = patterns[p * 2 + 1];
                chunk[p * 4] = (byte) timeout;
                chunk[p * 4 + 1] = (byte) (timeout >> 8);
                chunk[p * 4 + 2] = (byte) mask;
                chunk[p * 4 + 3] = (byte) (mask >> 8);
            }
            notifyApp(chunk);
        }
        notifyApp(Arrays.copyOf(padded(name, 13), 20));
        notifyApp(hexBytes(CommandPrefix.settingsDataEnd));
    }

    private void sendModeNames() {
        notifyApp(hexBytes(CommandPrefix.modeNamesStart));
        for (int i = 0; i < modeNames.length; i++) {
            byte[] chunk = new byte[20];
            chunk[0] = (byte) i;
            System.arraycopy(padded(modeNames[i], 15), 0, chunk, 2, 15);
            notifyApp(chunk);
        }
        notifyApp(hexBytes(CommandPrefix.modeNamesEnd));
    }

    private static byte[] padded(String text, int length) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) ' ');
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, bytes, 0, Math.min(length, ascii.length));
        return bytes;
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** A notification on the command characteristic, as the strobe sends it. */
    public void notifyApp(byte[] value) {
        notifyApp(value, 0);
    }

    private void notifyApp(byte[] value, long delay) {
        final BluetoothGatt link = gatt;
        radio.postDelayed(() -> {
            if (link == gatt && isConnected()) {
                commands.setValue(value);
                app.onCharacteristicChanged(link, commands);
            }
        }, delay);
    }
}
