/*
 * Holds only the two constants SUBS and INAPP.
 */
package com.dalrelio.feature.billing.constant

/** Kind of product a billing flow is launched for. */
enum class SkuType {
    SUBS,
    INAPP
}
