/*
 * A Runnable whose run does nothing; it only holds the control activity it was built with.
 */
package com.garrilor.UV.bluetooth.le;

class EmptyRunnable implements Runnable {
	final DeviceControlActivity activity;
	
	EmptyRunnable(DeviceControlActivity activity) {
		this.activity = activity;
	}

	public void run() { }
}
