/*
 * Shows a digit string with dots between thousands while mapping cursor offsets between the raw
 * and dotted text.
 */
package online.mivovex.jajanta

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class RupiahTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        // Group digits by thousands from the right, separated by dots.
        val out = raw.reversed().chunked(3).joinToString(".").reversed()
        return TransformedText(AnnotatedString(out), object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                if (offset == 0) return 0
                var seen = 0
                // Places the cursor after the offset-th digit: in "1.234", offset 2 maps to 3.
                out.forEachIndexed { i, c -> if (c.isDigit()) seen += 1; if (seen == offset) return i + 1 }
                return out.length
            }
            // Counts digits before the cursor, capped at the raw length.
            override fun transformedToOriginal(offset: Int) = minOf(out.take(offset).count { it.isDigit() }, raw.length)
        })
    }
}
