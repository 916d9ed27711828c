/*
 * Turns a per-community content-type function into an index-based one by reading items[index].
 */
package com.renvotro.radio.feature.communities

internal class ItemContentType(
    private val contentType: (Community) -> Any?,
    private val items: List<Community>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
