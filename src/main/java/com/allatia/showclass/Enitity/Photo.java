/*
 * Serializable holder for one image string, with a getter and setter and no checks.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;

public class Photo implements Serializable{

	private static final long serialVersionUID = 1L;

	private String image;

	public Photo() {
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
