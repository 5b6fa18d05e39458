/*
 * Keeps a text field's numeric value inside a range by rejecting edits that would move it outside.
 * filter rebuilds the text as it would read after the edit and parses it. It keeps the edit when
 * the value is in range and otherwise drops the inserted characters.
 */
package mx.valdenia.recargacelchiapas.Utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private double min, max;

    public InputFilterMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Throws NumberFormatException when either bound is not a number.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Double.parseDouble(min);
        this.max = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try
        {
            // The prefix before the edit, the new characters and the suffix after it are joined;
            // e.g. "12" plus a typed "5" gives "125", which with bounds 0 and 100 is rejected.
            double input = Double.parseDouble(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            // Returning null tells the framework to keep the edit unchanged.
            if (isInRange(min, max, input))
                return null;
        }
        catch (NumberFormatException nfe) { }
        // Returning "" discards the inserted characters; this also happens when the combined text
        // does not parse, such as a lone "-".
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        // The bounds may come in either order and both ends are inclusive: (10, 1) behaves like
        // (1, 10), and 1 and 10 both pass.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
