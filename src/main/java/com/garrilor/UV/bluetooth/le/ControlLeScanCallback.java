/*
 * Receives LE scan results on the Bluetooth callback thread and posts each one to the control
 * activity's UI thread as a ControlDeviceFoundRunnable, dropping the signal strength and scan
 * record.
 */
package com.garrilor.UV.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ControlLeScanCallback implements BluetoothAdapter.LeScanCallback {
	final DeviceControlActivity activity;

	ControlLeScanCallback(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
		activity.runOnUiThread(new ControlDeviceFoundRunnable(this, device));
	}
}
