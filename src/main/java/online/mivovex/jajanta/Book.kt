/*
 * Groups wallets, categories and entries, summing wallet totals into book-wide figures.
 */
package online.mivovex.jajanta

data class Book(
    val wallets: List<Wallet> = emptyList(),
    val categories: List<Category> = emptyList(),
    val entries: List<Entry> = emptyList(),
) {
    /**
     * Recomputed on every access; with no wallets it gives 0.
     */
    val balance: Long get() = wallets.sumOf { it.balance }
    val income: Long get() = wallets.sumOf { it.income }
    val expense: Long get() = wallets.sumOf { it.expense }
}
