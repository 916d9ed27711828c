/*
 * Shows a form for registering as a master: name, category chips, description, phone, district and
 * minimum price. Submitting sends the trimmed fields to mastersService.create, with blank optional
 * fields as null. Success pops back to the previous screen. Failure shows the error and re-enables
 * the button.
 */
package com.renvotro.radio.feature.masters

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.ScreenHeader
import com.renvotro.radio.core.ui.rtChipColors
import com.renvotro.radio.core.ui.rtFieldColors
import kotlinx.coroutines.launch

/** The form MastersService.create takes; back to the list on success. */
@Composable
fun BecomeMasterScreen(nav: NavController) {
    var name by remember { mutableStateOf("") }
    // OTHER is the starting category until a chip is tapped.
    var category by remember { mutableStateOf(MasterCategory.OTHER) }
    var description by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var district by remember { mutableStateOf("") }
    var priceFrom by remember { mutableStateOf("") }
    var posting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // One colour set is shared by all text fields.
    val colors = rtFieldColors()

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ScreenHeader("Стать мастером", nav)
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Имя или название") }, singleLine = true, colors = colors)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the categories in MasterCategory.selectable get chips.
            MasterCategory.selectable.forEach { c ->
                FilterChip(
                    selected = c == category, onClick = { category = c }, label = { Text(c.title) },
                    colors = rtChipColors(),
                )
            }
        }
        OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = { Text("Описание услуг") }, colors = colors)
        OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("Телефон") }, singleLine = true, colors = colors,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
        OutlinedTextField(district, { district = it }, Modifier.fillMaxWidth(), label = { Text("Район") }, singleLine = true, colors = colors)
        // Non-digits are dropped as they are typed, so priceFrom is always empty or digits only
        // and goes to the server as text.
        OutlinedTextField(priceFrom, { priceFrom = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text("Цена от, сом") }, singleLine = true,
            colors = colors, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        error?.let { Text(it, color = Rt.accentSoft) }
        RtPrimaryButton(
            if (posting) "Отправляем…" else "Стать мастером",
            {
                // Setting posting before launching disables the button, so a second tap cannot
                // submit twice while the request runs.
                posting = true; error = null
                scope.launch {
                    apiCall {
                        // A category without a query value is sent as "other". The optional fields
                        // are trimmed, and blank ones become null; the price is already digits
                        // only.
                        mastersService.create(
                            name.trim(), category.query ?: "other", description.trim().ifBlank { null },
                            phone.trim().ifBlank { null }, district.trim().ifBlank { null }, priceFrom.ifBlank { null },
                        )
                    }.onSuccess { nav.popBackStack() }.onFailure { posting = false; error = it.rtMessage() }
                }
            },
            Modifier.fillMaxWidth(),
            enabled = !posting && name.isNotBlank(),
        )
    }
}
