package com.beltelio.utils;

import com.beltelio.supercalcfree.R;

/**
 * The entries of the help dialog. An image id of 0 means no image.
 */
public enum TutorialContent {
    /**
     * Only this entry has an image. LibraryTest expects the first help row to show an image and
     * the second row not to.
     */
    KEYPAD("Two keypads",
            "Swipe the keypad left for the scientific keys and right for the basic ones.<br>"
                    + "Press <b>=</b> to evaluate; the result is added to the history.",
            0, R.drawable.j),
    ANGLES("Angles and hyperbolic functions",
            "<b>DRG</b> switches the angle unit from degrees to radians to grads.<br>"
                    + "<b>HYP</b> turns sin, cos and tan and their inverses into hyperbolic functions.",
            0, 0),
    MEMORY("Memory",
            "<b>MS</b> stores the answer, <b>M+</b> and <b>M-</b> add it to memory or subtract it, "
                    + "<b>MR</b> recalls memory into the expression and <b>MC</b> clears it.",
            0, 0),
    HISTORY("History",
            "<b>Prev</b> recalls earlier expressions one by one. <b>History</b> lists them: pick one "
                    + "to use it again, delete one, or clear them all.",
            0, 0),
    CONSTANTS("Scientific constants",
            "<b>Const</b> lists physical constants; a pick is appended to the expression.",
            0, 0),
    COPY("Copy",
            "Long press the answer or the expression to copy it to the clipboard.",
            0, 0);

    /**
     * The help list has one row for each constant, in declaration order.
     */
    private final String title;
    private final String description;
    private final int imageResourceTop;
    private final int imageResourceRight;

    /**
     * An image id of 0 leaves that image out.
     */
    TutorialContent(String title, String description, int imageResourceTop, int imageResourceRight) {
        this.title = title;
        this.description = description;
        this.imageResourceTop = imageResourceTop;
        this.imageResourceRight = imageResourceRight;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResourceTop() {
        return imageResourceTop;
    }

    public int getImageResourceRight() {
        return imageResourceRight;
    }
}
