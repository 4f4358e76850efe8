/*
 * Callback pair for a short press and a long press of home.
 */
package com.galvavia.regym.helpers;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
