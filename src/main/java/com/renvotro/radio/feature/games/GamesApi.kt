/*
 * Lazily creates the GamesService client from the shared Net Retrofit instance on first access.
 */
package com.renvotro.radio.feature.games

import com.renvotro.radio.core.network.Net

val gamesService: GamesService by lazy { Net.retrofit.create(GamesService::class.java) }
