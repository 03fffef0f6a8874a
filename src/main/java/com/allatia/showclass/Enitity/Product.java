/*
 * Serializable course product record. It holds identity and names, prices, image, brand, a campus,
 * promotions, enrolment counts, schedule and descriptive texts. Order and Review both point to it,
 * so serializing either one also writes the whole product graph. All values are stored as set, and
 * the class computes nothing, such as places left or a discount.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class Product implements Serializable{

	private static final long serialVersionUID = 1L;

	private String id;//商品id
	private Date modifyDate;
	private String name;
	private String fullName;
	/**
	 * price and marketPrice are separate exact BigDecimal values, and nothing here requires price
	 * to be at most marketPrice.
	 */
	private BigDecimal price;//价格
	private BigDecimal marketPrice;//市场价
	private String image;//图片URL
	private String brandName;
	private String brandFullName;
	/**
	 * A nested Compuse that is null until set, so reading its coordinates needs a null check
	 * first.
	 */
	private Compuse compuse;//校区
	/**
	 * The list is stored by reference, so changing it through the getter changes this product.
	 */
	private List<Promotion> promotions;//活动
	/**
	 * Plain string, so a value outside preStart, in and over is stored without complaint; compare
	 * it with equals, not ==.
	 */
	private String state;//preStart / in / over
	/**
	 * Both counts are boxed Integer and may be null, and nothing caps haveSignCount at
	 * maxStuCount. A caller working out places left (30 minus 28 gives 2) must check both for null
	 * first.
	 */
	private Integer maxStuCount;//最大人数
	private Integer haveSignCount;//已报名人数
	private String arrange;//课程安排
	private Integer reviewCount;
	/**
	 * Text, not a number, so it is shown as given.
	 */
	private String time;//课时
	/**
	 * Mutable Date returned as stored; DateTimeUtil.getFormatDate2 renders it as month and day,
	 * for example 06月01日.
	 */
	private Date beginDate;//开课日期
	private String suitableCrowd;
	private String teachingTarget;
	private String retreatRule;
	private String teacherName;
	private String phone;
	private String introduction;

	public Product() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(BigDecimal marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandFullName() {
		return brandFullName;
	}

	public void setBrandFullName(String brandFullName) {
		this.brandFullName = brandFullName;
	}

	public Compuse getCompuse() {
		return compuse;
	}

	public void setCompuse(Compuse compuse) {
		this.compuse = compuse;
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}

	public void setPromotions(List<Promotion> promotions) {
		this.promotions = promotions;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getMaxStuCount() {
		return maxStuCount;
	}

	public void setMaxStuCount(Integer maxStuCount) {
		this.maxStuCount = maxStuCount;
	}

	public Integer getHaveSignCount() {
		return haveSignCount;
	}

	public void setHaveSignCount(Integer haveSignCount) {
		this.haveSignCount = haveSignCount;
	}

	public String getArrange() {
		return arrange;
	}

	public void setArrange(String arrange) {
		this.arrange = arrange;
	}

	public Integer getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(Integer reviewCount) {
		this.reviewCount = reviewCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public String getSuitableCrowd() {
		return suitableCrowd;
	}

	public void setSuitableCrowd(String suitableCrowd) {
		this.suitableCrowd = suitableCrowd;
	}

	public String getTeachingTarget() {
		return teachingTarget;
	}

	public void setTeachingTarget(String teachingTarget) {
		this.teachingTarget = teachingTarget;
	}

	public String getRetreatRule() {
		return retreatRule;
	}

	public void setRetreatRule(String retreatRule) {
		this.retreatRule = retreatRule;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
