/*
 * Lets the user pick a Bluetooth card reader. onCreate lists the bonded devices and starts
 * discovery, and ACTION_FOUND broadcasts then add unbonded devices. arrayList holds names and
 * deviceList holds devices, appended together so one list position indexes both. When discovery
 * finishes, the list is rebound and item taps are enabled; a tap runs a test RFCOMM connection on
 * a worker thread and, on success, saves the device's address and name to preferences and closes
 * the screen.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.utils.PreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class SearchBuleToothActivity extends Activity implements View.OnClickListener {
	private TextView mTextView;
	private BluetoothAdapter mBluetoothAdapter;
	private Button btn_sousuo;
	private ListView lv_sousuo_bluetooth;
	private ArrayList<String> arrayList;
	private ArrayAdapter<String> lvAdapter;
	/**
	 * Shared by the receiver and the item-click listener; it holds whichever device was last found
	 * or last tapped.
	 */
	private BluetoothDevice device;
	/** 列表里每一项对应的设备 */
	private ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 对于ProgressBar,在窗口标题里，你必须在setContentView前调
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_search_buletooth);
		mTextView = (TextView) findViewById(R.id.tv_buletooth);
		lv_sousuo_bluetooth = (ListView) findViewById(R.id.lv_sousuo_bluetooth);
		btn_sousuo = (Button) findViewById(R.id.btn_sousuo);
		btn_sousuo.setOnClickListener(this);
		// Created before the receivers are registered, so an ACTION_FOUND broadcast never meets a
		// null list.
		arrayList = new ArrayList<String>();
		// 注册广播接收信号
		IntentFilter mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, mFilter);
		IntentFilter mFilter2 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// One receiver is registered under two filters, and the single unregisterReceiver in
		// onDestroy removes both. This also happens when onCreate finishes early because there is
		// no adapter.
		registerReceiver(mReceiver, mFilter2);
		// 初始化蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 判断蓝牙是否开启
		if (mBluetoothAdapter.isEnabled() == false) {
			Intent mIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The enable request is asynchronous. Listing bonded devices and starting discovery wait
			// for the answer: onActivityResult (request code 1) starts the screen again once it is on.
			startActivityForResult(mIntent, 1);
			return;
		}
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		if (devices.size() > 0) {
			// 存在已经配对过的蓝牙设备
			for (BluetoothDevice device : devices) {
				// 遍历
				arrayList.add(device.getName());
				deviceList.add(device);
			}
		}
		// The adapter wraps arrayList itself, so names appended later appear once the list is
		// refreshed.
		lvAdapter = new ArrayAdapter<String>(this, R.layout.item_simpleadapter,
				R.id.tv_buletoothname, arrayList);
		lv_sousuo_bluetooth.setAdapter(lvAdapter);
		searchBlueTooth();
	}

	// 搜索蓝牙设备
	public void searchBlueTooth() {
		// Works only because FEATURE_INDETERMINATE_PROGRESS was requested in onCreate.
		setProgressBarIndeterminateVisibility(true);
		this.setTitle("正在扫描....");
		// 寻找蓝牙设备，android会将查找到的设备以广播形式发出去
		if (mBluetoothAdapter.isDiscovering()) {
			// 如果正在查找，先暂停
			mBluetoothAdapter.cancelDiscovery();
		}
		// Cancelling a running scan first means each call starts a fresh discovery.
		mBluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	// 查找到设备和搜索完成action监听器
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				// 查找到设备
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// 未配对的设备加入列表
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					arrayList.add(device.getName());
					deviceList.add(device);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				// 查找设备结束
				lvAdapter = new ArrayAdapter<String>(SearchBuleToothActivity.this,
						R.layout.item_simpleadapter, R.id.tv_buletoothname,
						arrayList);
				// Item taps are wired only after discovery ends, so tapping during a scan does
				// nothing.
				lv_sousuo_bluetooth.setAdapter(lvAdapter);
				lvAdapter.notifyDataSetChanged();
				lv_sousuo_bluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
						// Valid because deviceList and arrayList are appended in step, so the row
						// position indexes the same device.
						device = deviceList.get(position);
						int connectState = device.getBondState();
						// All three bond states lead to the same connect call; any other value
						// does nothing.
						switch (connectState) {
						case BluetoothDevice.BOND_NONE:
							connect(device);
							break;
						case BluetoothDevice.BOND_BONDED:
							connect(device);
							break;
						case BluetoothDevice.BOND_BONDING:
							connect(device);
							break;
						}
					}
				});
				setProgressBarIndeterminateVisibility(false);
				setTitle("搜索蓝牙设备");
			}
		}
	};

	// 开启蓝牙的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// A refusal closes the screen.
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
				// recreate destroys this instance, whose onDestroy unregisters the receiver, and
				// runs onCreate again with Bluetooth now enabled.
				recreate();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	// 连接方法：连上后记为本应用的读卡器并断开，读卡时按地址再连
	private void connect(final BluetoothDevice device) {
		// The standard Serial Port Profile UUID, used for the RFCOMM socket.
		final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		// connect() blocks until the link is made or fails, so it runs off the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
					try {
						socket.connect();
					} finally {
						// Closing in finally releases the socket after both a successful and a
						// failed connect.
						socket.close();
					}
					// Preferences, toasts and finish run on the UI thread; the address and name
					// are saved under DEVICE_BLUEADDRESS and DEVICE_BLUENAME.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PreferencesUtils.putString(SearchBuleToothActivity.this, StaticArguments.DEVICE_BLUEADDRESS, device.getAddress());
							PreferencesUtils.putString(SearchBuleToothActivity.this, StaticArguments.DEVICE_BLUENAME, device.getName());
							Toast.makeText(SearchBuleToothActivity.this, "已连接" + device.getName(), Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SearchBuleToothActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search button closes the screen and does not start a new scan.
		case R.id.btn_sousuo:
			finish();
			break;

		default:
			break;
		}

	}
}
