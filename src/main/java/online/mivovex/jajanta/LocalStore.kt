/*
 * Keeps accounts, wallets, categories and entries in one SQLite database and checks every input
 * before writing it. Registration and login hash passwords with PBKDF2 and a random salt per
 * account. Every other public method takes an account id: it tags new rows with that id and
 * filters reads by it. book() loads a whole account in three queries, with wallet income and
 * expense summed in SQL. All SQL goes through the private write and query helpers, which open the
 * writable or readable database on each call.
 */
package online.mivovex.jajanta

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Patterns
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** Accounts, wallets, categories and entries in the app's own SQLite database. */
class LocalStore(context: Context) : SQLiteOpenHelper(context, "jajanta.db", null, 1) {
    /**
     * Runs only when the database file is first created. UNIQUE on email backs the duplicate check
     * in register. UNIQUE (account, submission) is what lets addEntry drop a form that is sent
     * twice.
     */
    override fun onCreate(db: SQLiteDatabase) = listOf(
        "CREATE TABLE account (id INTEGER PRIMARY KEY, name TEXT, email TEXT UNIQUE, salt BLOB, hash BLOB)",
        "CREATE TABLE wallet (id INTEGER PRIMARY KEY, account INTEGER, name TEXT, opening INTEGER)",
        "CREATE TABLE category (id INTEGER PRIMARY KEY, account INTEGER, name TEXT, type TEXT)",
        "CREATE TABLE entry (id INTEGER PRIMARY KEY, account INTEGER, wallet INTEGER, category INTEGER, type TEXT, amount INTEGER, " +
            "note TEXT, date TEXT, submission TEXT, UNIQUE (account, submission))",
    ).forEach(db::execSQL)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Checks run in order: name, email format, password length, confirmation, then email
     * uniqueness. Any failing check throws before anything is written.
     */
    fun register(name: String, email: String, password: String, confirmation: String): Account {
        val clean = Rules.name(name)
        // Trimming and lowercasing here, and the same in login, make mixed-case or padded input
        // map to one stored address.
        val mail = email.trim().lowercase()
        require(Patterns.EMAIL_ADDRESS.matcher(mail).matches()) { "Format email tidak valid." }
        require(password.length >= 8) { "Kata sandi minimal 8 karakter." }
        require(password == confirmation) { "Konfirmasi kata sandi tidak sama." }
        // Local helper used twice: before the insert it must return nothing, and after it, it
        // returns the new row's id.
        fun id() = query("SELECT id FROM account WHERE email = ?", mail) { it.getLong(0) }
        require(id().isEmpty()) { "Email sudah terdaftar." }
        // Sixteen fresh random bytes per account are stored beside the hash, so login can
        // recompute the hash with the same salt.
        val salt = ByteArray(16).also(SecureRandom()::nextBytes)
        write("INSERT INTO account (name, email, salt, hash) VALUES (?, ?, ?, ?)", clean, mail, salt, hash(password, salt))
        // Email is unique, so this lookup finds exactly the row just inserted.
        return Account(id().first(), clean, mail)
    }

    /**
     * Recomputes the hash with the stored salt and compares it with MessageDigest.isEqual. An
     * unknown email and a wrong password both end in the same exception and message.
     */
    fun login(email: String, password: String): Account =
        query("SELECT id, name, email, salt, hash FROM account WHERE email = ?", email.trim().lowercase()) {
            Account(it.getLong(0), it.getString(1), it.getString(2)).takeIf { _ -> MessageDigest.isEqual(hash(password, it.getBlob(3)), it.getBlob(4)) }
        }.firstOrNull() ?: throw IllegalArgumentException("Email atau kata sandi salah.")

    fun book(accountId: Long) = Book(
        query("SELECT w.id, w.name, w.opening, TOTAL(CASE e.type WHEN 'income' THEN e.amount END), TOTAL(CASE e.type WHEN 'expense' THEN e.amount END) " +
            "FROM wallet w LEFT JOIN entry e ON e.wallet = w.id WHERE w.account = ? GROUP BY w.id ORDER BY w.id", accountId) {
            // TOTAL gives 0.0 rather than NULL for a wallet with no entries, so getLong reads 0.
            // Each CASE leaves the other type out of its sum. Example: opening 100, one income of
            // 50 and one expense of 30 yield Wallet(id, name, 100, 50, 30).
            Wallet(it.getLong(0), it.getString(1), it.getLong(2), it.getLong(3), it.getLong(4))
        },
        query("SELECT id, name, type FROM category WHERE account = ? ORDER BY id", accountId) { Category(it.getLong(0), it.getString(1), it.getString(2)) },
        query("SELECT e.id, e.type, e.amount, e.note, e.date, w.name, COALESCE(c.name, '-') FROM entry e JOIN wallet w ON w.id = e.wallet " +
            "LEFT JOIN category c ON c.id = e.category WHERE e.account = ? ORDER BY e.date DESC, e.id DESC", accountId) {
            // COALESCE shows '-' for entries whose category is null after the LEFT JOIN. Rows sort
            // by date text descending, then by id, so entries on the same day list the later
            // insert first.
            Entry(it.getLong(0), it.getString(1), it.getLong(2), it.getString(3), it.getString(4), it.getString(5), it.getString(6))
        },
    )

    /**
     * Name and amount pass through Rules before the insert, so a rejected value throws and nothing
     * is written. Unlike entry amounts, a zero opening balance is allowed here.
     */
    fun addWallet(accountId: Long, name: String, amount: String) =
        write("INSERT INTO wallet (account, name, opening) VALUES (?, ?, ?)", accountId, Rules.name(name), Rules.amount(amount, allowZero = true))

    fun addCategory(accountId: Long, name: String, type: String) =
        write("INSERT INTO category (account, name, type) VALUES (?, ?, ?)", accountId, Rules.name(name), type(type))

    /**
     * Wallet and, if given, category must belong to the account. A null category is stored as
     * NULL, which book() later shows as '-'.
     */
    fun addEntry(accountId: Long, walletId: Long, categoryId: Long?, type: String, amount: String, note: String, date: String, submission: String) {
        require(owns("wallet", accountId, walletId)) { "Dompet tidak ditemukan." }
        require(categoryId == null || owns("category", accountId, categoryId)) { "Kategori tidak ditemukan." }
        // A key already recorded for the account is ignored: a form sent twice records once.
        write("INSERT OR IGNORE INTO entry (account, wallet, category, type, amount, note, date, submission) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            accountId, walletId, categoryId, type(type), Rules.amount(amount), note.trim(), Rules.date(date), submission)
    }

    /**
     * `in` on a Map checks its keys, so only the keys of the top-level types map pass. The input
     * is returned unchanged.
     */
    private fun type(type: String) = type.also { require(it in types) { "Jenis harus pemasukan atau pengeluaran." } }

    /**
     * table is spliced into the SQL text; the only callers pass the literals "wallet" and
     * "category". The row lambda maps nothing because only whether a row exists matters.
     */
    private fun owns(table: String, accountId: Long, id: Long) = query("SELECT id FROM $table WHERE id = ? AND account = ?", id, accountId) {}.isNotEmpty()

    /**
     * 120,000 iterations and a 256-bit key give a 32-byte hash. register and login share this
     * function, so changing the parameters stops stored hashes from matching.
     */
    private fun hash(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 120_000, 256)).encoded

    /**
     * args goes in as the bind array, so a null category binds as NULL and the salt and hash byte
     * arrays bind as BLOBs.
     */
    private fun write(sql: String, vararg args: Any?) = writableDatabase.execSQL(sql, args)

    /**
     * rawQuery takes only string arguments, so each arg goes through toString; a Long id becomes
     * its digits. `use` closes the cursor even if row throws.
     */
    private fun <T> query(sql: String, vararg args: Any, row: (Cursor) -> T): List<T> =
        readableDatabase.rawQuery(sql, args.map(Any::toString).toTypedArray()).use { buildList { while (it.moveToNext()) add(row(it)) } }
}
