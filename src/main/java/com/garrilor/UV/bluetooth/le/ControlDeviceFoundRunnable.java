/*
 * Runs on the UI thread for each scan result of the control activity, logs the device name and
 * passes the device to the list adapter's connect step only when its name equals the target name.
 */
package com.garrilor.UV.bluetooth.le;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

class ControlDeviceFoundRunnable implements Runnable {
	final ControlLeScanCallback callback;
    private final BluetoothDevice device;

    ControlDeviceFoundRunnable(ControlLeScanCallback callback, BluetoothDevice device) {
        this.callback = callback;
        this.device = device;
    }

    @Override
    public void run() {
    	
    	Log.d("www", String.valueOf(device.getName()));
    	
        // Putting the literal first means a device with no name (null) is skipped instead of
        // throwing.
        if ("LaBest-BLEE".equals(device.getName())) {
        	callback.activity.deviceListAdapter.connectToTargetDevice(device);
        	}
    }
}
