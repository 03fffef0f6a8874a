// Stand-in for the Baidu location SDK's LocationClientOption: the setters only store their values.
package com.baidu.location;

/**
 * Unlike in Baidu's SDK, these values never change the fix LocationClient reports.
 */
public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public String getCoorType() {
		return coorType;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public String getAddrType() {
		return addrType;
	}
}
