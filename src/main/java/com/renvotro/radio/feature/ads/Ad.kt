/*
 * Holds a serializable marketplace ad whose defaults let only id, title, description and author be
 * required, and derives its shown price text from priceType and price.
 */
package com.renvotro.radio.feature.ads

import com.renvotro.radio.feature.feed.FeedAuthor
import kotlinx.serialization.Serializable

/**
 * Marketplace ad entry.
 */
@Serializable
data class Ad(
    val id: Int,
    val title: String,
    val description: String,
    val price: Int? = null,
    val priceType: String = "fixed", // "fixed" | "negotiable" | "free"
    val category: AdCategory = AdCategory.ALL,
    val photos: List<String> = emptyList(),
    val phone: String = "",
    val district: String? = null,
    val author: FeedAuthor,
    val isVerified: Boolean = false,
    val createdAt: String = "",
    val viewsCount: Int = 0,
) {
    /**
     * Any priceType other than "free" or "negotiable" falls to the price, so price 1500 gives
     * "1500 сом", while a null price shows the negotiable label.
     */
    val priceDisplay: String
        get() = when (priceType) {
            "free" -> "Бесплатно"
            "negotiable" -> "Договорная"
            else -> if (price != null) "$price сом" else "Договорная"
        }
}
