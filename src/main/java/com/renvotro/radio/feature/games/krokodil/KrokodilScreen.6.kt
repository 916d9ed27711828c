package com.renvotro.radio.feature.games.krokodil
