/*
 * Builds one MastersService from Net.retrofit on first access and reuses it.
 */
package com.renvotro.radio.feature.masters

import com.renvotro.radio.core.network.Net

val mastersService: MastersService by lazy {
    Net.retrofit.create(MastersService::class.java)
}
