/*
 * The two screens of the login flow, in their usual order.
 */
package com.renvotro.radio.feature.auth

enum class AuthStep { Phone, Code }
