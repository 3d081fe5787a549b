/*
 * Connects DeviceControlActivity to BluetoothLeService. When the bind completes, it stores the
 * service taken from the LocalBinder, initializes it and connects to activity.deviceAddress. When
 * the service is lost, it clears the reference.
 */
package com.garrilor.UV.bluetooth.le;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

// Code to manage Service lifecycle.
class DeviceServiceConnection implements ServiceConnection {
	final DeviceControlActivity activity;

	DeviceServiceConnection(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		// The cast requires the service's binder to be a LocalBinder, which is the case only for a
		// service in the same process.
		activity.bluetoothLeService = ((LocalBinder) service).getService();
		// deviceAddress has to be set before binding, because it is read at the end of this
		// method.
		if (!activity.bluetoothLeService.initialize()) {
			Log.e(DeviceControlActivity.TAG, "Unable to initialize Bluetooth");
			activity.finish();
		}
		// Automatically connects to the device upon successful start-up initialization.
		activity.bluetoothLeService.connect(activity.deviceAddress);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {

		// After this, the activity's code has to treat bluetoothLeService as possibly null.
		activity.bluetoothLeService = null;
	}
}
