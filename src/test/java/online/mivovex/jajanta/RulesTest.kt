/*
 * Unit tests for the input rules and for the cursor mapping of grouped rupiah digits.
 */
package online.mivovex.jajanta

import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.*
import org.junit.Test
import java.time.LocalDate

class RulesTest {
    /**
     * Zero passes only with allowZero, and separators and a 13-digit number are rejected. Names
     * are trimmed and inner runs of spaces collapsed. A non-ISO date and tomorrow's date are
     * rejected with different exception types.
     */
    @Test fun amountNameAndDate() {
        assertEquals(0L, Rules.amount("0", allowZero = true))
        listOf("0", "1.000", "1234567890123").forEach { assertThrows(IllegalArgumentException::class.java) { Rules.amount(it) } }
        assertEquals("Ani Budi", Rules.name("  Ani   Budi "))
        assertThrows(IllegalStateException::class.java) { Rules.date("1/2/2024") }
        assertThrows(IllegalArgumentException::class.java) { Rules.date(LocalDate.now().plusDays(1).toString()) }
    }

    /**
     * "1234567" is shown as "1.234.567". Original offset 1 stays before the first dot at 1, while
     * 2 jumps to 3. Transformed offsets 1 and 2, on either side of that dot, both map back to 1.
     */
    @Test fun rupiahOffsets() {
        val mapping = RupiahTransformation().filter(AnnotatedString("1234567")).offsetMapping
        assertEquals(listOf(0, 1, 3, 4, 5, 7, 8, 9), (0..7).map(mapping::originalToTransformed))
        assertEquals(listOf(0, 1, 1, 2, 3, 4, 4, 5, 6, 7), (0..9).map(mapping::transformedToOriginal))
    }
}
