/*
 * Immutable entry record; type, date, wallet and category are plain strings.
 */
package online.mivovex.jajanta

data class Entry(
    val id: Long,
    val type: String,
    val amount: Long,
    val note: String,
    val date: String,
    val wallet: String,
    val category: String,
)
