/*
 * Receives LE scan results on the Bluetooth callback thread and posts each device, together with
 * its RSSI, to the scan activity's UI thread as a ScanFoundRunnable.
 */
package com.garrilor.UV.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ScanLeScanCallback implements BluetoothAdapter.LeScanCallback {
	final DeviceScanActivity activity;

	ScanLeScanCallback(DeviceScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
		activity.runOnUiThread(new ScanFoundRunnable(this, device, rssi));
	}
}
