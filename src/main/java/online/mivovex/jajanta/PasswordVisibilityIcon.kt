/*
 * Draws the password field's eye icon. When visible is true, it shows the crossed-out icon with a
 * "hide" description, otherwise the open eye with a "show" description, so both describe what a
 * tap would do.
 */
package online.mivovex.jajanta

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PasswordVisibilityIcon(
  private val visible: MutableState<Boolean>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Both reads of visible.value subscribe this composable, so the icon redraws when the state
    // flips.
    Icon(
      imageVector = if (visible.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
      contentDescription = if (visible.value) "Sembunyikan kata sandi" else "Lihat kata sandi",
    )
  }
}
