package com.renvotro.radio.feature.masters

/** Adapts a (contentType lambda, items list) pair into LazyColumn's index signature. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * contentType receives the element, not its index; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
