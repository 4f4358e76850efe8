package com.galvavia.regym.helpers;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the typed number by integer digits, digits after the dot and a maximum value, judging
 * the text as it would be after the edit.
 */
public class NumInputFilter implements InputFilter {

    private final String DOT = ".";
    private int mMaxIntegerDigitsLength;
    private int mMaxDigitsAfterLength;
    private double mMax;

    public NumInputFilter(int maxIntegerDigitsLength, int maxDigitsAfterLength, double max) {
        mMaxIntegerDigitsLength = maxIntegerDigitsLength;
        mMaxDigitsAfterLength = maxDigitsAfterLength;
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // When the field is empty, getAllText returns an empty string, so the first insertion
        // is accepted without any check below.
        String allText = getAllText(source, dest, dstart, dend);

        String value = getOnlyDigitsPart(allText);

        if (allText.isEmpty()) {
            return null;
        }

        double mayBeResult = 0;
        try {
            mayBeResult = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return "";
        }

        // In InputFilter, returning null keeps the edit as typed and returning "" drops it.
        return checkMaxValueRule(mayBeResult, value);
    }

    private CharSequence checkMaxValueRule(double mayBeResult, String value) {
        // The ceiling is checked before digit counts, so with max 999 an input like "1000" is
        // refused even though four integer digits are allowed.
        if (mayBeResult > mMax) {
            return "";
        }
        return handleInputRules(value);
    }

    private CharSequence handleInputRules(String value) {
        if (isDecimalDigit(value)) {
            return checkRuleForDecimalDigits(value);
        } else {
            return checkRuleForIntegerDigits(value.length());
        }
    }

    private boolean isDecimalDigit(String value) {
        return value.contains(DOT);
    }

    private CharSequence checkRuleForDecimalDigits(String value) {
        int dotPos = value.indexOf(DOT);
        // Counts digits after the dot: "12.34" gives dotPos 2, len 4, digitsPart 2 and is
        // refused; "12.3" gives 1 and is kept.
        int len = value.length() - 1;
        int digitsPart = len - dotPos;

        if (digitsPart > mMaxDigitsAfterLength || dotPos > mMaxIntegerDigitsLength) {
            return "";
        }
        return null;
    }

    private CharSequence checkRuleForIntegerDigits(int inputAmount) {
        if (inputAmount > mMaxIntegerDigitsLength) {
            return "";
        }
        return null;
    }

    private String getOnlyDigitsPart(String value) {
        // Keeps digits, '.', '?' and '!'; '?' or '!' make parseDouble throw, so the edit is
        // rejected.
        return value.replaceAll("[^0-9?!\\.]", "");
    }

    private String getAllText(CharSequence source, Spanned dest, int dstart, int dend) {
        String oldText = dest.toString();
        String newText = source.toString();
        String value = "";
        // The previewed text is the old text with the new chars in place of dstart to dend.
        if (!oldText.isEmpty()) {
            if (newText.isEmpty() && dend - dstart == 1) {
                // An empty source over a one-character range is a deletion of the character
                // at dstart.
                value = deleteCharAtIndex(dest, dstart);
            } else {
                StringBuilder sBuilder = new StringBuilder(dest);
                sBuilder.replace(dstart, dend, newText);
                value = sBuilder.toString();
            }
        }
        return value;
    }

    private String deleteCharAtIndex(Spanned dest, int dstart) {
        StringBuilder dBuilder = new StringBuilder(dest);
        dBuilder.deleteCharAt(dstart);
        return dBuilder.toString();
    }

}

