/*
 * Serializable review record that ties a member's content and score to a product, with its last
 * change time.
 */
package com.allatia.showclass.Enitity;

import java.io.Serializable;
import java.util.Date;

public class Review implements Serializable{

	private static final long serialVersionUID = 1L;

	private Date modifyDate;
	private Product product;
	private String content;
	/**
	 * Boxed Double that is null until set, with no range check.
	 */
	private Double score;
	/**
	 * Holds the full Member and Product objects, so serializing a review writes both of them.
	 */
	private Member member;

	public Review() {
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}
}
