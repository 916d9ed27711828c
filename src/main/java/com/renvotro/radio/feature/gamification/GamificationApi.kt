/*
 * Builds the GamificationService from Net.retrofit once, on first access.
 */
package com.renvotro.radio.feature.gamification

import com.renvotro.radio.core.network.Net

val gamificationService: GamificationService by lazy {
    Net.retrofit.create(GamificationService::class.java)
}
