package com.alpha.bean

/** A server of the list; isVip is cleared when an unlock reward is earned for it. */
class VpnServerBean(
        val id: String = "",
        val name: String = "",
        val countryCode: String = "",
        var isVip: Boolean = false,
        val isDefault: Boolean = false,
        val addTimeMinutes: Int = 0
)
