/*
 * Fires 2000 ms after a scan starts: it clears the scanning flag, stops the scan and opens the
 * control screen with the recorded address, which is empty if nothing matched.
 */
package com.garrilor.UV.bluetooth.le;

class ScanStopRunnable implements Runnable {
	final DeviceScanActivity activity;

	ScanStopRunnable(DeviceScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scanning = false;
		activity.bluetoothAdapter.stopLeScan(activity.scanCallback);
		activity.openDeviceControl(activity.deviceAddress);
	}
}
