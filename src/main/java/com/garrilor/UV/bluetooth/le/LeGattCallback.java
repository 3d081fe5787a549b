/*
 * Relays GATT events from the Bluetooth stack to BluetoothLeService, and its callbacks run on a
 * Bluetooth binder thread rather than the UI thread. A connection change updates connectionState
 * and broadcasts a connected or disconnected action, and a connect also starts service discovery.
 * A successful discovery is broadcast and turns on notifications. Characteristic reads and
 * notifications are broadcast with their data.
 */
package com.garrilor.UV.bluetooth.le;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

// Implements callback methods for GATT events that the app cares about.  For example,
// connection change and services discovered.
class LeGattCallback extends BluetoothGattCallback {
	final BluetoothLeService service;

	LeGattCallback(BluetoothLeService service) {
		this.service = service;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Intermediate states, such as connecting and disconnecting, fall through without any
		// update.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			service.connectionState = BluetoothProfile.STATE_CONNECTED;
			service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
			// The argument of the next log call is the discoverServices() call itself, so removing
			// that logging would also stop service discovery. That call uses the static
			// bluetoothGatt rather than the gatt parameter.
			Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
			// Attempts to discover services after successful connection.
			Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" +
					BluetoothLeService.bluetoothGatt.discoverServices());

		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
			Log.i(BluetoothLeService.TAG, "Disconnected from GATT server.");
			service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			service.broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
			// Notifications can be enabled only here, because the characteristics are known only
			// after discovery succeeds.
			service.enableNotifications(true);
		} else {
			Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
									 BluetoothGattCharacteristic characteristic,
									 int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Read results go out under the data-available action, which GattUpdateReceiver
			// ignores.
			service.broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
										BluetoothGattCharacteristic characteristic) {
		// Notification bytes go out under the EXTRA_UV_DATA action, which GattUpdateReceiver
		// passes to displayData.
		service.broadcastUpdate("com.example.bluetooth.le.EXTRA_UV_DATA", characteristic.getValue());
	}
}
