/*
 * Stops the control activity's scan and reports status 102 when deviceAddress is shorter than 3
 * characters. For example, the empty address left by the connect button triggers the report, while
 * a 17-character address skips it.
 */
package com.garrilor.UV.bluetooth.le;

class ScanTimeoutRunnable implements Runnable {
	final DeviceControlActivity activity;

	ScanTimeoutRunnable(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scanning = false;
		activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
		if(activity.deviceAddress.length() < 3){

			activity.sendStatus(102);
		}
	}
}
