/*
 * Validates raw input for rupiah amounts, names and dates, returning a normalized value or
 * throwing with an Indonesian message.
 */
package online.mivovex.jajanta

import java.time.LocalDate

object Rules {
    fun amount(raw: String, allowZero: Boolean = false): Long = raw.let {
        // Only 1–12 ASCII digits pass, so even 999999999999 fits a Long.
        if (!Regex("[0-9]{1,12}").matches(it)) throw IllegalArgumentException("Masukkan nominal rupiah yang valid (maksimal 12 angka).")
        it.toLong().also { n -> require(if (allowZero) n >= 0 else n > 0) { "Nominal harus lebih dari Rp 0." } }
    }
    fun name(raw: String): String = raw.trim().replace(Regex("\\s+"), " ").also { require(it.length in 1..40) { "Nama harus terdiri dari 1–40 karakter." } }
    /**
     * Accepts ISO dates from 1900-01-01 through today inclusive; a parse failure throws
     * IllegalStateException.
     */
    fun date(raw: String): String = runCatching { LocalDate.parse(raw) }.getOrElse { throw IllegalStateException("Tanggal tidak valid. Gunakan YYYY-MM-DD.") }.also { require(!it.isBefore(LocalDate.of(1900, 1, 1)) && !it.isAfter(LocalDate.now())) { "Tanggal tidak boleh melewati hari ini." } }.toString()
}
