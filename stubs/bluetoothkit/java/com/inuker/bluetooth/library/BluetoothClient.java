// Stand-in for BluetoothKit (com.inuker.bluetooth:library 1.4, served by no registry), written from the app's callers.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands on to Android's BluetoothAdapter: searches run the request's passes in turn (classic ones
 * by adapter discovery and its ACTION_FOUND broadcasts, LE ones by the LE scanner), BLE links are
 * BluetoothGatt connections, and the state and bond listeners follow the adapter's broadcasts.
 * Every response and listener is called on the main thread.
 */
public class BluetoothClient {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothStateListener> mStateListeners = new CopyOnWriteArrayList<>();
    private final List<BluetoothBondListener> mBondListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Link> mLinks = new ConcurrentHashMap<>();

    private SearchResponse mSearchResponse;
    private LinkedList<SearchRequest.Task> mTasks;
    private SearchRequest.Task mTask;
    private final Runnable mNextTask = this::nextTask;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(false, result.getDevice(), result.getRssi());
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    for (BluetoothStateListener listener : mStateListeners) {
                        listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                for (BluetoothBondListener listener : mBondListeners) {
                    listener.onBondStateChanged(device.getAddress(), bondState);
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                found(true, intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),
                        intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
            }
        }
    };

    public BluetoothClient(Context context) {
        mContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(mReceiver, filter);
    }

    // ---- adapter ----

    public boolean isBluetoothOpened() {
        return mAdapter.isEnabled();
    }

    public boolean openBluetooth() {
        return mAdapter.enable();
    }

    public boolean closeBluetooth() {
        return mAdapter.disable();
    }

    public int getBondState(String mac) {
        return mAdapter.getRemoteDevice(mac).getBondState();
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        mStateListeners.add(listener);
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        mStateListeners.remove(listener);
    }

    public void registerBluetoothBondListener(BluetoothBondListener listener) {
        mBondListeners.add(listener);
    }

    // ---- search ----

    /** A search still running is canceled first. */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        mSearchResponse = response;
        mTasks = new LinkedList<>(request.tasks);
        response.onSearchStarted();
        nextTask();
    }

    public void stopSearch() {
        SearchResponse response = mSearchResponse;
        if (response == null) {
            return;
        }
        endSearch();
        response.onSearchCanceled();
    }

    private void nextTask() {
        stopTask();
        mTask = mTasks.poll();
        if (mTask == null) {
            SearchResponse response = mSearchResponse;
            endSearch();
            response.onSearchStopped();
            return;
        }
        if (mTask.classic) {
            mAdapter.startDiscovery();
        } else {
            BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(mScanCallback);
            }
        }
        mHandler.postDelayed(mNextTask, mTask.duration);
    }

    private void stopTask() {
        if (mTask == null) {
            return;
        }
        if (mTask.classic) {
            mAdapter.cancelDiscovery();
        } else {
            BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
        }
        mTask = null;
    }

    private void endSearch() {
        mHandler.removeCallbacks(mNextTask);
        stopTask();
        mSearchResponse = null;
        mTasks = null;
    }

    private void found(boolean classic, BluetoothDevice device, int rssi) {
        if (mSearchResponse != null && mTask != null && mTask.classic == classic && device != null) {
            mSearchResponse.onDeviceFounded(new SearchResult(device, rssi));
        }
    }

    // ---- BLE (GATT) ----

    /** Connects and discovers the services, retrying each step as the options say. */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        disconnect(mac);
        // No timeout is armed here, so a connect or service discovery that never calls back leaves
        // the response waiting, unlike BluetoothKit, whose connect options also carry connect and
        // service-discovery timeouts.
        Link link = new Link(mac, options, response);
        mLinks.put(mac, link);
        link.open();
    }

    public void disconnect(String mac) {
        Link link = mLinks.remove(mac);
        if (link != null) {
            link.close();
        }
    }

    /** Drops the cached services of the link (the hidden BluetoothGatt.refresh). */
    public void refreshCache(String mac) {
        Link link = mLinks.get(mac);
        if (link != null && link.gatt != null) {
            try {
                link.gatt.getClass().getMethod("refresh").invoke(link.gatt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Answers once the characteristic write is acknowledged. */
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Link link = mLinks.get(mac);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, character);
        if (c == null) {
            answer(response, false);
            return;
        }
        // The link tracks a single pending write, so a second write sent before the first is
        // acknowledged replaces that response; BluetoothKit instead queues each device's requests
        // and runs them one at a time.
        link.writeResponse = response;
        c.setValue(value);
        if (!link.gatt.writeCharacteristic(c)) {
            link.writeResponse = null;
            answer(response, false);
        }
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        Link link = mLinks.get(mac);
        BluetoothGattCharacteristic c = link == null ? null : link.characteristic(service, character);
        boolean ok = c != null && link.gatt.setCharacteristicNotification(c, false);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
        if (ok && d != null) {
            d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            ok = link.gatt.writeDescriptor(d);
        }
        int code = ok ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED;
        mHandler.post(() -> response.onResponse(code));
    }

    private void answer(BleWriteResponse response, boolean ok) {
        if (response != null) {
            mHandler.post(() -> response.onResponse(ok ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED));
        }
    }

    /** One GATT connection with its retries left; a drop after it was up is answered REQUEST_FAILED. */
    private class Link extends BluetoothGattCallback {
        final String mac;
        final BleConnectResponse response;
        int connectRetry, discoverRetry;
        boolean connected;
        BluetoothGatt gatt;
        volatile BleWriteResponse writeResponse;

        Link(String mac, BleConnectOptions options, BleConnectResponse response) {
            this.mac = mac;
            this.response = response;
            connectRetry = options.connectRetry;
            discoverRetry = options.serviceDiscoverRetry;
        }

        void open() {
            gatt = mAdapter.getRemoteDevice(mac).connectGatt(mContext, false, this);
        }

        void close() {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID character) {
            BluetoothGattService s = gatt == null ? null : gatt.getService(service);
            return s == null ? null : s.getCharacteristic(character);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (mLinks.get(mac) != this) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
                if (!connected && connectRetry-- > 0) {
                    mHandler.post(this::open);
                } else {
                    mLinks.remove(mac, this);
                    mHandler.post(() -> response.onResponse(Code.REQUEST_FAILED, null));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                BleGattProfile profile = new BleGattProfile(g.getServices());
                mHandler.post(() -> response.onResponse(Code.REQUEST_SUCCESS, profile));
            } else if (discoverRetry-- > 0) {
                g.discoverServices();
            } else {
                disconnect(mac);
                mHandler.post(() -> response.onResponse(Code.REQUEST_FAILED, null));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            BleWriteResponse r = writeResponse;
            writeResponse = null;
            answer(r, status == BluetoothGatt.GATT_SUCCESS);
        }
    }
}
