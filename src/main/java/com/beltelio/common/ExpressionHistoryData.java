package com.beltelio.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Solved expressions with their results, newest first. Plain lists, so Gson stores and restores
 * it as it is.
 */
public class ExpressionHistoryData {

    private final List<String> expressions = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    /**
     * Both lists insert at index 0, so index 0 is the newest entry and each expression shares its
     * index with its result.
     */
    public void add(String expression, String result) {
        expressions.add(0, expression);
        results.add(0, result);
    }

    /**
     * Same as getExpression.
     */
    public String get(int index) {
        return getExpression(index);
    }

    public String getExpression(int index) {
        return expressions.get(index);
    }

    public String getResult(int index) {
        return results.get(index);
    }

    /**
     * Removing from both lists keeps expressions and results aligned.
     */
    public void remove(int index) {
        expressions.remove(index);
        results.remove(index);
    }

    public int size() {
        return expressions.size();
    }

    public void clear() {
        expressions.clear();
        results.clear();
    }
}
