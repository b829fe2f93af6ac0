/*
 * Robolectric UI tests that drive MainActivity through visible text and tab tags. The helpers fill
 * fields by label and click after scrolling the node into view. see waits up to five seconds for
 * any node containing the text as a substring.
 */
package online.mivovex.jajanta

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Arguments alternate label and text. An odd count leaves a one-item chunk, and destructuring
     * that chunk throws.
     */
    private fun fill(vararg fields: String) = fields.toList().chunked(2).forEach { (label, text) -> rule.onNodeWithText(label).performTextReplacement(text) }
    private fun click(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).performScrollTo().performClick() }
    private fun see(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text, true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * useUnmergedTree is true because the tag sits on the icon inside the merged navigation item.
     */
    private fun tab(index: Int) = rule.onNodeWithTag("tab$index", true).performClick()
    private fun signIn(email: String, password: String = "rahasia123") { fill("Email", email, "Kata sandi", password); click("Masuk") }
    private fun register(email: String, confirmation: String = "rahasia123") {
        click("Belum punya akun? Daftar")
        fill("Nama", "Budi", "Email", email, "Kata sandi", "rahasia123", "Konfirmasi kata sandi", confirmation)
        click("Daftar")
    }

    /**
     * Checks masking and the eye button, then expects five wrong logins to show the generic error
     * and a sixth to report too many attempts.
     */
    @Test fun eyeButtonAndLockAfterFiveFailures() {
        // Ten bullets stand for the ten-character password. After the eye click they must be gone.
        fill("Kata sandi", "rahasia123"); see("••••••••••")
        rule.onNodeWithContentDescription("Lihat kata sandi").performClick()
        rule.onNodeWithText("••••••••••").assertDoesNotExist()
        repeat(5) { signIn("x@contoh.id", "salah"); see("Email atau kata sandi salah.") }
        signIn("x@contoh.id", "salah"); see("Terlalu banyak percobaan")
    }

    /**
     * Walks one account through a confirmation error, wallets, categories and an expense. It then
     * checks that a second account starts empty and that the first sees its entry again after
     * signing back in.
     */
    @Test fun registerRecordAndFindItAgainPerAccount() {
        register("ani@contoh.id", "lain12345"); see("Konfirmasi kata sandi tidak sama.")
        fill("Konfirmasi kata sandi", "rahasia123"); click("Daftar"); see("Belum ada transaksi.")
        tab(3)
        fill("Nama dompet", "Tunai", "Saldo awal", "1250000"); see("1.250.000")
        click("Tambah dompet"); see("berhasil")
        fill("Nama dompet", "Bank", "Saldo awal", "0"); click("Tambah dompet"); see("berhasil")
        tab(1)
        fill("Nama kategori", "Makan"); click("Tambah kategori"); see("berhasil")
        fill("Nama kategori", "Gaji"); click("Pemasukan", "Tambah kategori"); see("berhasil"); see("Makan")
        tab(2)
        // Saving with no wallet chosen is expected to be refused.
        fill("Nominal", "50000", "Catatan", "Bakso"); click("Simpan transaksi"); see("Pilih dompet terlebih dahulu.")
        // An opening balance of 1,250,000 minus 50,000 must show as Rp 1.200.000.
        click("Tunai", "Makan", "Simpan transaksi"); see("Pengeluaran Rp 50.000"); see("Rp 1.200.000")
        tab(4); see("ani@contoh.id"); click("Keluar")
        register("eko@contoh.id"); see("Belum ada transaksi.")
        tab(4); click("Keluar"); signIn("ani@contoh.id"); see("Bakso"); see("-Rp 50.000")
    }
}
