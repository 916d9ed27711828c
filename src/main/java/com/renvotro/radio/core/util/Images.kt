/*
 * Turns a content Uri into JPEG bytes, downscaled when the image is larger than the limit.
 */
package com.renvotro.radio.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream

/** Reads a picked image, scales it to at most [maxSide] px and gives JPEG bytes, or null if unreadable. */
fun readCompressedImage(ctx: Context, uri: Uri, maxSide: Int = 1280): ByteArray? = runCatching {
    // A null stream or an undecodable image makes the whole function return null, and so does any
    // exception caught by runCatching.
    val bitmap = ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
    // Scales from the longer side: 4000x3000 with maxSide 1280 gives 0.32 and 1280x960, while
    // 800x600 gives 1.6 and is kept as it is, never enlarged.
    val scale = maxSide.toFloat() / maxOf(bitmap.width, bitmap.height)
    val scaled = if (scale < 1f) {
        Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    } else bitmap
    // Compressed at JPEG quality 85 into memory.
    ByteArrayOutputStream().use { out ->
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
        out.toByteArray()
    }
}.getOrNull()
