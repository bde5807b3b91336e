// Stand-in for the private promo library (com.example.promo), which no registry serves: the promo
// list as the server sends it.
package com.example.promo.model;

import java.util.ArrayList;

public class PromoModel {

    private ArrayList<ItemModel> items;

    /** Never null: a list without items is empty. */
    public ArrayList<ItemModel> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
