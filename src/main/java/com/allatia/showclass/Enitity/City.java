/*
 * Serializable city record whose natural order comes from compareTo, which looks only at
 * firstLetter. The other fields are plain properties set through the setters.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;

public class City implements Serializable, Comparable<City>{

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String fullName;
	private Long cityId;
	private String firstLetter;//首字母

	public City() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	/**
	 * Orders by first letter only, so a stable sort keeps the given order within a letter.
	 */
	@Override
	public int compareTo(City another) {
		// Both first letters must be set, because a null on either side makes String.compareTo
		// throw NullPointerException. Letters compare by UTF-16 code unit, so "A" sorts before "B"
		// and every upper-case letter sorts before any lower-case one.
		return firstLetter.compareTo(another.getFirstLetter());
	}
}
