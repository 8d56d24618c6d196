package com.brarero.foh_100.mvp.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.sdk.bluetooth.BluetoothDeviceDTO;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.ConnectBluetoothReadMsg;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.util.ToastUtil;

/**
 * Lists the paired devices and the devices found by discovery. A tap connects through the SDK
 * service; on success the screen closes and the caller sees ConnectSuccessSendMsg itself.
 */
public class ConnectBluetoothActivity extends AppCompatActivity {
    private MainBluetoothAdapter adapter = new MainBluetoothAdapter();
    private ProgressDialog progressDialog;
    private boolean discovering;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof ConnectSuccessSendMsg) {
                progressDialog.dismiss();
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_connect_success));
                finish();
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                progressDialog.dismiss();
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_connect_fail));
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            if (device != null) {
                adapter.addBluetoothDevice(new BluetoothDeviceDTO(device, rssi));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bluetooth);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tip_connecting));

        RecyclerView recyclerView = findViewById(R.id.bluetooth_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(Object object) {
                BluetoothEngine.getBluetoothEngine().cancelDiscovery();
                progressDialog.show();
                ServiceEngine.getServiceEngine().sendDataToService(new ConnectBluetoothReadMsg((BluetoothDeviceDTO) object));
            }
        });
        ServiceEngine.getServiceEngine().addHandler(handler);

        BluetoothEngine engine = BluetoothEngine.getBluetoothEngine();
        if (!engine.isOpen()) {
            engine.openBluetooth(this);
            return;
        }
        showDevices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BluetoothEngine.OPEN_BLUETOOTH && resultCode == RESULT_OK) {
            showDevices();
        }
    }

    /**
     * Paired devices first, then the ones discovery finds. Headers and paired devices carry rssi 0,
     * so the adapter's rssi sort keeps them above the found ones.
     */
    private void showDevices() {
        BluetoothDeviceDTO paired = new BluetoothDeviceDTO();
        paired.itemTitle = getString(R.string.bluetooth_paired);
        adapter.addBluetoothDevice(paired);
        for (BluetoothDevice device : BluetoothEngine.getBluetoothEngine().getBondedDevices()) {
            adapter.addBluetoothDevice(new BluetoothDeviceDTO(device));
        }
        BluetoothDeviceDTO found = new BluetoothDeviceDTO();
        found.itemTitle = getString(R.string.bluetooth_found);
        adapter.addBluetoothDevice(found);
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        discovering = true;
        BluetoothEngine.getBluetoothEngine().startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceEngine.getServiceEngine().removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
        if (discovering) {
            BluetoothEngine.getBluetoothEngine().cancelDiscovery();
            unregisterReceiver(receiver);
        }
    }
}
