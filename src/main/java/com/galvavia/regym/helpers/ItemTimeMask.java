/*
 * Formats text as it is typed by adding the literal characters of a mask, where each '#' is a slot
 * for a typed character; deletions are left unformatted.
 */
package com.galvavia.regym.helpers;

import android.text.Editable;
import android.text.TextWatcher;

public class ItemTimeMask implements TextWatcher {

    private boolean isRunning = false;
    private boolean isDeleting = false;
    private final String mask;

    public ItemTimeMask(String mask) {
        this.mask = mask;
    }

    public static ItemTimeMask buildCpf() {
        return new ItemTimeMask("###.###.###-##");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A change that removes more characters than it adds counts as a delete, and
        // afterTextChanged skips it so literals can be erased.
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isRunning || isDeleting) {
            return;
        }
        // Set before editing because append and insert fire this watcher again; the flag makes
        // those nested calls return at once.
        isRunning = true;

        int editableLength = s.length();
        if (editableLength < mask.length()) {
            if (mask.charAt(editableLength) != '#') {
                // With the preset mask, typing "123" gives length 3, mask[3] is '.', so the text
                // becomes "123.".
                s.append(mask.charAt(editableLength));
            } else if (editableLength > 0 && mask.charAt(editableLength - 1) != '#') {
                // Handles a character typed where a literal belongs: "1234" has length 4, mask[3]
                // is '.', so "." is inserted at index 3, giving "123.4".
                s.insert(editableLength - 1, mask, editableLength - 1, editableLength);
            }
        }

        isRunning = false;
    }
}
