/*
 * A no-argument callback that navigates to the route Routes.community builds from the captured
 * community's id.
 */
package com.renvotro.radio.feature.communities

import androidx.navigation.NavController
import com.renvotro.radio.navigation.Routes

internal class NavigateToCommunity(
    private val nav: NavController,
    private val community: Community
) : () -> Unit {
    override fun invoke() {
        nav.navigate(Routes.community(community.id))
    }
}
