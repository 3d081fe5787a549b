/*
 * Turns broadcasts from BluetoothLeService into updates on the control activity. A connect updates
 * the state text. A disconnect also resets deviceFound, reports status 102 and unbinds the
 * service. The UV data action passes its byte array to displayData, while the discovery and
 * data-available actions are accepted and ignored.
 */
package com.garrilor.UV.bluetooth.le;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class GattUpdateReceiver extends BroadcastReceiver {
	final DeviceControlActivity activity;

	GattUpdateReceiver(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Any Exception thrown by a handler below is caught and logged.
		try {
			// The action strings must match exactly the ones LeGattCallback broadcasts through the
			// service.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				activity.updateConnectionState(R.string.connected);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				activity.updateConnectionState(R.string.disconnected);
				// Resetting the latch lets DeviceListAdapter accept the next matching scan result.
				activity.deviceFound = false;
				Log.d("nuservice", "nuservice");
				activity.sendStatus(102);
				// unbindService throws IllegalArgumentException when the service is not bound, so
				// a second disconnect broadcast ends up in the catch below.
				activity.unbindService(activity.serviceConnection);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
			} else if ("com.example.bluetooth.le.EXTRA_UV_DATA".equals(action)) {
				// The extra is read under the same string as the action. If the extra is missing,
				// null is passed to displayData.
				final byte[] data = intent.getByteArrayExtra(
						"com.example.bluetooth.le.EXTRA_UV_DATA");
				activity.displayData(data);
			}
		}
		catch (Exception e){
			Log.e(DeviceControlActivity.TAG, "Handling " + action + " failed", e);
		}
	}
}
