package com.allatia.showclass.Enitity;

import java.io.Serializable;

public class ProductImage implements Serializable{

	/**
	 * Fixed version ID keeps previously serialized images readable after field changes.
	 */
	private static final long serialVersionUID = -673883300094536107L;
	
	private String large;//简介图 
	private String medium;//内容页    这个    列表页用
	private Integer order;//序列号
	private String source;//原始URL
	private String thumbnail;//列表页 缩略图
	private String title;// 标题
}
