/*
 * Draws the two-step phone sign-in from AuthViewModel's state: step picks the phone form or the
 * code form, loading disables the buttons and changes their labels, and error shows below either
 * form. Taps go to requestCode, verify and back, and this screen keeps no state of its own.
 */
package com.renvotro.radio.feature.auth

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvotro.radio.core.theme.Rt
import com.renvotro.radio.core.ui.RtOutlineButton
import com.renvotro.radio.core.ui.RtPrimaryButton
import com.renvotro.radio.core.ui.rtFieldColors

/** Sign-in by phone: the number, then the SMS code. AuthManager.store ends it. */
@Composable
fun SignInScreen(vm: AuthViewModel = viewModel()) {
    val s by vm.state.collectAsStateWithLifecycle()
    // LocalContext here is the activity that setContent was called on, so the cast gives that
    // Activity for requestCode.
    val activity = LocalContext.current as Activity
    val colors = rtFieldColors()

    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Вход", color = Rt.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 48.dp))
        // Only the fields of the current step render; the phone number stays in state and is
        // echoed in the code step's text.
        when (s.step) {
            AuthStep.Phone -> {
                Text("Введите номер телефона, мы пришлём код по SMS", color = Rt.textSecondary)
                OutlinedTextField(
                    s.phone, vm::onPhoneChange, Modifier.fillMaxWidth(),
                    label = { Text("Телефон") }, singleLine = true, colors = colors,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
                // Disabled while loading, so a second tap cannot send another code request before
                // the first one returns.
                RtPrimaryButton(if (s.loading) "Отправляем…" else "Получить код", { vm.requestCode(activity) }, Modifier.fillMaxWidth(), enabled = !s.loading)
            }
            AuthStep.Code -> {
                Text("Код отправлен на ${s.phone}", color = Rt.textSecondary)
                // NumberPassword brings up a numeric keypad for the code.
                OutlinedTextField(
                    s.code, vm::onCodeChange, Modifier.fillMaxWidth(),
                    label = { Text("Код из SMS") }, singleLine = true, colors = colors,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                RtPrimaryButton(if (s.loading) "Проверяем…" else "Войти", vm::verify, Modifier.fillMaxWidth(), enabled = !s.loading)
                // Also disabled while loading, so the step cannot change while verify is running.
                RtOutlineButton("Изменить номер", vm::back, Modifier.fillMaxWidth(), enabled = !s.loading)
            }
        }
        // One error line serves both steps, drawn in the soft accent colour.
        s.error?.let { Text(it, color = Rt.accentSoft) }
    }
}
