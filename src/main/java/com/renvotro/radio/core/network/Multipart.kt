/*
 * Builds OkHttp multipart pieces: plain-text form values, and JPEG file parts from raw bytes.
 */
package com.renvotro.radio.core.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Multipart-хелперы для форм с фото. */
fun textPart(value: String): RequestBody = value.toRequestBody("text/plain".toMediaType())

/**
 * The bytes are always sent as image/jpeg; fileName only sets the part's filename.
 */
fun imagePart(field: String, bytes: ByteArray, fileName: String = "image.jpg"): MultipartBody.Part =
    MultipartBody.Part.createFormData(field, fileName, bytes.toRequestBody("image/jpeg".toMediaType()))
