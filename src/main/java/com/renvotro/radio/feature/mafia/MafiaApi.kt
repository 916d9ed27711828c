/*
 * Exposes a Retrofit-generated MafiaService, created once from Net.retrofit on first access.
 */
package com.renvotro.radio.feature.mafia

import com.renvotro.radio.core.network.Net

val mafiaService: MafiaService by lazy {
    Net.retrofit.create(MafiaService::class.java)
}
