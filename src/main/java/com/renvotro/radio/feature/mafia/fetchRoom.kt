/*
 * Suspends while delegating to mafiaService.room, returning the MafiaRoomInfo as received.
 */
package com.renvotro.radio.feature.mafia

internal suspend fun fetchRoom(): MafiaRoomInfo = mafiaService.room()
