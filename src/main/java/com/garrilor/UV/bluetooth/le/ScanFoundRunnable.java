/*
 * Runs on the UI thread and forwards a scan result to the scan activity's adapter only when the
 * name matches and the RSSI is above -100. For example, -99 is forwarded and -100 is dropped.
 */
package com.garrilor.UV.bluetooth.le;

import android.bluetooth.BluetoothDevice;

class ScanFoundRunnable implements Runnable {
	final ScanLeScanCallback callback;
    private final BluetoothDevice device;
    private final int rssi;

    ScanFoundRunnable(ScanLeScanCallback callback, BluetoothDevice device, int rssi) {
        this.callback = callback;
        this.device = device;
        this.rssi = rssi;
    }

    @Override
    public void run() {
        if ("LaBest-BLEE".equals(device.getName()) && rssi > -100) {
        	callback.activity.deviceAdapter.addDevice(device);
        }
    }
}
