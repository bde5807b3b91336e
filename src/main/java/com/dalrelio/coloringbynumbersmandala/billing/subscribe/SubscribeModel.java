/*
 * Holds the user's current subscription tier and product id; the tier starts as NONE and the id as
 * null until the caller sets them.
 */
package com.dalrelio.coloringbynumbersmandala.billing.subscribe;

public class SubscribeModel {

	private SubscribeType currentSubscribeType = SubscribeType.NONE;
	private String currentSubscribeId;

	public SubscribeType getCurrentSubscribeType() {
		return currentSubscribeType;
	}

	public void setCurrentSubscribeType(SubscribeType currentSubscribeType) {
		this.currentSubscribeType = currentSubscribeType;
	}

	public String getCurrentSubscribeId() {
		return currentSubscribeId;
	}

	public void setCurrentSubscribeId(String currentSubscribeId) {
		this.currentSubscribeId = currentSubscribeId;
	}
}
