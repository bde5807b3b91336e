/*
 * Tags each rewarded slot; toString returns the label given to the constant, for example
 * Magic_wand for MAGIC_WAND.
 */
package com.dalrelio.coloringbynumbersmandala.ads.rewarded;

public enum  RewardedType {
    HINT("Hint"),
    BOMB("Bomb"),
    MAGIC_WAND("Magic_wand"),
    OFFER("Offer_hint"),
    PICTURE_OPEN("picture_open");

    private String typename;

    RewardedType(final String typename) {
        this.typename = typename;
    }

    @Override public String toString() {
        return typename;
    }
}
