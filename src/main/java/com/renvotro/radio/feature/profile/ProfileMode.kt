/*
 * The profile screen's two display modes; ProfileUiState starts in ADS.
 */
package com.renvotro.radio.feature.profile

enum class ProfileMode { ADS, STATS }
