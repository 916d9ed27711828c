package com.renvotro.radio.feature.masters

/** LazyColumn items() default contentType lambda: every item gets a null content type. */
object DefaultItemContentType : (Any) -> Any? {
    /**
     * Ignores the item, so every item reports the same null type.
     */
    override fun invoke(item: Any): Any? = null
}
