/*
 * Checks that NumberDecimalValidator gives null for "", "12.5" and "3'" and its message for
 * "1.2.3" and "-1", and that a RegexValidator built with true gives its message for "7".
 */
package com.valrevik.floatinglabeledittext.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NumberDecimalValidatorTest {

    @Test
    public void acceptsDigitsWithOneSeparatorAndRejectsTheRest() {
        NumberDecimalValidator v = new NumberDecimalValidator("bad");
        assertNull(v.getError_message(""));
        assertNull(v.getError_message("12.5"));
        assertNull(v.getError_message("3'"));
        assertEquals("bad", v.getError_message("1.2.3"));
        assertEquals("bad", v.getError_message("-1"));
        assertEquals("bad", new RegexValidator("bad", "[0-9]+", true).getError_message("7"));
    }
}
