/*
 * Serializable teacher record holding a name, the ProductCategory taught, years of teaching and a
 * photo string.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;

public class Teacher implements Serializable{

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Reference to a full ProductCategory, which is written along with the teacher on
	 * serialization.
	 */
	private ProductCategory productCategory;
	private Integer teachingyear;//教龄
	/**
	 * Plain string that is not parsed or checked.
	 */
	private String photo;

	public Teacher() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ProductCategory getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(ProductCategory productCategory) {
		this.productCategory = productCategory;
	}

	public Integer getTeachingyear() {
		return teachingyear;
	}

	public void setTeachingyear(Integer teachingyear) {
		this.teachingyear = teachingyear;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
