/*
 * Binder handed to clients in the same process; getService returns the BluetoothLeService given at
 * construction, without any IPC.
 */
package com.garrilor.UV.bluetooth.le;

import android.os.Binder;

public class LocalBinder extends Binder {
	final BluetoothLeService service;

	public LocalBinder(BluetoothLeService service) {
		this.service = service;
	}

	BluetoothLeService getService(){
		return service;
	}
}
