/*
 * Records the first scan result with the target name in DeviceScanActivity. It sets deviceFound,
 * stops the scan and stores the address that ScanStopRunnable later passes to the control screen.
 */
package com.garrilor.UV.bluetooth.le;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// Adapter for holding devices found through scanning.
class ScanDeviceAdapter extends BaseAdapter {
	private ArrayList<BluetoothDevice> devices;
	final DeviceScanActivity activity;

	public ScanDeviceAdapter(DeviceScanActivity activity) {
		super();
		this.activity = activity;
		devices = new ArrayList<>();
	}
	
	public void clearDevices() {
		devices.clear();
	}

	public void addDevice(BluetoothDevice device) {

		Log.d("garrilor", "bbb");
		// The name must not be null; ScanFoundRunnable checks it first. Once deviceFound is true,
		// later matches skip this block and the first address is kept.
		if(device.getName().equals("LaBest-BLEE") && !activity.deviceFound){
			activity.deviceFound = true;
			if (activity.scanning) {
			activity.bluetoothAdapter.stopLeScan(activity.scanCallback);
				activity.scanning = false;
			}
			// setScanning(false) does not cancel the pending ScanStopRunnable. A match found 500
			// ms into the scan therefore still opens the control screen only when the 2000 ms
			// timer fires.
			activity.setScanning(false);
			activity.deviceAddress = device.getAddress();

		}

		if (!devices.contains(device)){
		}
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int i) {
		return devices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		return view;
	}
}
