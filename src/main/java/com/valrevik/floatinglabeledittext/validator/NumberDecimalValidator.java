/*
 * Checks text against a pattern of digits, an optional separator, then digits; an empty string
 * also matches.
 */
package com.valrevik.floatinglabeledittext.validator;

public class NumberDecimalValidator extends RegexValidator {

    private static final String numberDecimal = "[0-9]*['.']?[0-9]*";

    public NumberDecimalValidator (String error_message) {
        super(error_message, numberDecimal);
    }
}
