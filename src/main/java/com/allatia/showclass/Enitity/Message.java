/*
 * Serializable message record holding an id, the text content and two timestamps, all stored as
 * set with no checks.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable{

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String content;
	/**
	 * Both dates are mutable java.util.Date values returned as stored;
	 * DateTimeUtil.getFormatDateTime renders one as yyyy-MM-dd HH:mm.
	 */
	private Date modifyDate;
	private Date createDate;

	public Message() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
