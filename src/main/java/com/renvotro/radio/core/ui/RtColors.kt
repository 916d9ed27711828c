package com.renvotro.radio.core.ui

import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import com.renvotro.radio.core.theme.Rt

/** Outlined text field colours on the app's dark background. */
@Composable
fun rtFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Rt.textPrimary, unfocusedTextColor = Rt.textPrimary,
    cursorColor = Rt.accent, focusedBorderColor = Rt.accent, unfocusedBorderColor = Rt.border,
)

/** Filter chip colours: the accent fill when selected. */
@Composable
fun rtChipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    selectedContainerColor = Rt.accent, selectedLabelColor = Rt.textOnAccent,
    containerColor = Rt.card, labelColor = Rt.textPrimary,
)
