/*
 * On a click, sets the control activity's displayMode back to 0x00 only when it is currently 0x0c;
 * every other mode is left unchanged.
 */
package com.garrilor.UV.bluetooth.le;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	final DeviceControlActivity activity;

	ResetClickListener(DeviceControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if(activity.displayMode == 0x0c) activity.displayMode = 0x00;
	}
}
