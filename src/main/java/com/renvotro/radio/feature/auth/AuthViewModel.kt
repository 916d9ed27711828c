/*
 * Drives the phone-login screen. One StateFlow of AuthUiState holds the input, step, loading flag
 * and error, and every handler replaces it with a copy. requestCode must run first, because its
 * onCodeSent callback stores the verification id that verify needs. Automatic verification skips
 * the code step. Both paths end in signIn, which chains Firebase sign-in, the user's id token and
 * a coroutine call to authService, whose tokens go to AuthManager.
 */
package com.renvotro.radio.feature.auth

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvotro.radio.core.auth.AuthManager
import com.renvotro.radio.core.network.apiCall
import com.renvotro.radio.core.network.rtMessage

import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Вход по номеру через Firebase Phone Auth. Поток:
 *   1) requestCode(activity) → Firebase шлёт SMS
 *   2) пользователь вводит 6-значный код → verify()
 *   3) Firebase вернул залогиненного пользователя → берём его idToken
 *   4) отдаём idToken на наш /auth/firebase → получаем свои JWT и сохраняем
 */
class AuthViewModel : ViewModel() {

    private val auth = FirebaseAuth.getInstance().apply {
        languageCode = "ru"   // SMS сразу на русском
    }
    /**
     * Set only by onCodeSent and kept when back is called, so verify can be used again without a
     * new SMS.
     */
    private var verificationId: String? = null

    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state

    fun onPhoneChange(value: String) {
        // Keeps digits and plus signs only, so "+996 (555) 12-34" becomes "+9965551234".
        _state.value = _state.value.copy(phone = value.filter { it.isDigit() || it == '+' })
    }
    fun onCodeChange(value: String) {
        // Drops non-digits and cuts the code to six, so "12a3456789" becomes "123456".
        _state.value = _state.value.copy(code = value.filter { it.isDigit() }.take(6))
    }

    private fun normalizePhone(raw: String): String {
        // убираем пробелы, скобки, дефисы; 0XXXXXXXXX -> +996XXXXXXXXX
        var digits = raw.filter { it.isDigit() }
        // For example, "0 555 123 456" gives digits "0555123456", then "555123456", then
        // "996555123456", and the result is "+996555123456". A number already typed as
        // "+996555123456" passes through unchanged.
        if (digits.startsWith("0")) digits = digits.drop(1)
        if (!digits.startsWith("996")) digits = "996$digits"
        return "+$digits"
    }

    fun requestCode(activity: Activity) {
        val phone = normalizePhone(_state.value.phone)
        // A full number has 12 digits, counting the country code. A local number that is too
        // short, such as 8 digits plus 996, gives 11 and is rejected before Firebase is called.
        if (phone.filter { it.isDigit() }.length != 12) {
            _state.value = _state.value.copy(error = "Введите корректный номер телефона")
            return
        }
        // The old error is cleared before the asynchronous request, so the screen shows only the
        // result of this attempt.
        _state.value = _state.value.copy(loading = true, error = null)

        val options = PhoneAuthOptions.newBuilder(auth)
            .setPhoneNumber(phone)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(activity)
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // Switching to Code here, not in requestCode, means the code screen appears only
                // after Firebase has actually sent the SMS.
                override fun onCodeSent(id: String, token: PhoneAuthProvider.ForceResendingToken) {
                    verificationId = id
                    _state.value = _state.value.copy(loading = false, step = AuthStep.Code)
                }
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    // авто-верификация (instant / тестовый номер) — входим сразу
                    signIn(credential)
                }
                // The step stays Phone, so the user can fix the number and try again.
                override fun onVerificationFailed(e: FirebaseException) {
                    _state.value = _state.value.copy(
                        loading = false,
                        error = e.localizedMessage ?: "Не удалось отправить код"
                    )
                }
            })
            .build()

        // Returns at once; each result arrives later through the callbacks above.
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    fun verify() {
        val s = _state.value
        val id = verificationId
        if (id == null) {
            _state.value = s.copy(error = "Запросите код заново")
            return
        }
        // The input filter caps the code at six digits, so this check passes only for exactly six.
        if (s.code.length < 6) {
            _state.value = s.copy(error = "Введите 6-значный код из SMS")
            return
        }
        _state.value = s.copy(loading = true, error = null)
        val credential = PhoneAuthProvider.getCredential(id, s.code)
        signIn(credential)
    }

    private fun signIn(credential: PhoneAuthCredential) {
        auth.signInWithCredential(credential)
            .addOnSuccessListener { result ->
                val user = result.user ?: return@addOnSuccessListener
                // With false, Firebase returns the cached id token unless it has expired.
                user.getIdToken(false)?.addOnSuccessListener { tr ->
                    val idToken = tr.token ?: run {
                        _state.value = _state.value.copy(loading = false, error = "Не удалось получить токен")
                        return@addOnSuccessListener
                    }
                    // The Firebase listener is not a coroutine, so the suspend API call is
                    // launched in viewModelScope and is cancelled when the ViewModel is cleared.
                    viewModelScope.launch {
                        // On success the token pair is handed to AuthManager. On failure the error
                        // text comes from rtMessage.
                        apiCall { authService.firebaseLogin(FirebaseLoginBody(idToken)) }
                            .onSuccess { AuthManager.store(it.accessToken, it.refreshToken) }
                            .onFailure { _state.value = _state.value.copy(loading = false, error = it.rtMessage()) }
                    }
                }?.addOnFailureListener { e ->
                    _state.value = _state.value.copy(loading = false, error = e.localizedMessage ?: "Ошибка токена")
                }
            }
            .addOnFailureListener { e ->
                _state.value = _state.value.copy(loading = false, error = e.localizedMessage ?: "Неверный код")
            }
    }

    /**
     * Only the step and the error change; the phone, the code and verificationId are kept.
     */
    fun back() { _state.value = _state.value.copy(step = AuthStep.Phone, error = null) }
}
