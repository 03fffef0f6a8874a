/*
 * Serializable holder for one category entry, with a no-argument constructor and a getter and
 * setter per field. It has no checks, defaults or derived values, so every field stays null until
 * it is set.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;

public class CategoryList implements Serializable{

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Boxed Boolean, so it can be null as well as true or false, and unboxing a null into a
	 * boolean throws.
	 */
	private Boolean isDefault;
	/**
	 * Kept as text; nothing here parses it or checks its format.
	 */
	private String createDate;
	private String image;
	private String indexImage;
	private String path;

	public CategoryList() {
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

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIndexImage() {
		return indexImage;
	}

	public void setIndexImage(String indexImage) {
		this.indexImage = indexImage;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
