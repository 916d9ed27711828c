package com.renvotro.radio.feature.ads

import com.renvotro.radio.core.network.Net

/** Shared lazily-created service. */
val adsService: AdsService by lazy { Net.retrofit.create(AdsService::class.java) }
