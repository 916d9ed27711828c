/*
 * One played turn, made of a city name and a Boolean me flag.
 */
package com.renvotro.radio.feature.games

internal data class Turn(val me: Boolean, val city: String)
