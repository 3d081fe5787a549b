/*
 * Shows a looping animation while scanning for the target BLE device, then opens
 * DeviceControlActivity with the address it found. onResume turns Bluetooth on if needed, creates
 * a fresh ScanDeviceAdapter and starts a scan. ScanLeScanCallback posts each result to the UI
 * thread, where the adapter records the first matching address in deviceFound and deviceAddress.
 * 2000 ms after the scan starts, ScanStopRunnable stops it and calls openDeviceControl. The result
 * code that the control screen returns decides whether this activity finishes or the whole process
 * is killed.
 */
package com.garrilor.UV.bluetooth.le;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gif.decoder.GifAnimationDrawable;
import com.gif.decoder.GifLoopListener;
import com.gif.decoder.GifPlayer;

/**
 * Activity that scans for the Bluetooth LE device while showing an animation,
 * then opens the device control screen.
 */
public class DeviceScanActivity extends Activity implements GifLoopListener
{
	ScanDeviceAdapter deviceAdapter;
	BluetoothAdapter bluetoothAdapter;
	/**
	 * Shared with ScanDeviceAdapter and ScanStopRunnable, which also clear it when they stop the
	 * scan.
	 */
	boolean scanning;
	private Handler handler;
	private	LinearLayout  rootLayout  = null;
	/**
	 * Set to true by ScanDeviceAdapter on the first match; nothing in this class sets it back to
	 * false.
	 */
	boolean deviceFound = false;
	/**
	 * Stays empty until a match. openDeviceControl only rejects null, so an empty address still
	 * opens the control screen.
	 */
	String deviceAddress = "";

	private	GifPlayer gifPlayer = null;
	private	GifAnimationDrawable gifDrawable = null;
	private	LinearLayout  spareLayout = null;
	private	int layoutState = 1;
	private	ImageView	gifView = null;

	/**
	 * The same callback instance has to be passed to startLeScan and to stopLeScan for the stop to
	 * end this scan.
	 */
	BluetoothAdapter.LeScanCallback scanCallback = new ScanLeScanCallback(this);


    private void releaseGifPlayer()
    {
        if (gifPlayer != null)	gifPlayer.release();
        gifPlayer = null;
    }

    /**
     * Enabling schedules a ScanStopRunnable 2000 ms ahead and then starts the scan. Each call with
     * true posts its own runnable, so two calls lead to two openDeviceControl calls. Disabling
     * only stops the radio scan and does not remove a runnable that is already pending.
     */
    void setScanning(boolean enabled) {
        if (enabled) {
            handler.postDelayed(new ScanStopRunnable(this), 2000);

            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    private void releaseGifDrawable()
    {
        if (gifDrawable != null) gifDrawable.recycle();
        gifDrawable = null;
    }

    /**
     * Releases any earlier player and drawable, builds an animated drawable from the uv_index
     * resource and registers this activity as its loop listener with the value 4. It then fills
     * the root layout with a full-size image view that shows the drawable.
     */
    private void showGifView() {
        releaseGifPlayer();
        releaseGifDrawable();

        gifDrawable = new GifAnimationDrawable();
        gifDrawable.setResource(getResources(), R.drawable.uv_index);
        gifDrawable.start();
        gifDrawable.setLoopListener(this,4);


        gifView= new ImageView(DeviceScanActivity.this);
        {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            gifView.setLayoutParams(lp);
        }
        gifView.setBackgroundDrawable(gifDrawable);
        // Clears whatever the root layout held, so only the animation remains.
        rootLayout.removeAllViews();
        rootLayout.addView(gifView);

        layoutState = 4;
    }

    @Override
    public void onLoopPlayed(int loopNumber) {
        // Called each time the loop played.
    }

    /**
     * Request code 2 is the value that onActivityResult matches for this screen.
     */
    public void openDeviceControl(String deviceAddress) {
        if (deviceAddress != null) {
            final Intent intent = new Intent(this, DeviceControlActivity.class);
            intent.putExtra("DEVICE_ADDRESS", deviceAddress);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onLoopsFinished(int loopNumber) {
        // Called after last loop.
    }

    /**
     * When request 2 returns RESULT_OK, the activity finishes and then kills its own process. When
     * it returns result code 3, a fresh adapter is created and a scan is started, and the process
     * is killed straight after. When request 1 is cancelled, the activity only finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Log.d("garrilor", "finish1");
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (requestCode == 2 && resultCode == 3) {
            Log.d("garrilor", "MM_NO");
            deviceAdapter = new ScanDeviceAdapter(this);
            setScanning(true);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to contain the gifImageView1 container, which is used below as the root
        // for the animation.
        setContentView(R.layout.listitem_device);
        handler = new Handler();

        // Use this check to determine whether BLE is supported on the device.
    	if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

    	// Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is null on hardware without Bluetooth, and the check below handles that
        // case.
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        else{
        	rootLayout = findViewById(R.id.gifImageView1);
            // 0xFFFFFF00 is an opaque yellow ARGB color shown behind the animation.
            rootLayout.setBackgroundColor(0xFFFFFF00);

            showGifView();
        }

        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseGifPlayer();
        releaseGifDrawable();
        Log.d("rrrrr", "1onDestroy");
    }

    @Override
    protected void onPause() {
        // Relies on onResume having created deviceAdapter, which the Activity lifecycle guarantees
        // before any onPause.
        super.onPause();
        if (gifPlayer != null) gifPlayer.pause();
        if (gifDrawable != null) gifDrawable.pause();
        setScanning(false);
        deviceAdapter.clearDevices();
        Log.d("rrrrr", "1onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // enable() only begins turning the radio on, so the scan started below can begin before
        // Bluetooth is ready.
        if (!bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        }
        // A new adapter on each resume drops every device that was seen before.
        deviceAdapter = new ScanDeviceAdapter(this);
        setScanning(true);
        Log.d("rrrrr", "1onResume");
    }
}
