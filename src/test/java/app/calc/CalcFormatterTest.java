package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The formatting rules that the display, the history and the ANS and MR keys rest on. */
public class CalcFormatterTest {

    @Test
    public void numbersAndExponentsForTheDisplay() {
        assertEquals("3", CalcFormatter.format(3.0));
        assertEquals("2.5", CalcFormatter.format(2.5));
        // Small values keep E notation in plain output.
        assertEquals("1.5E-7", CalcFormatter.format(1.5E-7));
        // The exponent becomes ×10 with a superscript. A number without an E is returned
        // unchanged.
        assertEquals("1.5×10<sup><small><small>-7</small></small></sup>", CalcFormatter.toHtmlExponent("1.5E-7"));
        assertEquals("12", CalcFormatter.toHtmlExponent("12"));
    }

    @Test
    public void functionNamesInverseFirstAndNegateAsAMinus() {
        assertEquals("sin<sub><small><small><small>D</small></small></small></sub>"
                        + "<sup><small><small><small>-1</small></small></small></sup>[1]+[-2]",
                CalcFormatter.toHtmlFunctionNames("asind[1]+negate[2]"));
    }

    @Test
    public void countingAndReplacing() {
        // Overlapping matches count: "aa" occurs at index 0 and at index 1 of "aaa".
        assertEquals(2, CalcFormatter.countOccurrences("aaa", "aa"));
        assertEquals(0, CalcFormatter.countOccurrences("", "("));
        assertEquals("1.0Enegate[5", CalcFormatter.replaceAll("1.0E-5", "E-", "Enegate["));
        // The inserted text is not scanned again, so replacing E with EE ends after one pass.
        assertEquals("aEE", CalcFormatter.replaceAll("aE", "E", "EE"));
        // An empty target is refused rather than matching everywhere.
        assertThrows(IllegalArgumentException.class, () -> CalcFormatter.replaceAll("a", "", "b"));
    }

    @Test
    public void randomValuesStayInTheirRange() {
        for (int i = 0; i < 20; i++) {
            String value = CalcFormatter.randomFormatted(0, 1, 3);
            // Either decimal separator is allowed, since formatting follows the locale; there are
            // always three decimals.
            assertTrue(value, value.matches("[01][.,]\\d{3}"));
            int dice = Integer.parseInt(CalcFormatter.randomFormatted(1, 6, 0));
            assertTrue(dice >= 1 && dice <= 6);
        }
        // The minimum must be below the maximum and must not be negative.
        assertThrows(IllegalArgumentException.class, () -> CalcFormatter.randomFormatted(2, 2, 0));
        assertThrows(IllegalArgumentException.class, () -> CalcFormatter.randomFormatted(-1, 2, 0));
    }
}
