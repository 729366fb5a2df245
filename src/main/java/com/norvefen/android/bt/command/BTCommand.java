package com.norvefen.android.bt.command;

/**
 * One write to the meter: the bytes, and how long to wait before the next command of the same
 * sequence is written.
 */
public class BTCommand {
	private byte[] commandString;
	private int iDelayTime = 0;

	public byte[] getCommandString() {
		return commandString;
	}

	public void setCommandString(byte[] command) {
		this.commandString = command;
	}

	public int getDelayTime() {
		return iDelayTime;
	}

	public void setDelayTime(int delayTime) {
		this.iDelayTime = delayTime;
	}
}
