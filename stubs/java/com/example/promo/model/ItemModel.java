// Stand-in for the private promo library (com.example.promo), which no registry serves: one
// promoted app.
package com.example.promo.model;

public class ItemModel {

    private String icon;
    private String app;

    /** The icon's path relative to the promo base URL. */
    public String getIcon() {
        return icon;
    }

    /** The promoted app's package name. */
    public String getApp() {
        return app;
    }
}
