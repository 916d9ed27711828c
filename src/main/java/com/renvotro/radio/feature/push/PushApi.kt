/*
 * Lazily builds the PushService client from the shared Retrofit instance the first time it is
 * accessed.
 */
package com.renvotro.radio.feature.push

import com.renvotro.radio.core.network.Net

val pushService: PushService by lazy { Net.retrofit.create(PushService::class.java) }
