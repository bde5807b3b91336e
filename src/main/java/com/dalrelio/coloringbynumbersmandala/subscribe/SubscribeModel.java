/*
 * Holds the app's current subscription tier and product id. The tier starts as NONE and the id as
 * null. Nothing ties the two together, so a caller changing one must set the other too.
 */
package com.dalrelio.coloringbynumbersmandala.subscribe;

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
