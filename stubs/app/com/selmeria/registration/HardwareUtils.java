// Stand-in for the maker's licence library: device identifiers read from the platform ("" when unavailable).
package com.selmeria.registration;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

public final class HardwareUtils {

    private HardwareUtils() {
    }

    public static String getImeiNo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : orEmpty(tm.getDeviceId());
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    public static String getSDCARDiD() {
        try (BufferedReader in = new BufferedReader(new FileReader("/sys/block/mmcblk1/device/serial"))) {
            return orEmpty(in.readLine()).trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBluetoothMacAddress() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? "" : orEmpty(adapter.getAddress());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getWifimacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? "" : orEmpty(info.getMacAddress());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
