/*
 * Serializable record of one student entry (id, name, phone) with a default flag; OrderInfoTemp
 * holds one as its default receiver.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;

public class Receiver implements Serializable{

	private static final long serialVersionUID = 1L;

	private Long id;
	private String consignee;//学生姓名
	private String phone;
	/**
	 * Boxed Boolean; nothing here keeps the flag set on only one receiver.
	 */
	private Boolean isDefault;

	public Receiver() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
}
