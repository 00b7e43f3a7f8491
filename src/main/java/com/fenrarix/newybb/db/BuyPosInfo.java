/*
 * Describes one product in the shop list that BuyPosInfoList holds: id, image address, name, price
 * and display price, all as strings. description and photoId can be set but have no getters.
 */
package com.fenrarix.newybb.db;

public class BuyPosInfo {
	private String description;
	private String id;
	private String imageUrl;
	/**
	 * Defaults to 0 until setMinBuyCount is called.
	 */
	private int minBuyCount;
	private String name;
	private String photoId;
	/**
	 * price and priceShow are separate strings; the class never derives one from the other.
	 */
	private String price;
	private String priceShow;

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getMinBuyCount() {
		return minBuyCount;
	}

	public void setMinBuyCount(int minBuyCount) {
		this.minBuyCount = minBuyCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceShow() {
		return priceShow;
	}

	public void setPriceShow(String priceShow) {
		this.priceShow = priceShow;
	}
}
