/*
 * Serializable holder for an area record: id, modification date, name, full name and areaId, each
 * with a plain getter and setter and no other logic.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.util.Date;

public class Area implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private Date modifyDate;
	private String name;
	private String fullName;
	private Long areaId;

	public Area() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}
}
