/*
 * Swaps the connect button's image while it is held down and, on release, closes the control
 * activity's connection, clears its stored device address and reports status code 103.
 */
package com.garrilor.UV.bluetooth.le;

import android.view.MotionEvent;
import android.view.View;

class ConnectTouchListener implements View.OnTouchListener {
	final DeviceControlActivity activity;

	ConnectTouchListener(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

			activity.connectButton.setImageResource(com.garrilor.UV.bluetooth.le.R.drawable.imgbtn_conn_unclick);

		}
		else if(motionEvent.getAction() == MotionEvent.ACTION_UP){

			activity.connectButton.setImageResource(com.garrilor.UV.bluetooth.le.R.drawable.imgbtn_conn_click);

			activity.closeConnection();
			// With an empty address, ScanTimeoutRunnable's length-below-3 check treats the device
			// as not found and reports status 102.
			activity.deviceAddress = "";
			activity.sendStatus(103);

		}

		// Returning false leaves the event unconsumed, so other listeners on the button still
		// receive it.
		return false;
	}
}
