/*
 * Robolectric tests of LocalStore on a real SQLite database. They cover registration rules, login
 * normalisation, wallet ownership, dropping a resent submission and wallet totals.
 */
package online.mivovex.jajanta

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val store = LocalStore(ApplicationProvider.getApplicationContext())
    /**
     * Passes only if the action throws IllegalArgumentException, which is the type the store's
     * require checks raise.
     */
    private fun refused(action: () -> Unit) = assertThrows(IllegalArgumentException::class.java, action)
    private fun register(name: String, email: String, password: String = "rahasia123") = store.register(name, email, password, password)

    @Test fun accountRulesAndEntriesKeptPerAccount() {
        // Name and email come back trimmed and lowercased, so the later login with different case
        // and a leading space still matches.
        val ani = register(" Ani ", "ANI@contoh.id ")
        refused { register(" ", "b@contoh.id") }
        refused { register("B", "b@") }
        refused { register("B", "b@contoh.id", "pendek") }
        refused { register("B", "ani@contoh.id") }
        refused { store.login("ani@contoh.id", "rahasia124") }
        assertEquals(Account(ani.id, "Ani", "ani@contoh.id"), store.login(" Ani@contoh.id", "rahasia123"))
        val eko = register("Eko", "eko@contoh.id").id
        store.addWallet(ani.id, "Tunai", "100")
        val wallet = store.book(ani.id).wallets[0].id
        // The second account cannot post to a wallet owned by the first.
        refused { store.addEntry(eko, wallet, null, "income", "5", "", "2024-01-01", "x") }
        // The same submission key twice records one income of 50, so the totals read opening 100,
        // income 50 and expense 30.
        repeat(2) { store.addEntry(ani.id, wallet, null, "income", "50", "", "2024-01-01", "a") }
        store.addEntry(ani.id, wallet, null, "expense", "30", "", "2024-01-02", "b")
        assertEquals(Wallet(wallet, "Tunai", 100, 50, 30), store.book(ani.id).wallets[0])
        // Entries come back with the newest date first.
        assertEquals(listOf("2024-01-02", "2024-01-01"), store.book(ani.id).entries.map { it.date })
    }
}
