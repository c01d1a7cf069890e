package com.lorvera.rhsdk.oss.share

/** The share targets that ShareManager handles. */
enum class SharePlatform {
    Facebook, System, WhatsApp, Line, Telegram
}
