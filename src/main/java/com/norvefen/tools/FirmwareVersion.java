package com.norvefen.tools;

/**
 * The firmware version text a meter answers to "BT:V".
 */
public class FirmwareVersion {
	private String sVersionInfo;

	public void setVersionInfo(String versionInfo) {
		this.sVersionInfo = versionInfo;
	}

	public String getVersionInfo() {
		return sVersionInfo;
	}
}
