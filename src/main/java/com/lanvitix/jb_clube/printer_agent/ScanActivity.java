/*
 * Lets the user pick a Bluetooth printer. Discovery starts whenever the screen becomes visible,
 * found devices fill a list, and tapping one saves it as the printer and prints a test page. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and it drives the
 * screen from discovery events. It clears the list and shows the spinner on start, appends unseen
 * devices, and on finish hides the spinner and shows the empty-result text. startDiscovery checks
 * permission first, then continueDoDiscovery either starts the scan or turns Bluetooth on and
 * tries again five seconds later.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends Activity {

    /**
     * Immutable name and address pair for one list row; the address is the identity used to drop
     * duplicates.
     */
    private static class Device {
        private final String mAddress;
        private final String mName;

        Device(String mName, String mAddress) {
            this.mName = mName;
            this.mAddress = mAddress;
        }

        public String getName() {
            return this.mName;
        }

        String getAddress() {
            return this.mAddress;
        }
    }

    /**
     * Owns the list behind the ListView, and subclasses build views and counts from
     * getContainer(). Callers must call notifyDataSetChanged after add or clear, or the list will
     * not redraw.
     */
    private static abstract class DeviceAdapter extends BaseAdapter {
        private final ArrayList<Device> mDevices = new ArrayList<>();

        List<Device> getContainer() {
            return mDevices;
        }

        public void add(Device device) {
            this.mDevices.add(device);
        }

        void clear() {
            this.mDevices.clear();
        }

        /**
         * Linear scan comparing addresses with equals; an empty list returns false.
         */
        public boolean has(String addr) {
            for (Device device : mDevices) {
                if (device.mAddress.equals(addr)) {
                    return true;
                }
            }
            return false;
        }
    }

    BluetoothAdapter mBluetoothAdapter;

    TextView tvZeroFound;

    /**
     * Rows are inflated from R.layout.device only when the ListView offers no convertView to
     * reuse, and the item id is just the position.
     */
    private final DeviceAdapter mAdapter = new DeviceAdapter() {
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ScanActivity.this).inflate(R.layout.device, null);
            }
            Device device = this.getContainer().get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(device.getName());
            ((TextView) convertView.findViewById(R.id.address)).setText(device.getAddress());
            return convertView;
        }

        public Object getItem(int position) {
            return this.getContainer().get(position);
        }

        public int getCount() {
            return this.getContainer().size();
        }

        public long getItemId(int position) {
            return position;
        }
    };

    private final Handler mHandler = new Handler();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A new scan wipes earlier results, so the list only holds devices found in the
            // current discovery run.
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                tvZeroFound.setVisibility(View.GONE);
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                try {
                    // The no-devices text is shown only when nothing was found, and clicking it
                    // starts another scan (see onCreate).
                    findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    if (mAdapter.getCount() == 0) {
                        tvZeroFound.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A device reported more than once keeps a single row, and one without a name is
                // listed under the scan_unknown_device label so the row still has text.
                if (device != null && !mAdapter.has(device.getAddress())) {
                    Device dev;
                    if (device.getName() == null) {
                        dev = new Device(getString(R.string.scan_unknown_device), device.getAddress());
                    } else {
                        dev = new Device(device.getName(), device.getAddress());
                    }
                    mAdapter.add(dev);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.devices);

        tvZeroFound = findViewById(R.id.textView1);
        tvZeroFound.setOnClickListener(
                view -> this.startDiscovery()
        );

        ListView listView = this.findViewById(R.id.devices);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(
                (parent, v, position, id) -> {
                    Device device = (Device) mAdapter.getItem(position);

                    SharedPreferences prefs = getSharedPreferences("printer", 0);

                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("connectionString", "bth://" + device.getAddress());
                    edit.putString("type", device.getName());
                    edit.apply();

                    PrinterAgent.printTest(ScanActivity.this);
                    Globals.showMessage(ScanActivity.this, getString(R.string.impressora_instalada), () -> {
                        setResult(1);
                        finish();
                    });
                }
        );

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // All three discovery actions go to the one receiver; registering in onCreate keeps it
        // listening until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(this.mReceiver, filter);
    }

    protected void onDestroy() {
        this.unregisterReceiver(this.mReceiver);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void onStart() {
        super.onStart();
        // Each return to the foreground rescans, which also clears the list through
        // ACTION_DISCOVERY_STARTED.
        this.startDiscovery();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the rescan entry matched in onOptionsItemSelected.
        menu.add(0, 1, 0, R.string.scan_menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            this.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    private void startDiscovery() {
        // Fine location, and on SDK 31 and up Bluetooth scan too, are tested, and if granted the
        // scan starts at once. Otherwise SDK 31 and up asks for Bluetooth scan and connect plus fine
        // location, and SDK 23 to 30 asks for coarse and fine location. Below 23 nothing is
        // requested and no scan starts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (android.os.Build.VERSION.SDK_INT < 31 || ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) {
            this.continueDoDiscovery();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Proceeds only if at least two results came back and the first is granted: BLUETOOTH_SCAN
        // on SDK 31 and up, coarse location on 23 to 30. Anything else, including an empty result,
        // shows a toast and closes the screen.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.continueDoDiscovery();
        } else {
            Toast.makeText(this, R.string.n_o_poss_vel_usar_a_impressora_sem_essa_permiss_o, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void continueDoDiscovery() {
        // This local BluetoothAdapter shadows the mAdapter list field, so here mAdapter means the
        // radio, not the device list.
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        //check if the device has bluetooth
        if (mAdapter == null) {
            AlertDialog aDialog = new AlertDialog.Builder(this).create();
            aDialog.setTitle("Aviso");
            aDialog.setMessage("Bluetooth não disponível neste aparelho");
            aDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialogInterface, i) -> finish());
            aDialog.show();
        } else {
            //turn on the bluetooth if is not enabled, and do not continue
            if (!mAdapter.isEnabled()) {
                // After asking the radio to turn on, startDiscovery runs again 5000 ms later and
                // repeats the permission check. If Bluetooth is still off, it asks again and waits
                // another 5 seconds, until the screen is destroyed.
                mAdapter.enable();
                mHandler.postDelayed(
                        this::startDiscovery, 5000
                );
            } else {
                //start searching for the bluetooth devices
                mAdapter.startDiscovery();
            }
        }
    }
}
