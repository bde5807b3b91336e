/*
 * Lists subscription tiers, each with a display name, a price held as float dollars and as int
 * cents, and a store SKU, all read through getters. NONE means no subscription, with zero price
 * and a null SKU.
 */
package com.dalrelio.coloringbynumbersmandala.billing.subscribe.types;

public enum SubscribeType {
	BRONZE_WEEK("Bronze", 0.99f, 99, "bronze_week"),
	SILVER_WEEK("Silver", 1.49f, 149, "silver_week"),
	GOLD_WEEK("Gold", 1.99f, 199, "gold_week"),
	BRONZE_MONTH("Bronze", 1.99f, 199, "bronze_month"),
	SILVER_MONTH("Silver", 2.99f, 299, "silver_month"),
	GOLD_MONTH("Gold", 2.99f, 299, "gold_month"),
	NONE("None", 0.00f, 00, null);

	private String itemTypeName;
	private int amountCent;
	private float amountDollar;
	/**
	 * Null only for NONE; every other constant has a non-null id.
	 */
	private String sku;

	/**
	 * Arguments are dollars then cents, then the store's SKU id. For example, BRONZE_MONTH is
	 * 1.99f and 199.
	 */
	SubscribeType(String itemTypeName, float amountDollar, int amountCent, String sku) {
		this.itemTypeName = itemTypeName;
		this.amountCent = amountCent;
		this.amountDollar = amountDollar;
		this.sku = sku;
	}

	@Override
	public String toString() {
		return itemTypeName;
	}

	public String getItemTypeName() {
		return itemTypeName;
	}

	public int getAmountCent() {
		return amountCent;
	}

	public float getAmountDollar() {
		return amountDollar;
	}

	public String getSku() {
		return sku;
	}
}
