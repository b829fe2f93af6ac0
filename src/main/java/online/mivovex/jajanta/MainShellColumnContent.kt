/*
 * Renders the main screen body as a vertically scrolling column, capped at 480dp wide, with an
 * optional notice on top and one tab's content below it. The content shown is picked by the
 * integer in selected, where 0 to 4 each map to one screen and any other value shows only the
 * notice and trailing spacer.
 */
package online.mivovex.jajanta

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class MainShellColumnContent(
  private val model: AppModel,
  private val selected: MutableIntState,
  private val user: Account,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(
      modifier = Modifier
        .widthIn(max = 480.dp)
        .fillMaxWidth()
        .verticalScroll(rememberScrollState())
        .padding(20.dp),
      verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
      model.message?.let { Notice(it) }
      // Reading intValue here subscribes this composable, so writing selected elsewhere recomposes
      // and swaps the screen.
      when (selected.intValue) {
        0 -> Dashboard(model.book)
        1 -> Categories(model)
        // Recording switches over to the wallets tab.
        2 -> Record(model, remember(selected) { { selected.intValue = 3 } })
        3 -> Wallets(model)
        4 -> Profile(model, user)
      }
      // Adds 12dp on top of the 18dp arrangement gap after the last child.
      Spacer(Modifier.height(12.dp))
    }
  }
}
