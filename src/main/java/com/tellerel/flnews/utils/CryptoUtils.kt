package com.tellerel.flnews.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object CryptoUtils {
    /** The password as the API takes it: SHA-256 of its UTF-8 bytes in lowercase hex; null if the digest is missing. */
    fun encrypt(password: String): String? = try {
        // toByteArray uses UTF-8 by default. Each byte becomes two hex digits, giving 64 in all.
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
    } catch (e: NoSuchAlgorithmException) {
        null
    }
}
