package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.beltelio.utils.ScientificCalcException;

import org.junit.Test;

/** The parser's rules: precedence, powers, E notation, function domains and division by zero. */
public class ExpressionParserTest {

    private static double eval(String expression) throws ScientificCalcException {
        return new ExpressionParser(expression).evaluate().doubleValue();
    }

    private static void assertFails(String expression, String message) {
        try {
            eval(expression);
            fail(expression + " should fail");
        } catch (ScientificCalcException e) {
            // Messages are compared exactly because the UI shows them to the user.
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void sumsAfterProductsAndEachLevelLeftToRight() throws ScientificCalcException {
        assertEquals(14, eval("2+3×4"), 0);
        assertEquals(5, eval("10-2-3"), 0);
        assertEquals(8, eval("8÷2*2"), 0);
        assertEquals(0.5, eval("1/2"), 0);
        // % is the remainder: 50 % 20 = 10.
        assertEquals(10, eval("50%20"), 0);
        // Spaces and tabs are ignored.
        assertEquals(7, eval(" 1 + 2\t× 3 "), 0);
        // Round and square brackets both group.
        assertEquals(20, eval("(2+3)×[4]"), 0);
    }

    @Test
    public void powersFoldLeftAndTheLeadingMinusComesLast() throws ScientificCalcException {
        // Evaluated as (2^3)^2 = 64, not 2^9 = 512.
        assertEquals(64, eval("2^3^2"), 0);
        // The leading minus applies after the power: -(2^2) = -4.
        assertEquals(-4, eval("-2^2"), 0);
        assertEquals(0.5, eval("2^negate[1]"), 0);
        assertEquals(9, eval("3²"), 0);
        assertEquals(27, eval("3³"), 0);
        assertEquals(2, eval("8^(1/3)"), 1e-15);
    }

    @Test
    public void negativeBasesTakeWholeExponentsOnly() throws ScientificCalcException {
        assertEquals(-8, eval("(0-2)^3"), 0);
        assertEquals(1, eval("(0-2)^0"), 0);
        // A whole negative exponent works on a negative base: (-2)^-2 = 0.25.
        assertEquals(0.25, eval("(0-2)^negate[2]"), 0);
        assertFails("(0-2)^0.5", "Encountered undefined number. Check inputs.");
        assertFails("0^negate[1]", "Encountered zero raise to negative power.");
    }

    @Test
    public void eNotationWithPlainAndNegatedExponents() throws ScientificCalcException {
        assertEquals(1500, eval("1.5E3"), 0);
        // A tolerance is needed because 0.0015 has no exact double.
        assertEquals(0.0015, eval("1.5Enegate[3]"), 1e-18);
        assertEquals(1.602176634E-19, eval("1.602176634Enegate[19]"), 0);
        assertEquals(-1.0E-5, eval("negate[1.0Enegate[5]]"), 0);
        assertEquals(200, eval("2E(1+1)"), 0);
        // Enegate also works without brackets: 0.0015 + 2000.
        assertEquals(2000.0015, eval("1.5Enegate3+2E(3)"), 1e-9);
    }

    @Test
    public void functionsAndTheirDomains() throws ScientificCalcException {
        // The suffix d, r or g picks degrees, radians or grads. atang[1] is 50 grads, so doubling
        // it gives 100.
        assertEquals(1, eval("sind[90]"), 0);
        assertEquals(1, eval("cosg[0]"), 0);
        assertEquals(30, eval("asind[0.5]"), 1e-12);
        assertEquals(Math.PI / 2, eval("acosr[0]"), 0);
        assertEquals(100, eval("atang[1]") * 2, 1e-12);
        assertEquals(0, eval("atanh[0]"), 0);
        assertEquals(2, eval("log[100]"), 0);
        assertEquals(1, eval("ln[e^[1]]"), 0);
        assertEquals(3, eval("√[9]"), 0);
        // The fraction is dropped before the factorial: 3.5 gives 3! = 6.
        assertEquals(6, eval("fact[3.5]"), 0);
        // Rounds down, so -2.5 goes to -3 and not to -2.
        assertEquals(-3, eval("flr[negate[2.5]]"), 0);
        assertEquals(1000, eval("10^[3]"), 0);
        // Two square roots: 16 gives 4, then 2.
        assertEquals(2, eval("sqrtsqrt[16]"), 0);
        // yroot[3][8] is the cube root of 8.
        assertEquals(2, eval("yroot[3][8]"), 1e-15);

        assertFails("asinr[2]", "'sin\u207B\u00B9' function not defined for encountered value.");
        assertFails("acosd[negate[2]]", "'cos\u207b\u00B9' function not defined for encountered value.");
        assertFails("acosh[0.5]", "'cosh\u207b\u00B9' function not defined for encountered value.");
        assertFails("atanh[2]", "'tanh\u207b\u00B9' function not defined for encountered value.");
        assertFails("log[negate[1]]", "'log' function not defined for negative values.");
        assertFails("ln[negate[1]]", "'ln' function not defined for negative values.");
        assertFails("√[negate[4]]", "Square root (\u221A) function not defined for negative values.");
        assertFails("fact[negate[1]]", "'Factorial' function not defined for negative values.");
        // 171! exceeds the double range, which ends at 170!.
        assertFails("fact[171]", "'Factorial' returned infinite value. Check inputs.");
        // log of 0 is reported as undefined, not as a negative value.
        assertFails("log[0]", "Encountered undefined number. Check inputs.");
    }

    @Test
    public void divisionByZeroAndMissingNumbersFail() {
        assertFails("5÷0", "Expression encountered divide by zero.");
        assertFails("5/(2-2)", "Expression encountered divide by zero.");
        // A missing operand is reported as an undefined number.
        assertFails("5+×2", "Encountered undefined number. Check inputs.");
    }
}
