/*
 * Lets the control activity connect to only the first matching device: it sets the activity's
 * found flag, stops any running scan, records the device address and then calls connectDevice.
 */
package com.garrilor.UV.bluetooth.le;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// Adapter for holding devices found through scanning.
class DeviceListAdapter extends BaseAdapter {
	private ArrayList<BluetoothDevice> devices;
	final DeviceControlActivity activity;

	public DeviceListAdapter(DeviceControlActivity activity) {
		super();
		this.activity = activity;
		devices = new ArrayList<>();
	}

	public void connectToTargetDevice(BluetoothDevice device) {
		Log.d("garrilor", "cccc");
		// Callers must pass a device with a non-null name; ControlDeviceFoundRunnable calls this
		// only after matching the name.
		if (!device.getName().equals("LaBest-BLEE")) {
			return;
		}else{
			// deviceFound works as a one-shot latch: later matching results return here until
			// GattUpdateReceiver resets it to false on a disconnect.
			if(activity.deviceFound)
				return;
			else
				activity.deviceFound = true;
		}

		// Status 101 is reported only when a scan was actually running at the moment of the match.
		if(activity.scanning){
			activity.sendStatus(101);
			activity.scanning = false;
			activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
		}

		activity.scanLeDevice(false);
		activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
		activity.deviceAddress = device.getAddress();
		activity.connectDevice();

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
		// The position doubles as the item id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Returns the recycled view unchanged, which may be null.
		return view;
	}
}
