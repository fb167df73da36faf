/*
 * Holds the UUID strings of the BLE services and characteristics used for writing to and reading
 * from the device, plus the standard client characteristic configuration descriptor (0x2902).
 */
package com.gardenia.smartgps.bluetooth;

public class SampleGattAttributes {

    //***************GPS watch BLE services and characteristics********
    public static String GPSWatch_BLE_WRITE_SERVICE = "0000fa30-0000-1000-8000-00805f9b34fb";
    public static String GPSWatch_BLE_READ_SERVICE = "0000fa10-0000-1000-8000-00805f9b34fb";
    public static String GPSWatch_BLE_WRITE_CHARACTERISTIC = "0000fa32-0000-1000-8000-00805f9b34fb";
    public static String GPSWatch_BLE_READ_CHARACTERISTIC = "0000fa11-0000-1000-8000-00805f9b34fb";
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

}
