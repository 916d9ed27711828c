/*
 * Builds the ProfileService implementation from the shared Retrofit instance once, on first
 * access.
 */
package com.renvotro.radio.feature.profile

import com.renvotro.radio.core.network.Net

val profileService: ProfileService by lazy {
    Net.retrofit.create(ProfileService::class.java)
}
