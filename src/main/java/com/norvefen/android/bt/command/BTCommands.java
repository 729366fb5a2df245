package com.norvefen.android.bt.command;

import android.os.Handler;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.interfaces.IBlueToothChatService;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A command sequence sent through a BlueToothDeviceConnection: the commands are written in order
 * (each after the previous one's delay), every received byte is passed to getData, and
 * handleTimeout runs once the timeout has passed. Subclasses report their results to
 * mCallBackHandler and set bFinished when done.
 */
public abstract class BTCommands {
	protected ArrayList<BTCommand> aCommandList = new ArrayList<BTCommand>();
	protected IBlueToothChatService aBTChat = null;
	protected BTInfo aBTInfo = null;
	protected Handler mCallBackHandler = null;
	protected boolean bFinished = false;
	private int iTimeout = 0;
	private long lLastDataTransferTimeStamp = 0;

	public void addCommand(BTCommand command) {
		aCommandList.add(command);
	}

	public ArrayList<BTCommand> getCommandList() {
		return aCommandList;
	}

	public void setTimeout(int timeout) {
		this.iTimeout = timeout;
	}

	public int getTimeout() {
		return iTimeout;
	}

	public boolean getFinished() {
		return bFinished;
	}

	/**
	 * Time (ms) the last byte of this command's reply arrived, or when the command was sent.
	 */
	public long getLastDataTransferTimeStamp() {
		return lLastDataTransferTimeStamp;
	}

	/**
	 * Called by the connection when it starts the command and for every received byte.
	 */
	public void setLastDataTransferTimeStamp() {
		lLastDataTransferTimeStamp = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * The link the command writes extra bytes to.
	 */
	public void setBlueToothChatService(IBlueToothChatService chat) {
		this.aBTChat = chat;
	}

	public void handleException(Object object) {
	}

	public abstract void setBTInfo(BTInfo info);

	public abstract BTInfo getBTInfo();

	public abstract void setCallBackHandler(Handler handler);

	/**
	 * One received byte (as an int) and the UUID of the characteristic it came from (null on a
	 * classic link).
	 */
	public abstract void getData(int data, Object uuid);

	public abstract boolean isDataTransferingCompleted();

	public abstract void handleTimeout();

	public abstract void sendExtraCommands(Object object);
}
