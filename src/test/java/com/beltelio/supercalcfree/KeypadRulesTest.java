package com.beltelio.supercalcfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.anasolute.apputils.AppUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Master's rules under the keys: operands, input errors, results carried on, undo, history. */
public class KeypadRulesTest extends MasterTestBase {

    /**
     * AC first keeps a result or error of the last case from carrying in; the joined keys name a
     * failing case.
     */
    private void assertResult(String expected, String... keys) {
        press("AC");
        press(keys);
        press("=");
        assertEquals(String.join(" ", keys), expected, answer());
    }

    @Test
    public void everyKeyButtonReachesItsMethod() {
        start();
        List<View> buttons = views(master.findViewById(R.id.r), view -> view instanceof Button);
        // Counts every Button under R.id.r, on both pages; adding or removing a key changes it.
        assertEquals(59, buttons.size());
        for (View button : buttons) {
            button.performClick();
            idle();
        }
    }

    @Test
    public void scientificKeysWrapTheOperandBeforeThem() {
        start();
        // x² wraps only the operand just before it, so this is 2+9, giving 11.
        press("2", "+", "3", "x²");
        assertEquals("2+[3]²", expression());
        press("=");
        assertEquals("11", answer());
        press("( )", "1", "+", "3", "( )", "√");
        assertEquals("√(1+3)", expression());
        press("8", "ʸ√x");
        assertEquals("Close parentheses (press '( )' button) after entering your root.", status());
        assertResult("2", "8", "ʸ√x", "3", "( )");
        assertResult("0.2", "5", "1/x");
        assertResult("6", "3", "n!");
        assertResult("100", "2", "10ˣ");
        assertResult("1", "0", "eˣ");
        assertResult("2", "1", "0", "0", "log");
        assertResult("0", "1", "ln");
        assertResult("8", "2", "x³");
        assertResult("3", "2", "7", "∛");
        assertResult("2", "2", ".", "5", "flr");
        // 2 EXP 3 is 2000; ÷1000 gives 2, plus 0.5 gives 2.5.
        assertResult("2.5", "2", "EXP", "3", "÷", "1", "0", "0", "0", "+", "0", ".", "5");
        assertResult("-2", "( )", "2", "( )", "±");
        // ± after EXP negates the exponent: 5×10⁻³ = 0.005.
        assertResult("0.005", "5", "EXP", "3", "±");
        // Gives 1 only if cos⁻¹(0) comes out as π/2, in radians, since π/2×2÷π = 1.
        assertResult("1", "0", "DRG", "cos⁻¹", "DRG", "DRG", "×", "2", "÷", "π");
    }

    @Test
    public void refusedKeysSayWhatTheStateNeeds() {
        start();
        press("9", "√", "5");
        // A digit right after √ is refused, leaving √[9].
        assertEquals("√[9]", expression());
        assertEquals(string(R.string.N), status());
        press("AC", "1", ".", "5", ".");
        assertEquals(string(R.string.L), status());
        press("AC", "1", ".", ".");
        assertEquals(string(R.string.M), status());
        press("AC", "5", "+", "=");
        assertEquals(string(R.string.B), status());
        press("AC", "5", "EXP", "3", "EXP");
        assertEquals(string(R.string.J), status());
        press("AC", "5", "Const");
        assertEquals(string(R.string.J), status());
        press("AC", "5", "+", "CE");
        assertEquals(string(R.string.B), status());
        assertEquals("5+", expression());
    }

    @Test
    public void resultsCarryIntoTheNextExpression() {
        start();
        press("2", "+", "3", "=", "+", "4", "=");
        assertEquals("9", answer());
        press("2", "-", "5", "=", "×", "2", "=");
        assertEquals("-6", answer());

        press("1", "÷", "1", "0", "0", "0", "0", "0", "=");
        assertEquals("1.0×10-5", answer());
        // ANS brings the scientific result back as one bracketed number, so × applies to all of
        // it.
        press("ANS");
        assertEquals("1.0E[-5]", expression());
        press("×", "2", "=");
        assertEquals("2.0×10-5", answer());
        press("AC", "0", "-", "1", "÷", "1", "0", "0", "0", "0", "0", "=", "ANS", "=");
        assertEquals("-1.0×10-5", answer());

        // After a division by zero, ANS, M+ and M- are each refused with their own message, and
        // 1÷0 stays.
        press("1", "÷", "0", "=", "ANS");
        assertEquals(string(R.string.d0), status());
        press("M+");
        assertEquals(string(R.string.f0), status());
        press("M-");
        assertEquals(string(R.string.e0), status());
        assertEquals("1÷0", expression());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longExpressionScrollsToItsEndWithTheAdsRemoved() {
        // Ads are removed before start so Master lays out without them; 40 digits must then
        // overflow and scroll the field.
        AppUtils.setAdsRemoved(true);
        start();
        for (int i = 0; i < 40; i++) {
            press("7");
        }
        assertTrue(master.findViewById(R.id.o).getScrollX() > 0);
    }

    @Test
    public void undoStepsBackUntilAnOlderHistoryEntryIsRecalled() {
        start();
        press("1", "2", "+", "3", "DEL");
        assertEquals("12+", expression());
        press("DEL", "DEL");
        assertEquals("1", expression());
        press("DEL", "DEL");
        assertEquals("", expression());
        press("1", "+", "1", "=", "2", "+", "2", "=", "Prev", "DEL");
        assertEquals("2+", expression());
        press("Prev", "DEL", "DEL");
        assertEquals("1+1", expression());
        press("1");
        assertEquals("1+11", expression());
        press("DEL");
        assertEquals("1+1", expression());
    }

    @Test
    public void historyEntriesAreDeletedOneByOneOrClearedAfterConfirming() {
        start();
        press("1", "+", "1", "=", "2", "+", "2", "=", "History");
        ListView history = list(latestDialog());
        ListAdapter adapter = history.getAdapter();
        // R.id.i in a row deletes only that entry.
        adapter.getView(0, null, history).findViewById(R.id.i).performClick();
        assertEquals(1, adapter.getCount());
        // Kept because the confirmation dialog becomes the latest dialog.
        View historyContent = content(latestDialog());

        find(historyContent, "Clear").performClick();
        find(content(latestDialog()), "Cancel").performClick();
        assertEquals(1, adapter.getCount());

        find(historyContent, "Clear").performClick();
        find(content(latestDialog()), "OK").performClick();
        assertEquals(0, adapter.getCount());
        assertEquals(string(R.string.v), status());
        press("Prev");
        assertEquals(string(R.string.w), status());
    }
}
