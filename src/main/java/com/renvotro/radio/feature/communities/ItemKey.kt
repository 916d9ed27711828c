/*
 * Maps an index to its community's key; invalid indexes throw from the list.
 */
package com.renvotro.radio.feature.communities

internal class ItemKey(
    private val key: (Community) -> Any,
    private val items: List<Community>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
