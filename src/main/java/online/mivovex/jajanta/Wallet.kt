/*
 * Holds a wallet's totals; balance is recomputed on each read.
 */
package online.mivovex.jajanta

data class Wallet(val id: Long, val name: String, val opening: Long, val income: Long, val expense: Long) {
    val balance get() = opening + income - expense
}
