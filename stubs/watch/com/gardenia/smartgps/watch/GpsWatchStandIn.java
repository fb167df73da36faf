/*
 * Stand-in for the GPS watch (a device, which cannot be had here). It plays the watch's side of
 * the Bluetooth LE protocol, as main_application reads it (GetInfoData, GetSummary, DecodeBLEWatch),
 * through Robolectric's Bluetooth shadows: it advertises, serves the two GATT services and answers
 * each command with replies computed from its firmware version, its 224 settings bytes and the
 * workouts it is given. See README.
 */
package com.gardenia.smartgps.watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

public class GpsWatchStandIn {
    static final UUID NOTIFY_SERVICE = UUID.fromString("0000fa10-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("0000fa11-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_SERVICE = UUID.fromString("0000fa30-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_CHARACTERISTIC = UUID.fromString("0000fa32-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int PAGE_SIZE = 1024;
    static final int SAMPLE_SECONDS = 4;

    /** One 4-second sample; NaN coordinates mean no position, pause > 0 a pause of that many samples. */
    public static class Sample {
        final double lat, lon;
        final int hr, speedX100, stepDm, pause;

        Sample(double lat, double lon, int hr, int speedX100, int stepDm, int pause) {
            this.lat = lat; this.lon = lon; this.hr = hr; this.speedX100 = speedX100; this.stepDm = stepDm; this.pause = pause;
        }

        public static Sample at(double lat, double lon, int hr, int speedX100, int stepDm) {
            return new Sample(lat, lon, hr, speedX100, stepDm, 0);
        }

        public static Sample noFix(int hr) { return new Sample(Double.NaN, Double.NaN, hr, 0, 0, 0); }

        public static Sample pause(int samples) { return new Sample(Double.NaN, Double.NaN, 0, 0, 0, samples); }

        boolean hasFix() { return pause == 0 && !Double.isNaN(lat); }

        int count() { return pause > 0 ? pause : 1; }
    }

    /** A lap ends before sample index end and burned the given kilocalories. */
    public static class Lap {
        final int end, calories;

        public Lap(int end, int calories) { this.end = end; this.calories = calories; }
    }

    public static class Workout {
        final Calendar start;
        final int sport;
        final List<Sample> samples = new ArrayList<Sample>();
        final List<Lap> laps = new ArrayList<Lap>();
        boolean recording;

        /** sport is the watch's code: 0 running, 1 cycling, 2 hiking, 3 user 1, other user 2. */
        public Workout(int year, int month, int day, int hour, int minute, int second, int sport) {
            start = Calendar.getInstance();
            start.clear();
            start.set(year, month - 1, day, hour, minute, second);
            this.sport = sport;
        }

        public Workout add(Sample sample) { samples.add(sample); return this; }

        public Workout lap(int end, int calories) { laps.add(new Lap(end, calories)); return this; }

        /** Still being recorded: listed with its date bytes at 0xFF. */
        public Workout recording() { recording = true; return this; }
    }

    public final String address;
    public final int version;
    public final byte[] settings;
    public final List<Workout> workouts = new ArrayList<Workout>();
    /** The clock the phone last set: year-2000, month, day, hour, minute, second. */
    public byte[] clock;
    public int settingsReceived;
    public int filesSent;
    public boolean pairingMode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private byte[] command;
    /** The settings upload's notifications by their counter, until its closing FF FF. */
    private TreeMap<Integer, byte[]> upload;
    private boolean on;

    /** version is the firmware's two digits, e.g. 15 for v1.5. */
    public GpsWatchStandIn(String address, int version, byte[] settings) {
        this.address = address;
        this.version = version;
        this.settings = settings.clone();
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onNewConnection);
    }

    /** Switches the watch on: it advertises every 500 ms while no phone is connected. */
    public void switchOn(boolean pairing) {
        pairingMode = pairing;
        if (!on) {
            on = true;
            handler.post(this::advertise);
        }
    }

    /** Drops the link, as when the watch leaves pairing mode or goes briefly out of range. */
    public void dropLink() {
        if (gatt != null) {
            BluetoothGatt link = gatt;
            gatt = null;
            shadowOf(link).notifyDisconnection(address);
        }
    }

    private void advertise() {
        if (!on) {
            return;
        }
        if (gatt == null) {
            byte[] record = new byte[31];
            byte[] head = {0x02, 0x01, 0x06, 0x0D, 0x09, 'G', 'P', 'S', '-', 'W', 'A', 'T', 'C', 'H', '-', '0', '1',
                    0x05, (byte) 0xFF, 0x0E, 0x36, (byte) (pairingMode ? 0x02 : 0x01), 0x0A};
            System.arraycopy(head, 0, record, 0, head.length);
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, -60, record);
            }
        }
        handler.postDelayed(this::advertise, 500);
    }

    private void onNewConnection(BluetoothGatt newGatt) {
        if (!on) {
            return;
        }
        BluetoothGattService notifyService = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        notifyService.addCharacteristic(notifyCharacteristic);
        BluetoothGattService writeService = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writeService.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(newGatt).addDiscoverableService(notifyService);
        shadowOf(newGatt).addDiscoverableService(writeService);
        shadowOf(newGatt).allowCharacteristicNotification(notifyCharacteristic);
        final BluetoothGattCallback phone = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                phone.onCharacteristicChanged(g, characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicWrite(g, characteristic, status);
                received(characteristic.getValue().clone());
            }
        });
        command = null;
        upload = null;
        gatt = newGatt;
        // The device answers the connection request a moment later.
        handler.postDelayed(() -> {
            if (gatt == newGatt) {
                shadowOf(newGatt).notifyConnection(address);
            }
        }, 100);
    }

    private void received(byte[] data) {
        if (data.length == 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFF) {
            if (upload != null) {
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                for (Map.Entry<Integer, byte[]> chunk : upload.entrySet()) {
                    joined.write(chunk.getValue(), 2, chunk.getValue().length - 2);
                }
                storeSettings(joined.toByteArray());
                upload = null;
            }
        } else if (data.length == 4 && data[0] == 0x02 && data[1] == 0x00 && (data[2] & 0xff) == 0xFF && (data[3] & 0xff) == 0xFF) {
            if (command != null) {
                final byte[] run = command;
                command = null;
                handler.postDelayed(() -> execute(run), 20);
            }
        } else if (upload != null) {
            upload.put((data[0] & 0xff) + (data[1] & 0xff) * 256, data);
        } else if (data.length >= 10 && data[8] == 0x10 && data[9] == 0x05) {
            upload = new TreeMap<Integer, byte[]>();
            upload.put((data[0] & 0xff) + (data[1] & 0xff) * 256, data);
        } else if (data.length >= 10 && data[8] == 0x10) {
            command = data;
        }
    }

    /** The upload is E8 00 01 00 01 00 10 05 followed by the 224 settings bytes. */
    private void storeSettings(byte[] data) {
        byte[] config = Arrays.copyOfRange(data, 8, data.length);
        int sum = 0;
        for (int i = 2; i < config.length; i++) {
            sum += config[i] & 0xff;
        }
        boolean valid = config.length == 224 && (config[0] & 0xff) == (sum & 0xff)
                && (config[1] & 0xff) == 0xFF - (sum & 0xff);
        if (valid) {
            System.arraycopy(config, 0, settings, 0, 224);
            settingsReceived++;
        }
        reply(0x05, new byte[] {(byte) (valid ? 0 : 1)});
    }

    private void execute(byte[] cmd) {
        int code = cmd[9] & 0xff;
        if (code == 0x04) {
            reply(code, new byte[] {'G', 'P', 'S', 'W', '-', (byte) ('0' + version / 10), (byte) ('0' + version % 10)});
        } else if (code == 0x0B) {
            clock = Arrays.copyOfRange(cmd, 10, 16);
            reply(code, new byte[] {0});
            if (pairingMode) {
                // Pairing is done once the clock is set: the watch drops the link and goes back to
                // advertising normally.
                pairingMode = false;
                handler.postDelayed(this::dropLink, 1000);
            }
        } else if (code == 0x08) {
            reply(code, settings);
        } else if (code == 0x00) {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            for (int i = 0; i < workouts.size(); i++) {
                Workout w = workouts.get(i);
                list.write(i + 1);
                list.write(0);
                list.write(0);
                list.write(i + 1);
                if (w.recording) {
                    list.write(new byte[] {-1, -1, -1, -1, -1, -1}, 0, 6);
                } else {
                    writeDate(list, w.start);
                }
            }
            reply(code, list.toByteArray());
        } else if (code == 0x02) {
            int n = (cmd[10] & 0xff) + (cmd[11] & 0xff) * 256;
            if (n < 1 || n > workouts.size()) {
                // A file the watch does not hold: an empty file.
                reply(code, new byte[0]);
            } else {
                filesSent++;
                reply(code, encode(workouts.get(n - 1), n));
            }
        }
    }

    /** Pages of at most PAGE_SIZE bytes, each sent as 20-byte notifications and closed by FF FF. */
    private void reply(int code, byte[] payload) {
        int pages = Math.max(1, (payload.length + PAGE_SIZE - 1) / PAGE_SIZE);
        for (int p = 1; p <= pages; p++) {
            byte[] part = Arrays.copyOfRange(payload, (p - 1) * PAGE_SIZE, Math.min(payload.length, p * PAGE_SIZE));
            int length = 8 + part.length;
            byte[] head = {1, 0, (byte) length, (byte) (length >> 8), (byte) length, (byte) (length >> 8),
                    (byte) p, (byte) (p >> 8), (byte) pages, (byte) (pages >> 8), 0x10, (byte) (code | 0x80)};
            byte[] page = new byte[12 + part.length];
            System.arraycopy(head, 0, page, 0, 12);
            System.arraycopy(part, 0, page, 12, part.length);
            notifyPhone(Arrays.copyOfRange(page, 0, Math.min(20, page.length)));
            int counter = 2;
            for (int at = 20; at < page.length; at += 18, counter++) {
                byte[] chunk = Arrays.copyOfRange(page, at - 2, Math.min(page.length, at + 18));
                chunk[0] = (byte) counter;
                chunk[1] = (byte) (counter >> 8);
                notifyPhone(chunk);
            }
            notifyPhone(new byte[] {(byte) 0xFF, (byte) 0xFF});
        }
    }

    @SuppressWarnings("deprecation")
    private void notifyPhone(byte[] value) {
        BluetoothGattDescriptor config = notifyCharacteristic.getDescriptor(CLIENT_CONFIG);
        if (gatt == null || !Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        notifyCharacteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    private static void writeDate(ByteArrayOutputStream out, Calendar time) {
        out.write(time.get(Calendar.SECOND));
        out.write(time.get(Calendar.MINUTE));
        out.write(time.get(Calendar.HOUR_OF_DAY));
        out.write(time.get(Calendar.DAY_OF_MONTH));
        out.write(time.get(Calendar.MONTH) + 1);
        out.write(time.get(Calendar.YEAR) - 2000);
    }

    private static void writeInt(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)));
        }
    }

    private static void writeTime(ByteArrayOutputStream out, int seconds, boolean hoursFirst) {
        int[] parts = hoursFirst ? new int[] {seconds / 3600, seconds / 60 % 60, seconds % 60}
                : new int[] {seconds % 60, seconds / 60 % 60, seconds / 3600};
        for (int part : parts) {
            out.write(part);
        }
    }

    /** Sums over samples [from, to): time, distance, top speed, heart rate and the last position. */
    private static class Totals {
        int seconds, distance, maxSpeed, hrSum, hrCount, maxHr;
        final int[] zones = new int[3];
        Sample last;

        Totals(List<Sample> samples, int from, int to, int lower, int upper) {
            for (Sample s : samples.subList(from, to)) {
                seconds += s.count() * SAMPLE_SECONDS;
                distance += s.stepDm;
                maxSpeed = Math.max(maxSpeed, s.speedX100);
                if (s.hr > 0) {
                    hrSum += s.hr;
                    hrCount++;
                    maxHr = Math.max(maxHr, s.hr);
                    zones[s.hr < lower ? 0 : s.hr > upper ? 2 : 1] += SAMPLE_SECONDS;
                }
                if (s.hasFix()) {
                    last = s;
                }
            }
        }

        int averageHr() { return hrCount == 0 ? 0 : hrSum / hrCount; }

        /** Average speed in km/h times scale, rounded (distance is in decimetres). */
        long speed(int scale) { return seconds == 0 ? 0 : Math.round(distance * 0.36 * scale / seconds); }
    }

    /** The workout file: summary, laps and records, in the layout of this watch's firmware. */
    byte[] encode(Workout w, int index) {
        boolean newer = version >= 15;
        int lower = settings[18] & 0xff, upper = settings[19] & 0xff;
        Totals all = new Totals(w.samples, 0, w.samples.size(), lower, upper);
        int calories = 0;
        for (Lap lap : w.laps) {
            calories += lap.calories;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, index, 3);
        out.write(index);
        writeDate(out, w.start);
        writeTime(out, all.seconds, false);
        writeInt(out, all.distance, 4);
        writeInt(out, all.speed(10), 2);
        writeInt(out, all.maxSpeed / 10, 2);
        out.write(all.averageHr());
        out.write(all.maxHr);
        out.write(0);
        writeInt(out, calories * 100L, 4);
        for (int zone : all.zones) {
            writeTime(out, zone, false);
        }
        writeInt(out, 0, 2);
        out.write(w.laps.size());
        out.write(w.sport);
        out.write(index);
        if (newer) {
            writeInt(out, 0, 2);
        }
        int from = 0, split = 0, cumulativeCalories = 0;
        for (int l = 0; l < w.laps.size(); l++) {
            Lap lap = w.laps.get(l);
            Totals part = new Totals(w.samples, from, lap.end, lower, upper);
            split += part.seconds;
            writeTime(out, split, true);
            if (!newer) {
                out.write(((l + 1) / 10) * 16 + (l + 1) % 10);
            }
            writeInt(out, part.distance, 4);
            writeInt(out, newer ? part.speed(100) / 10 : part.speed(100), 2);
            if (!newer) {
                writeInt(out, part.maxSpeed, 2);
            }
            out.write(part.averageHr());
            cumulativeCalories += lap.calories;
            if (newer) {
                writeInt(out, cumulativeCalories, 2);
                writeInt(out, part.last == null ? 0 : Math.round(part.last.lat * 1e7), 4);
                writeInt(out, part.last == null ? 0 : Math.round(part.last.lon * 1e7), 4);
            } else {
                writeInt(out, 0, 2);
                writeInt(out, lap.calories, 4);
                writeInt(out, 0, 2);
            }
            from = lap.end;
        }
        encodeRecords(out, w, newer);
        out.write(0x82);
        return out.toByteArray();
    }

    /** The newer layout's heart rate, speed and distance step, closing every positioned record. */
    private static void writeReading(ByteArrayOutputStream out, Sample s) {
        out.write(s.hr);
        writeInt(out, s.speedX100, 2);
        writeInt(out, s.stepDm, 2);
    }

    private static void encodeRecords(ByteArrayOutputStream out, Workout w, boolean newer) {
        long lat = 0, lon = 0;
        boolean anchored = false;
        int hr = -1, seconds = 0;
        for (Sample s : w.samples) {
            if (s.pause > 0) {
                out.write(0x81);
                writeInt(out, s.pause, 2);
                anchored = false;
            } else if (!s.hasFix()) {
                out.write(0x83);
                out.write(s.hr);
                anchored = false;
            } else {
                long newLat = Math.round(s.lat * 1e7), newLon = Math.round(s.lon * 1e7);
                long dLat = newLat - lat, dLon = newLon - lon;
                // A delta's first byte must not read as a record code (0x80..0x84).
                boolean delta = anchored && dLat >= -123 && dLat <= 127 && dLon >= -128 && dLon <= 127;
                if (delta) {
                    out.write((int) dLat);
                    out.write((int) dLon);
                    if (newer) {
                        writeReading(out, s);
                    } else if (s.hr != hr) {
                        out.write(0x40);
                        out.write(s.hr);
                    } else {
                        out.write(0x00);
                    }
                } else if (newer && seconds == 0) {
                    out.write(0x80);
                    Calendar time = w.start;
                    for (int field : new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
                            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND}) {
                        out.write(time.get(field) - (field == Calendar.YEAR ? 2000 : field == Calendar.MONTH ? -1 : 0));
                    }
                    writeInt(out, newLat, 4);
                    writeInt(out, newLon, 4);
                    writeReading(out, s);
                } else {
                    out.write(newer ? 0x84 : 0x80);
                    writeInt(out, newLat, 4);
                    writeInt(out, newLon, 4);
                    if (newer) {
                        writeReading(out, s);
                    } else {
                        writeInt(out, 0, 2);
                        out.write(s.hr);
                    }
                }
                lat = newLat;
                lon = newLon;
                anchored = true;
            }
            hr = s.hr;
            seconds += s.count() * SAMPLE_SECONDS;
        }
    }
}
