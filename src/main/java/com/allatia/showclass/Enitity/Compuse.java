/*
 * Serializable record of a named place with an address and a coordinate pair; Product holds one as
 * its 校区. It has getters and setters only.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;

public class Compuse implements Serializable{

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String address;
	/**
	 * Boxed Double, so longitude and latitude may each be null, and neither is range-checked here.
	 */
	private Double longitude;
	private Double latitude;

	public Compuse() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
}
