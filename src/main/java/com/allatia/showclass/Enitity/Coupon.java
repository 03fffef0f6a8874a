/*
 * Serializable coupon record with a validity window, a used flag, a face value, a minimum price
 * and the brand it belongs to. The class only stores these values: nothing here checks that
 * beginDate precedes endDate or compares any price with minimumPrice.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Coupon implements Serializable{

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * java.util.Date is mutable and each getter returns the stored instance, so changing a
	 * returned date changes this coupon.
	 */
	private Date modifyDate;
	private Date beginDate;
	private Date endDate;
	private Boolean isUsed;
	/**
	 * BigDecimal keeps money exact; Util.remain2num rounds such a value to two decimals for
	 * display.
	 */
	private BigDecimal denomination;//面额
	private BigDecimal minimumPrice;
	private String brandName;

	public Coupon() {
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

	public Boolean getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(Boolean isUsed) {
		this.isUsed = isUsed;
	}

	public BigDecimal getDenomination() {
		return denomination;
	}

	public void setDenomination(BigDecimal denomination) {
		this.denomination = denomination;
	}

	public BigDecimal getMinimumPrice() {
		return minimumPrice;
	}

	public void setMinimumPrice(BigDecimal minimumPrice) {
		this.minimumPrice = minimumPrice;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
