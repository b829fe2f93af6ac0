/*
 * Builds one navigation bar item for each entry in navigation, using the entry's position as its
 * tab index. Clicking an item stores that index in selected and calls model.dismiss().
 */
package online.mivovex.jajanta

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

class MainShellNavItems(
  private val selected: MutableIntState,
  private val model: AppModel,
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) = with(scope) {
    navigation.forEachIndexed { index, nav ->
      val onClick = remember(selected, index, model) {
        {
          selected.intValue = index
          model.dismiss()
        }
      }
      NavigationBarItem(
        selected = selected.intValue == index,
        onClick = onClick,
        icon = { NavItemIcon(index, nav) },
        label = { NavItemLabel(nav) },
        alwaysShowLabel = true,
      )
    }
  }
}
