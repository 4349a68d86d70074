/*
 * Maps a country code to its flag drawable, using flag_unknown for any code not listed.
 */
package core.shared

import amoled.vpn.alpha.open.R
import java.util.Locale

object CountryFlags {

    /**
     * The code is uppercased with Locale.ROOT, so "de" and "DE" both give flag_de.
     */
    fun resourceOf(countryCode: String) = when (countryCode.uppercase(Locale.ROOT)) {
        "US" -> R.drawable.flag_us
        "GB" -> R.drawable.flag_gb
        "DE" -> R.drawable.flag_de
        "JP" -> R.drawable.flag_jp
        "SG" -> R.drawable.flag_sg
        "CA" -> R.drawable.flag_ca
        else -> R.drawable.flag_unknown
    }
}
