package app.calc;

public abstract class HtmlUtils {

    /**
     * Replaces newline characters in a string with the HTML line break tag.
     *
     * @param input the string containing newline characters to be replaced
     * @return the modified string with newline characters replaced by HTML line break tags
     */
    public static String toHtmlLineBreaks(String input) {
        // The regex "\\\n" is an escaped newline and matches each literal newline character.
        return input.replaceAll("\\\n", "<br>");
    }
}
