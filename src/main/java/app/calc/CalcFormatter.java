package app.calc;

import java.util.Random;

public abstract class CalcFormatter {

    /**
     * Converts a numeric value in scientific notation to a string that can be used in HTML.
     *
     * @param numericString the numeric string in scientific notation
     * @return the HTML formatted string
     */
    public static String toHtmlExponent(String numericString) {
        // Strings without an 'E' come back unchanged.
        if (numericString.contains("E")) {
            StringBuffer number = new StringBuffer();
            StringBuffer exponent = new StringBuffer();

            if (numericString.length() > 0) {
                String originalNumber = numericString;
                char exp = originalNumber.charAt(originalNumber.length() - 1);

                // Scans back from the end to the last 'E'. The part before it is the mantissa and
                // the part after it is the exponent: "1.5E-7" becomes 1.5×10 with a superscript
                // -7.
                while (exp != 'E') {
                    originalNumber = originalNumber.substring(0, originalNumber.length() - 1);
                    exp = originalNumber.charAt(originalNumber.length() - 1);
                }

                number = new StringBuffer(originalNumber.substring(0, originalNumber.length() - 1));
                // The exponent starts one past the mantissa, skipping the 'E' itself.
                exponent = new StringBuffer(numericString.substring(number.length() + 1, (numericString.length())));
            }

            numericString = number + "\u00D7" + "10<sup><small><small>" + exponent + "</small></small></sup>";
        }

        return numericString;
    }


    /**
     * Counts the number of occurrences of a pattern in a source string.
     *
     * @param source the source string to search in
     * @param pattern the pattern to search for
     * @return the number of occurrences of the pattern
     */
    public static int countOccurrences(String source, String pattern) {
        int occurrenceCount = 0;
        int startIndex = 0;
        int sourceLength = source.length();

        if (sourceLength != 0) {
            int index = source.indexOf(pattern, startIndex);
            while (index != -1) {
                occurrenceCount++;
                // The search moves on by one character, not by the pattern length, so overlapping
                // matches count: "aa" occurs in "aaa" twice.
                startIndex = source.indexOf(pattern, startIndex) + 1;
                index = source.indexOf(pattern, startIndex);
            }
        }

        return occurrenceCount;
    }

    /**
     * Replaces certain function names in a string with their HTML equivalents.
     * 
     * @param htmlString the string containing function names to be replaced
     * @return the modified string with function names replaced by their HTML equivalents
     */
    public static String toHtmlFunctionNames(String htmlString) {
        // The inverse names must be replaced before the plain ones, because "asind" contains
        // "sind". Replacing "sind" first would leave a stray "a" before the markup.
        return htmlString
            .replace("negate[", "[-")
            .replace("asinh", "sinh<sup><small><small><small>-1</small></small></small></sup>")
            .replace("acosh", "cosh<sup><small><small><small>-1</small></small></small></sup>")
            .replace("atanh", "tanh<sup><small><small><small>-1</small></small></small></sup>")
            .replace("asinr", "sin<sub><small><small><small>R</small></small></small></sub><sup><small><small><small>-1</small></small></small></sup>")
            .replace("acosr", "cos<sub><small><small><small>R</small></small></small></sub><sup><small><small><small>-1</small></small></small></sup>")
            .replace("atanr", "tan<sub><small><small><small>R</small></small></small></sub><sup><small><small><small>-1</small></small></small></sup>")
            .replace("asing", "sin<sub><small><small><small>G</small></small></small></sub><sup><small><small><small>-1</small></small></small></sup>")
            .replace("acosg", "cos<sub><small><small><small>G</small></small></small></sub><sup><small><small><small>-1</small></small></small></sup>")
            .replace("atang", "tan<sub><small><small><small>G</small></small></small></sub><sup><small><small><small>-1</small></small></small></sup>")
            .replace("asind", "sin<sub><small><small><small>D</small></small></small></sub><sup><small><small><small>-1</small></small></small></sup>")
            .replace("acosd", "cos<sub><small><small><small>D</small></small></small></sub><sup><small><small><small>-1</small></small></small></sup>")
            .replace("atand", "tan<sub><small><small><small>D</small></small></small></sub><sup><small><small><small>-1</small></small></small></sup>")
            .replace("sind", "sin<sub><small><small><small>D</small></small></small></sub>")
            .replace("cosd", "cos<sub><small><small><small>D</small></small></small></sub>")
            .replace("tand", "tan<sub><small><small><small>D</small></small></small></sub>")
            .replace("sinr", "sin<sub><small><small><small>R</small></small></small></sub>")
            .replace("cosr", "cos<sub><small><small><small>R</small></small></small></sub>")
            .replace("tanr", "tan<sub><small><small><small>R</small></small></small></sub>")
            .replace("sing", "sin<sub><small><small><small>G</small></small></small></sub>")
            .replace("cosg", "cos<sub><small><small><small>G</small></small></small></sub>")
            .replace("tang", "tan<sub><small><small><small>G</small></small></small></sub>");
    }

    /**
     * Formats the given number as a string and removes the decimal point if it is followed by a zero.
     * 
     * @param result the number to be formatted
     * @return the formatted string representation of the number
     */
    public static String format(double result) {
        String resultStr = Double.toString(result);
        // Only whole values end in ".0". These are printed through an int cast, which clamps
        // anything outside the int range, so 3.0 gives "3".
        if (resultStr.endsWith(".0")) {
            resultStr = Integer.toString((int) result);
        }
        return resultStr;
    }

    /**
     * Generates a random number within a specified range with a given number of decimal places.
     * 
     * @param min the minimum value of the range
     * @param max the maximum value of the range
     * @param decimalPlaces the number of decimal places to include
     * @return the formatted random number as a string
     * @throws IllegalArgumentException if the input values are invalid
     */
    public static String randomFormatted(int min, int max, int decimalPlaces) {
        Random generator = new Random();
        // min must be non-negative and strictly below max. With equal bounds the range would be
        // zero.
        if (min < 0 || max <= min || decimalPlaces < 0) {
            throw new IllegalArgumentException("Put error message here");
        }

        double range = (max - min);
        // nextDouble is in [0,1), so the result lies in [min, max) before rounding. Rounding to
        // the given decimals can still print max itself.
        double scaled = generator.nextDouble() * range;
        double shifted = scaled + min;
        // String.format uses the default locale, so the decimal separator may be a comma.
        String randomValue = String.format("%." + decimalPlaces + "f", shifted);

        return randomValue;
    }

    /**
     * Checks if the given string contains the letter "E", which indicates whether the string contains a number in exponential format.
     *
     * @param exponentString the string to be checked
     * @return {@code true} if the string contains the letter "E", {@code false} otherwise
     */
    public static boolean containsExponent(String exponentString) {
        return exponentString.contains("E");
    }

    /**
     * Replaces all occurrences of a specified substring with another substring in a given string.
     *
     * @param target the original string to modify
     * @param oldString the substring to be replaced
     * @param newString the substring to replace with
     * @return the modified string with all occurrences of {@code oldString} replaced by {@code newString}
     * @throws IllegalArgumentException if {@code oldString} is an empty string
     */
    public static String replaceAll(String target, String oldString, String newString) {
        // An empty pattern would match at every index without advancing, so the loop would never
        // end.
        if (oldString.equals("")) {
            throw new IllegalArgumentException("Old pattern must have content.");
        }

        StringBuffer modifiedTarget = new StringBuffer();
        int index = 0;
        int i = 0;

        while ((i = target.indexOf(oldString, index)) >= 0) {
            modifiedTarget.append(target.substring(index, i));
            modifiedTarget.append(newString);
            // Searching resumes after the replaced text, so matches never overlap and text
            // inserted by newString is not searched again.
            index = i + oldString.length();
        }

        modifiedTarget.append(target.substring(index));

        return modifiedTarget.toString();
    }
}
