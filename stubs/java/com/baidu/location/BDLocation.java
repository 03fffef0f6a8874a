// Stand-in for the Baidu location SDK's BDLocation: one fix as read from the location setting file.
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	String city;
	String cityCode;
	String province;
	String district;
	String street;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getProvince() {
		return province;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
