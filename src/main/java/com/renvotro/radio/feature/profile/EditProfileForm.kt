/*
 * Holds edited profile fields; the district may be null and the avatar bytes default to null.
 */
package com.renvotro.radio.feature.profile

data class EditProfileForm(
    val name: String,
    val nickname: String,
    val bio: String,
    val district: String?,
    val interests: List<String>,
    val avatarBytes: ByteArray? = null
)
