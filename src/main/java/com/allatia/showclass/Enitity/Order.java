/*
 * Serializable order record. It holds the order number, the order and payment status as free text,
 * the last change time, a delivery address and phone, and the Product the order was placed for.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable{

	private static final long serialVersionUID = 1L;

	private String sn;//订单号
	/**
	 * Status values are plain strings, and no set of allowed values is enforced here.
	 */
	private String orderStatus;
	private String paymentStatus;
	private Date modifyDate;
	private String address;
	private String phone;
	/**
	 * Holds the full Product by reference, so serializing an order also writes that product along
	 * with its campus and promotions.
	 */
	private Product product;

	public Order() {
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
