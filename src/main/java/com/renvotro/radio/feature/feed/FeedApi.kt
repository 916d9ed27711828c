/*
 * Provides the module-internal Retrofit client for feed requests.
 */
package com.renvotro.radio.feature.feed

import com.renvotro.radio.core.network.Net

/**
 * Built from Net.retrofit on first access; later reads reuse that instance.
 */
internal val feedService: FeedService by lazy { Net.retrofit.create(FeedService::class.java) }
