/*
 * Compiles a pattern once and derives an error message for text from a whole-input match.
 */
package com.valrevik.floatinglabeledittext.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexValidator {

    /**
     * Left false by the two-argument constructor, so a full match yields no error.
     */
    protected boolean matches;
    private Pattern pattern;
    private String error_message;

    public RegexValidator (String error_message, String regex) {
        this.error_message = error_message;
        this.pattern = Pattern.compile(regex);
    }

    public RegexValidator(String error_message, String regex, boolean matches) {
        this.error_message = error_message;
        this.pattern = Pattern.compile(regex);
        this.matches = matches;
    }

    public String getError_message(CharSequence s) {
        // matches() requires the whole sequence to fit; for example "12.5" fits the decimal
        // pattern, while "1.2.3" does not and gets the error message.
        Matcher matcher = pattern.matcher(s);
        if (matcher.matches()) {
            return matches ? this.error_message : null;
        } else
            return this.error_message;

    }

}
