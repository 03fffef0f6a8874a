/*
 * Serializable holder for one brand: basic fields plus lists of campuses, coupons, products,
 * photos, teachers, reviews and promotions, with plain getters and setters. BrandActivity.getBrand
 * fills it, and the whole object is passed between screens as an Intent extra. Every object
 * reachable through these lists must therefore also be Serializable, or the hand-off fails.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.util.List;

public class Brand implements Serializable{

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String logo;
	/**
	 * BrandActivity shows this as text with ".0" appended, so 4 appears as "4.0".
	 */
	private Integer score;
	private String label;//空格分隔的标签
	private String introduction;
	/**
	 * getBrand in BrandActivity does not set this list, so it stays null for brands built there;
	 * the promotions it parses sit on each Product instead.
	 */
	private List<Promotion> promotions;
	private List<Compuse> compuses;//校区
	private List<Coupon> coupons;
	private List<Product> products;
	private List<Photo> photos;
	private List<Teacher> teachers;
	private List<Review> reviews;

	public Brand() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}

	public void setPromotions(List<Promotion> promotions) {
		this.promotions = promotions;
	}

	public List<Compuse> getCompuses() {
		return compuses;
	}

	public void setCompuses(List<Compuse> compuses) {
		this.compuses = compuses;
	}

	public List<Coupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public List<Teacher> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<Teacher> teachers) {
		this.teachers = teachers;
	}

	public List<Review> getReviews() {
		return reviews;
	}

	public void setReviews(List<Review> reviews) {
		this.reviews = reviews;
	}
}
