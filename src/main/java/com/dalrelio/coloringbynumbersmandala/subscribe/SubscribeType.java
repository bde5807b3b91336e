/*
 * Three paid tiers, plus NONE, SubscribeModel's starting value.
 */
package com.dalrelio.coloringbynumbersmandala.subscribe;

public enum SubscribeType {
    BRONZE,
    SILVER,
    GOLD,
    NONE
}
