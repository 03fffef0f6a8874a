/*
 * Serializable promotion record holding names and title, a validity window, quantity and price
 * bounds, and whether coupons may be combined with it. The class stores these bounds but applies
 * none of them, so deciding whether an order falls inside them is left to callers.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Promotion implements Serializable{

	private static final long serialVersionUID = 1L;

	private Long id;
	private Date modifyDate;
	private String name;
	private String title;
	/**
	 * Mutable Date values returned as stored; nothing enforces that beginDate comes before
	 * endDate.
	 */
	private Date beginDate;
	private Date endDate;
	/**
	 * Each quantity and price bound is boxed and may be null, and nothing here checks that a
	 * minimum is not above its maximum.
	 */
	private Integer minimumQuantity;
	private Integer maximumQuantity;
	private BigDecimal minimumPrice;
	private BigDecimal maximumPrice;
	/**
	 * Boxed Boolean with three states, so a null must be handled before it is unboxed in a
	 * condition.
	 */
	private Boolean isCouponAllowed;

	public Promotion() {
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(Integer minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public Integer getMaximumQuantity() {
		return maximumQuantity;
	}

	public void setMaximumQuantity(Integer maximumQuantity) {
		this.maximumQuantity = maximumQuantity;
	}

	public BigDecimal getMinimumPrice() {
		return minimumPrice;
	}

	public void setMinimumPrice(BigDecimal minimumPrice) {
		this.minimumPrice = minimumPrice;
	}

	public BigDecimal getMaximumPrice() {
		return maximumPrice;
	}

	public void setMaximumPrice(BigDecimal maximumPrice) {
		this.maximumPrice = maximumPrice;
	}

	public Boolean getIsCouponAllowed() {
		return isCouponAllowed;
	}

	public void setIsCouponAllowed(Boolean isCouponAllowed) {
		this.isCouponAllowed = isCouponAllowed;
	}
}
