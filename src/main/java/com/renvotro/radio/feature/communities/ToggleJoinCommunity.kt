/*
 * A no-argument callback forwarding the captured community to vm.toggleJoin when invoked.
 */
package com.renvotro.radio.feature.communities

internal class ToggleJoinCommunity(
    private val vm: CommunitiesViewModel,
    private val community: Community
) : () -> Unit {
    override fun invoke() {
        vm.toggleJoin(community)
    }
}
