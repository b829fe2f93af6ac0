/*
 * Compose UI: one activity shows the sign-in form while AppModel has no account, then a scaffold
 * with a bottom navigation bar and a content area. Screens read model.book and hand raw form text
 * to AppModel methods, passing callbacks that clear the form or call done. Submit buttons are
 * disabled while model.busy is true. Shared helpers build labelled fields, chip pickers, cards and
 * rupiah text. The top-level types map supplies both the accepted entry types and their labels.
 */
package online.mivovex.jajanta

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import java.util.UUID
import kotlin.math.abs

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // viewModel() keeps one AppModel across configuration changes. The screen shown
                // follows model.account each time this recomposes.
                val model: AppModel = viewModel()
                val user = model.account
                if (user == null) SignIn(model) else Shell(model, user)
            }
        }
    }
}

/**
 * One form serves both modes. register only shows or hides the name and confirmation fields, so
 * text typed before switching modes is kept.
 */
@Composable
fun SignIn(model: AppModel) {
    var register by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Jajanta", style = MaterialTheme.typography.headlineMedium)
        model.message?.let { Notice(it) }
        if (register) Field("Nama", name) { name = it }
        Field("Email", email) { email = it }
        Field("Kata sandi", password, secret = true) { password = it }
        if (register) Field("Konfirmasi kata sandi", confirmation, secret = true) { confirmation = it }
        // Name and confirmation are passed even in sign-in mode, together with the register flag.
        Button({ model.authenticate(register, name, email, password, confirmation) }, Modifier.fillMaxWidth(), !model.busy) {
            Text(if (register) "Daftar" else "Masuk")
        }
        TextButton({ register = !register; model.dismiss() }) { Text(if (register) "Sudah punya akun? Masuk" else "Belum punya akun? Daftar") }
    }
}

@Composable
fun Shell(model: AppModel, user: Account) {
    // Tab index shared by the navigation bar and the content. It is held with remember, so
    // recreating the activity starts again at tab 0.
    val selected = remember { mutableIntStateOf(0) }
    Scaffold(bottomBar = { NavigationBar { MainShellNavItems(selected, model)(this) } }) { padding ->
        Box(Modifier.padding(padding).fillMaxSize(), Alignment.TopCenter) { MainShellColumnContent(model, selected, user)() }
    }
}

class NavItem(val label: String, val icon: ImageVector)

/**
 * AppTest reaches tabs through the tab$index tag and expects 1 categories, 2 record, 3 wallets and
 * 4 profile, matching this order.
 */
val navigation = listOf(
    NavItem("Beranda", Icons.Outlined.Home),
    NavItem("Kategori", Icons.Outlined.Category),
    NavItem("Catat", Icons.Outlined.AddCircle),
    NavItem("Dompet", Icons.Outlined.AccountBalanceWallet),
    NavItem("Profil", Icons.Outlined.Person),
)

/**
 * Keys are the type strings stored in the database and checked by LocalStore; values are the
 * labels shown. mapOf keeps insertion order, so expense is the first chip.
 */
val types = mapOf("expense" to "Pengeluaran", "income" to "Pemasukan")

@Composable
fun NavItemIcon(index: Int, item: NavItem) = Icon(item.icon, null, Modifier.testTag("tab$index"))

@Composable
fun NavItemLabel(item: NavItem) = Text(item.label)

@Composable
fun Notice(text: String) = Card(Modifier.fillMaxWidth()) { Text(text, Modifier.padding(12.dp)) }

/**
 * Groups the absolute value and puts the sign in front. Example: -50000 gives "-Rp 50.000".
 */
fun rupiah(amount: Long) = (if (amount < 0) "-Rp " else "Rp ") + RupiahTransformation().filter(AnnotatedString("${abs(amount)}")).text

fun totals(income: Long, expense: Long) = "Pemasukan ${rupiah(income)} · Pengeluaran ${rupiah(expense)}"

/** `secret` hides the text behind an eye button; `digits` keeps digits only, shown grouped. */
@Composable
fun Field(label: String, value: String, secret: Boolean = false, digits: Boolean = false, change: (String) -> Unit) {
    val visible = remember { mutableStateOf(false) }
    OutlinedTextField(
        value, { change(if (digits) it.filter(Char::isDigit) else it) }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = if (digits) RupiahTransformation() else if (secret && !visible.value) PasswordVisualTransformation() else VisualTransformation.None,
        trailingIcon = if (secret) { { IconButton({ visible.value = !visible.value }) { PasswordVisibilityIcon(visible)() } } } else null,
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun <T> Chips(label: String, options: List<Pair<T, String>>, selected: T, pick: (T) -> Unit) {
    Text(label)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, text) -> FilterChip(selected == value, { pick(value) }, { Text(text) }) }
    }
}

/**
 * amount defaults to empty, so cards without a figure leave the right column blank.
 */
@Composable
fun Item(title: String, detail: String, amount: String = "") = Card(Modifier.fillMaxWidth()) {
    Row(Modifier.padding(12.dp)) {
        Column(Modifier.weight(1f)) { Text(title, fontWeight = FontWeight.Bold); Text(detail) }
        Text(amount, fontWeight = FontWeight.Bold)
    }
}

/**
 * Blank parts of the detail line are dropped, so an entry without a note shows only date · wallet.
 * The sign is added from the entry type.
 */
@Composable
fun Dashboard(book: Book) {
    Item("Total saldo", totals(book.income, book.expense), rupiah(book.balance))
    Text("Transaksi", style = MaterialTheme.typography.titleMedium)
    if (book.entries.isEmpty()) Text("Belum ada transaksi.")
    book.entries.forEach {
        Item(it.category, listOf(it.date, it.wallet, it.note).filter(String::isNotBlank).joinToString(" · "),
            (if (it.type == "income") "+" else "-") + rupiah(it.amount))
    }
}

@Composable
fun Categories(model: AppModel) {
    // After a save, the callback clears only the name, so the chosen type stays selected.
    var name by remember { mutableStateOf("") }
    var type by remember { mutableStateOf("expense") }
    Field("Nama kategori", name) { name = it }
    Chips("Jenis", types.toList(), type) { type = it }
    Button({ model.category(name, type) { name = "" } }, enabled = !model.busy) { Text("Tambah kategori") }
    // getValue throws for a key missing from types; LocalStore.type only stores those keys.
    model.book.categories.forEach { Item(it.name, types.getValue(it.type)) }
}

@Composable
fun Wallets(model: AppModel) {
    var name by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    Field("Nama dompet", name) { name = it }
    Field("Saldo awal", amount, digits = true) { amount = it }
    Button({ model.wallet(name, amount) { name = ""; amount = "" } }, enabled = !model.busy) { Text("Tambah dompet") }
    model.book.wallets.forEach { Item(it.name, totals(it.income, it.expense), rupiah(it.balance)) }
}

@Composable
fun Record(model: AppModel, done: () -> Unit) {
    // wallet starts null; AppTest expects saving without one to be refused with a message.
    var wallet by remember { mutableStateOf<Long?>(null) }
    var type by remember { mutableStateOf("expense") }
    var category by remember { mutableStateOf<Long?>(null) }
    var amount by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var date by remember { mutableStateOf(LocalDate.now().toString()) }
    // Created once while Record stays in composition and sent with every save, so repeated taps
    // reuse the key and LocalStore records the entry once. A new composition of Record makes a new
    // key.
    val submission = remember { UUID.randomUUID().toString() }
    Chips("Dompet", model.book.wallets.map { it.id to it.name }, wallet) { wallet = it }
    // Changing type clears category, because the category chips list only categories of the chosen
    // type.
    Chips("Jenis", types.toList(), type) { type = it; category = null }
    Chips("Kategori", listOf(null to "Tanpa kategori") + model.book.categories.filter { it.type == type }.map { it.id to it.name }, category) { category = it }
    Field("Nominal", amount, digits = true) { amount = it }
    Field("Catatan", note) { note = it }
    Field("Tanggal (YYYY-MM-DD)", date) { date = it }
    Button({ model.entry(wallet, category, type, amount, note, date, submission, done) }, enabled = !model.busy) { Text("Simpan transaksi") }
}

@Composable
fun Profile(model: AppModel, user: Account) {
    Item(user.name, user.email)
    OutlinedButton({ model.logout() }) { Text("Keluar") }
}
