// Stand-in for Firebase phone auth (com.google.firebase.auth), which no registry serves. Only the
// members AuthViewModel calls. Nothing is sent: verifyPhoneNumber makes a random six-digit code that a
// run or test reads with PhoneAuthProvider.codeSentTo(phone); signInWithCredential accepts only that
// code and gives a user whose id token ("phone:<number>") the server stand-in's auth/firebase exchanges
// for the app's tokens.
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class FirebaseAuth private constructor() {
    var languageCode: String? = null

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val sent = PhoneAuthProvider.pending[credential.verificationId]
        return if (sent != null && sent.second == credential.smsCode) {
            Tasks.forResult(AuthResult(FirebaseUser(sent.first)))
        } else {
            // A wrong code or unknown id fails with a plain FirebaseException, whereas Firebase
            // gives FirebaseAuthInvalidCredentialsException.
            Tasks.forException(FirebaseException("The sms verification code used to create the phone auth credential is invalid."))
        }
    }

    companion object {
        private val instance = FirebaseAuth()
        fun getInstance(): FirebaseAuth = instance
    }
}

class AuthResult(val user: FirebaseUser?)

class FirebaseUser(val phoneNumber: String) {
    /**
     * forceRefresh is ignored, and the token is plain text rather than the signed JWT that
     * Firebase returns.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult("phone:$phoneNumber"))
}

class GetTokenResult(val token: String?)

class PhoneAuthCredential(val verificationId: String, val smsCode: String)

class PhoneAuthOptions private constructor(
    val phoneNumber: String,
    val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
) {
    class Builder(private val auth: FirebaseAuth) {
        private var phone = ""
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
        fun setPhoneNumber(phone: String) = apply { this.phone = phone }
        /**
         * Timeout and activity are ignored; Firebase uses them for SMS auto-retrieval and
         * reCAPTCHA.
         */
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }
        fun build() = PhoneAuthOptions(phone, requireNotNull(callbacks))
    }

    companion object {
        fun newBuilder(auth: FirebaseAuth) = Builder(auth)
    }
}

object PhoneAuthProvider {
    /** verificationId -> (phone, code) of each code "sent". */
    internal val pending = mutableMapOf<String, Pair<String, String>>()

    abstract class OnVerificationStateChangedCallbacks {
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
    }

    class ForceResendingToken

    fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val id = UUID.randomUUID().toString()
        pending[id] = options.phoneNumber to Random.nextInt(100000, 1000000).toString()
        // onCodeSent runs at once inside this call, and onVerificationCompleted is never called;
        // Firebase calls back asynchronously.
        options.callbacks.onCodeSent(id, ForceResendingToken())
    }

    fun getCredential(verificationId: String, code: String) = PhoneAuthCredential(verificationId, code)

    /** The last code "sent" by SMS to [phone], or null. */
    fun codeSentTo(phone: String): String? = pending.values.lastOrNull { it.first == phone }?.second
}
