package com.norvefen.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bpm.NoBTWriterException;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.android.bt.command.CommandUpdateDeviceTimestamp;
import com.norvefen.android.bt.interfaces.IBlueToothChatService;
import com.norvefen.android.bt.le.BlueToothLeChatService;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The connection to one meter. It opens the meter's byte link (the BTInfo's custom chat service,
 * else BLE service fff0 with notify fff4 and write fff5, plus the standard blood pressure
 * characteristics 2a35/2a36), reports 12 connected, 10 connection failed and 9 connection lost to
 * its Handler (Bundle "BTInfo"), and runs the BTCommands sent to it one after another: the
 * sequence's commands are written in order, each after the previous one's delay, every received
 * byte goes to the running command's getData, and its handleTimeout runs when its timeout passes
 * unfinished.
 */
public class BlueToothDeviceConnection {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";

	private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
	private static final String READ_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
	private static final String WRITE_UUID = "0000fff5-0000-1000-8000-00805f9b34fb";
	private static final String BPM_UUID = "00002a35-0000-1000-8000-00805f9b34fb";
	private static final String ICP_UUID = "00002a36-0000-1000-8000-00805f9b34fb";

	private final BTInfo aBTInfo;
	private final Context aContext;
	private Handler mHandler;
	private IBlueToothChatService aBTChat;
	private boolean bForceSyncDeviceTime = false;

	private final LinkedList<BTCommands> aPendingCommands = new LinkedList<BTCommands>();
	private BTCommands aCurrentCommand;
	private final Handler mLinkHandler;

	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			BTCommands command = aCurrentCommand;
			if (command != null) {
				if (!command.isDataTransferingCompleted()) {
					command.handleTimeout();
				}
				finishCurrentCommand();
			}
		}
	};

	public BlueToothDeviceConnection(BTInfo info, Context context) {
		this.aBTInfo = info;
		this.aContext = context;
		this.mLinkHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onLinkMessage(msg);
			}
		};
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * When set, the meter's clock is set to the phone's time right after connecting, before any
	 * other command.
	 */
	public void setForceSyncDeviceTime(boolean force) {
		this.bForceSyncDeviceTime = force;
	}

	public void connect() {
		if (aBTChat != null) {
			aBTChat.stop();
		}
		aBTChat = aBTInfo.getCustomBlueToothChatService();
		if (aBTChat == null) {
			ArrayList<String> extra = new ArrayList<String>();
			extra.add(BPM_UUID);
			extra.add(ICP_UUID);
			aBTChat = new BlueToothLeChatService(BluetoothAdapter.getDefaultAdapter(), aContext,
					SERVICE_UUID, READ_UUID, WRITE_UUID, extra);
		}
		aBTChat.setHandler(mLinkHandler);
		aBTChat.start();
		aBTChat.connect(aBTInfo.getDeviceAddress());
	}

	public boolean isConnected() {
		return aBTChat != null && aBTChat.getState() == BlueToothLeChatService.STATE_CONNECTED;
	}

	/**
	 * Queued; runs once the link is connected and the commands sent before it have finished.
	 */
	public void sendBTCommand(BTCommands command) {
		aPendingCommands.add(command);
		runNextCommand();
	}

	public void stop() {
		mLinkHandler.removeCallbacksAndMessages(null);
		aPendingCommands.clear();
		aCurrentCommand = null;
		if (aBTChat != null) {
			aBTChat.stop();
		}
	}

	private void onLinkMessage(Message msg) {
		switch (msg.what) {
			case 1:
				if (msg.arg1 == BlueToothLeChatService.STATE_CONNECTED) {
					notifyHandler(12);
					if (bForceSyncDeviceTime) {
						CommandUpdateDeviceTimestamp sync = new CommandUpdateDeviceTimestamp();
						sync.setCallBackHandler(mHandler);
						aPendingCommands.addFirst(sync);
					}
					runNextCommand();
				}
				break;
			case 2:
				BTCommands command = aCurrentCommand;
				if (command != null) {
					command.setLastDataTransferTimeStamp();
					command.getData(msg.arg1, msg.obj);
					if (command.isDataTransferingCompleted()) {
						finishCurrentCommand();
					}
				}
				break;
			case 9:
				failAll();
				notifyHandler(9);
				break;
			case 10:
				failAll();
				notifyHandler(10);
				break;
		}
	}

	private void runNextCommand() {
		if (aCurrentCommand != null || aPendingCommands.isEmpty() || !isConnected()) {
			return;
		}
		aCurrentCommand = aPendingCommands.removeFirst();
		aCurrentCommand.setBTInfo(aBTInfo);
		aCurrentCommand.setBlueToothChatService(aBTChat);
		aCurrentCommand.setLastDataTransferTimeStamp();
		writeCommand(aCurrentCommand, 0);
		if (aCurrentCommand.getTimeout() > 0) {
			mLinkHandler.postDelayed(timeoutRunnable, aCurrentCommand.getTimeout());
		}
	}

	/**
	 * Writes command index of the sequence, then schedules the next index after its delay. The list
	 * is read again each time, because a running command may change its later commands.
	 */
	private void writeCommand(final BTCommands command, final int index) {
		if (command != aCurrentCommand || index >= command.getCommandList().size()) {
			return;
		}
		BTCommand btCommand = command.getCommandList().get(index);
		try {
			if (btCommand.getCommandString() != null) {
				aBTChat.write(btCommand.getCommandString());
			}
		} catch (NoBTWriterException e) {
			Log.e(TAG, "write failed", e);
			command.handleException(e);
		}
		mLinkHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				writeCommand(command, index + 1);
			}
		}, btCommand.getDelayTime());
	}

	private void finishCurrentCommand() {
		mLinkHandler.removeCallbacks(timeoutRunnable);
		aCurrentCommand = null;
		runNextCommand();
	}

	private void failAll() {
		mLinkHandler.removeCallbacks(timeoutRunnable);
		aCurrentCommand = null;
		aPendingCommands.clear();
	}

	private void notifyHandler(int what) {
		if (mHandler == null) {
			return;
		}
		Message message = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putParcelable("BTInfo", aBTInfo);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
}
