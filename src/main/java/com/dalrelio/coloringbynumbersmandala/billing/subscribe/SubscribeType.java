package com.dalrelio.coloringbynumbersmandala.billing.subscribe;

public enum SubscribeType {
	BRONZE("Bronze", 1.99f, 199),
	SILVER("Silver", 2.99f, 299),
	GOLD("Gold", 2.99f, 299),
	NONE("None", 0.00f, 00);

	private String itemTypeName;
	private int amountCent;
	private float amountDollar;

	/**
	 * Arguments are dollars then cents. For example, BRONZE is 1.99f and 199.
	 */
	SubscribeType(String itemTypeName, float amountDollar, int amountCent) {
		this.itemTypeName = itemTypeName;
		this.amountCent = amountCent;
		this.amountDollar = amountDollar;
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
}
