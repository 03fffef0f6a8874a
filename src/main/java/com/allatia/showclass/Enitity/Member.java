/*
 * Serializable record of a member's display name and head image URL, which Review holds as the
 * review's author.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;

public class Member implements Serializable{

	private static final long serialVersionUID = 1L;

	private String name;
	private String headUrl;

	public Member() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
