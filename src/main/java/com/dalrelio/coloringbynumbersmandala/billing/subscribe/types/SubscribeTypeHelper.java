/*
 * Finds the SubscribeType whose SKU matches a store id, falling back to NONE.
 */
package com.dalrelio.coloringbynumbersmandala.billing.subscribe.types;

/**
 * Maps a store SKU id back to its subscription tier.
 */
public class SubscribeTypeHelper {

    /**
     * NONE for a null or unknown id, never null.
     */
    public static SubscribeType skuIdToSubscribeType(String skuId) {
        for (SubscribeType type : SubscribeType.values()) {
            // Types without a SKU never match, and a null skuId matches nothing, so both cases
            // fall through to NONE.
            if (type.getSku() != null && type.getSku().equals(skuId)) {
                return type;
            }
        }
        return SubscribeType.NONE;
    }
}
