/*
 * Stand-in for the UV meter "LaBest-BLEE", a device that is not rebuilt here (see README).
 * It plays the meter through Robolectric's Bluetooth shadows: it answers a running LE scan,
 * offers service F220 with characteristic F221 (notify) and its 2902 descriptor when the app
 * connects, reports the connection, and notifies readings once the app has enabled them.
 */
package com.garrilor.UV.bluetooth.le;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

public class UvMeter {
	public final String address;
	private final int rssi;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;

	public UvMeter(String address, int rssi) {
		this.address = address;
		this.rssi = rssi;
		adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName("LaBest-BLEE");
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Answers each LE scan that is running. */
	public void answerScan() {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(device, rssi, new byte[0]);
		}
	}

	private void accept(BluetoothGatt gatt) {
		this.gatt = gatt;
		BluetoothGattService service = new BluetoothGattService(
				UUID.fromString("0000f220-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic = new BluetoothGattCharacteristic(UUID.fromString("0000f221-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(characteristic);
		// connectGatt has not returned yet: the connection is reported once it has.
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
	}

	/** Notifies the reading [mode, index]; false while the app has not enabled notifications. */
	public boolean send(int mode, int index) {
		if (gatt == null || !Arrays.equals(shadowOf(gatt).getLatestWrittenBytes(),
				BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			return false;
		}
		characteristic.setValue(new byte[] {(byte) mode, (byte) index});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
		return true;
	}
}
