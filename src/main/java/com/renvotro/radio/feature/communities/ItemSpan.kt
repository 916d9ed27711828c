/*
 * Adapts a span function over Community into an index-based one: it looks up items[index] and
 * passes the grid span scope through unchanged.
 */
package com.renvotro.radio.feature.communities

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ItemSpan(
    private val span: (LazyGridItemSpanScope, Community) -> GridItemSpan,
    private val items: List<Community>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
