/*
 * Holds one GATT connection to the UV meter for the activities that bind to this service, and
 * turns link events and readings into app-wide broadcasts. A client binds, calls initialize to
 * fetch the adapter, then connect with an address; once the meter's services are discovered,
 * enableNotifications subscribes to F221 so the meter can send readings. broadcastUpdate wraps
 * events and byte payloads in intents for receivers. Unbinding closes and drops the connection,
 * which lives in a static field.
 */
package com.garrilor.UV.bluetooth.le;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Manages the connection to the GATT server on the UV meter and broadcasts what happens there.
 */
public class BluetoothLeService extends Service {
	static final String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Static, so every instance of the service and any class in the package reach the same
	 * connection; close sets it back to null.
	 */
	static BluetoothGatt bluetoothGatt;
	int connectionState = BluetoothProfile.STATE_DISCONNECTED;
	private BluetoothAdapter bluetoothAdapter;
	private final IBinder binder = new LocalBinder(this);

	void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		// Sends the characteristic's value as it stands at the time of the call, so it must run
		// before the value changes again.
		broadcastUpdate(action, characteristic.getValue());
	}

	void broadcastUpdate(final String action, final byte[] data) {
		final Intent intent = new Intent(action);
		// Receivers read the bytes back under this same key; the one-argument overload sends the
		// action with no extra at all.
		intent.putExtra("com.example.bluetooth.le.EXTRA_UV_DATA", data);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Android calls this once every client has unbound: the GATT object is closed and dropped,
		// so a later bind must call connect again.
		close();
		return super.onUnbind(intent);
	}

	boolean initialize() {
		final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing manager and a missing adapter both end in false, so callers need to test only
		// the return value.
		bluetoothAdapter = manager == null ? null : manager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	boolean connect(final String address) {
		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// autoConnect false asks for a direct connection now; the call returns at once, so true
		// only means the attempt started, and its outcome arrives at the LeGattCallback built with
		// this service.
		bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, new LeGattCallback(this));
		connectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	void disconnect() {
		// Drops the link but keeps the GATT object, so close can still release it later.
		if (bluetoothGatt != null) bluetoothGatt.disconnect();
	}

	private void close() {
		if (bluetoothGatt == null) return;
		// Nulling after close makes a second close, or one after onUnbind, do nothing.
		bluetoothGatt.close();
		bluetoothGatt = null;
	}

	/**
	 * Turns the meter's F221 notifications on or off, at the gatt and in its 2902 descriptor.
	 */
	void enableNotifications(boolean enabled) {
		// Needs a connected gatt whose services have already been discovered; before discovery
		// getService gives null and the method only logs.
		final BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(GattUuids.uuidF220));
		if (service == null) {
			Log.w(TAG, "No service " + GattUuids.uuidF220);
			return;
		}
		final BluetoothGattCharacteristic characteristic =
				service.getCharacteristic(UUID.fromString(GattUuids.uuidF221));
		// This only lets Android hand notifications to this app; the meter itself starts sending
		// them once the 2902 descriptor is written below.
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		final BluetoothGattDescriptor descriptor =
				characteristic.getDescriptor(UUID.fromString(GattUuids.clientConfigDescriptorUuid));
		descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		// The write is asynchronous: its completion is reported to the gatt callback, not returned
		// here.
		bluetoothGatt.writeDescriptor(descriptor);
	}
}
