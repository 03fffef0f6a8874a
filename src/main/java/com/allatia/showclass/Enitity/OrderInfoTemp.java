/*
 * Serializable bundle of what an order screen needs before an order is placed. It holds the
 * product's id, image, price, brand and name, the number of usable coupons, a default receiver and
 * coupon, a promotion total and the promotions list. It only groups these values: couponCodeSize
 * is not kept in step with any list, and promotionDiscount is not summed from promotions.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OrderInfoTemp implements Serializable{

	private static final long serialVersionUID = 1L;

	private Long productid;
	private Integer couponCodeSize;//可用优惠券数
	private String productImage;
	private BigDecimal productPrice;
	private String brandName;
	private String productName;
	private Receiver defaultReceiver;//默认学生
	private Coupon defaultCouponCode;//默认优惠券
	/**
	 * Held as text rather than BigDecimal, so it must be parsed before any arithmetic.
	 */
	private String promotionDiscount;//活动优惠总额
	/**
	 * May be null; the list is stored and returned as given, so the setter's caller and every
	 * reader share the same list object.
	 */
	private List<Promotion> promotions;

	public OrderInfoTemp() {
	}

	public Long getProductid() {
		return productid;
	}

	public void setProductid(Long productid) {
		this.productid = productid;
	}

	public Integer getCouponCodeSize() {
		return couponCodeSize;
	}

	public void setCouponCodeSize(Integer couponCodeSize) {
		this.couponCodeSize = couponCodeSize;
	}

	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public BigDecimal getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(BigDecimal productPrice) {
		this.productPrice = productPrice;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Receiver getDefaultReceiver() {
		return defaultReceiver;
	}

	public void setDefaultReceiver(Receiver defaultReceiver) {
		this.defaultReceiver = defaultReceiver;
	}

	public Coupon getDefaultCouponCode() {
		return defaultCouponCode;
	}

	public void setDefaultCouponCode(Coupon defaultCouponCode) {
		this.defaultCouponCode = defaultCouponCode;
	}

	public String getPromotionDiscount() {
		return promotionDiscount;
	}

	public void setPromotionDiscount(String promotionDiscount) {
		this.promotionDiscount = promotionDiscount;
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}

	public void setPromotions(List<Promotion> promotions) {
		this.promotions = promotions;
	}
}
