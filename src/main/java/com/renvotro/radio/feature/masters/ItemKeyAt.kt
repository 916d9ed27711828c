package com.renvotro.radio.feature.masters

/** Adapts a (key lambda, items list) pair into LazyColumn's index-to-key signature. */
class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Index must lie within items, else items[index] throws; key sees only the element.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
