/*
 * Holds the Compose state for the signed-in account, its book, a busy flag and a one-shot message,
 * and runs store work on the IO dispatcher. Sign-in goes through authenticate, which loads the
 * book before setting the account. Wallet, category and entry additions go through run, which
 * reloads that book afterwards. Both paths refuse to start while busy is set and clear it in
 * finally, so only one of their tasks is in flight at a time.
 */
package online.mivovex.jajanta

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppModel(app: Application) : AndroidViewModel(app) {
    private val store = LocalStore(app)
    /**
     * Counts failed authenticate calls since the last success or lockout, and resets to zero when
     * either happens.
     */
    private var attempts = 0
    /**
     * Wall-clock milliseconds before which authenticate is refused; 0 means no lock is set.
     */
    private var blockedUntil = 0L

    var account by mutableStateOf<Account?>(null)
        private set

    var book by mutableStateOf(Book())
        private set

    var busy by mutableStateOf(false)
        private set

    var message by mutableStateOf<String?>(null)
        private set

    fun dismiss() { message = null }

    /**
     * The success text and done run only if both task and the book reload finish without throwing;
     * on failure done is skipped.
     */
    private fun run(success: String? = null, task: () -> Unit, done: () -> Unit = {}) {
        if (busy) return
        busy = true
        message = null
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { task() }
                // Reload the book so the screen reflects the change
                account?.let { user -> book = withContext(Dispatchers.IO) { store.book(user.id) } }
                message = success
                done()
            } catch (error: Exception) {
                // Validation failures raised as IllegalArgumentException or IllegalStateException
                // show their own text; any other error gets a fixed retry message.
                message = if (error is IllegalArgumentException || error is IllegalStateException) {
                    error.message
                } else {
                    "Belum berhasil menyimpan. Silakan coba lagi."
                }
            } finally {
                busy = false
            }
        }
    }

    fun authenticate(register: Boolean, name: String, email: String, password: String, confirmation: String) {
        if (busy) return
        // For example, a fifth failure at time t sets the lock to t+60000, so a call at t+59999 is
        // rejected here without counting as another attempt.
        if (System.currentTimeMillis() < blockedUntil) {
            message = "Terlalu banyak percobaan. Tunggu satu menit."
            return
        }
        busy = true
        message = null
        viewModelScope.launch {
            try {
                val opened = withContext(Dispatchers.IO) {
                    if (register) store.register(name, email, password, confirmation)
                    else store.login(email, password)
                }
                // The book loads before account is set, so a failed load leaves account null and
                // counts as a failed attempt.
                book = withContext(Dispatchers.IO) { store.book(opened.id) }
                account = opened
                attempts = 0
            } catch (error: Exception) {
                // Lock sign-in for a minute after five failed tries
                attempts += 1
                if (attempts >= 5) {
                    blockedUntil = System.currentTimeMillis() + 60_000
                    // Resetting after the lock means another five failures are needed to lock
                    // again.
                    attempts = 0
                }
                message = if (error is IllegalArgumentException || error is IllegalStateException) {
                    error.message
                } else {
                    "Akun belum bisa dibuka. Coba lagi."
                }
            } finally {
                busy = false
            }
        }
    }

    fun wallet(name: String, amount: String, done: () -> Unit) {
        // With no account signed in, these calls return silently, without a message.
        val user = account ?: return
        run("Dompet berhasil ditambahkan.", { store.addWallet(user.id, name, amount) }, done)
    }

    fun category(name: String, type: String, done: () -> Unit) {
        val user = account ?: return
        run("Kategori berhasil ditambahkan.", { store.addCategory(user.id, name, type) }, done)
    }

    fun entry(wallet: Long?, category: Long?, type: String, amount: String, note: String, date: String, submission: String, done: () -> Unit) {
        val user = account ?: return
        // The wallet is checked before run, so a missing wallet never sets busy; a null category
        // is passed on to the store unchanged.
        if (wallet == null) {
            message = "Pilih dompet terlebih dahulu."
            return
        }
        run("Transaksi berhasil dicatat.", {
            store.addEntry(user.id, wallet, category, type, amount, note, date, submission)
        }, done)
    }

    fun logout() {
        // Ignored while busy, so a sign-in still in flight cannot set the account again after it
        // has been cleared.
        if (busy) return
        account = null
        book = Book()
        message = null
    }

    override fun onCleared() {
        store.close()
    }
}
