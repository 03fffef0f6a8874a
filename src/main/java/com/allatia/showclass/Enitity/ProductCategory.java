/*
 * Serializable category record with an id, last change time, name, a numeric grade and an image;
 * Teacher refers to one.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.util.Date;

public class ProductCategory implements Serializable{

	private static final long serialVersionUID = 1L;

	private Long id;
	private Date modifyDate;
	private String name;
	/**
	 * Boxed Integer that is null until set, with no range checked here.
	 */
	private Integer grade;
	private String image;

	public ProductCategory() {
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

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
