// Stand-in for RulerValuePicker's RulerValuePickerListener (com.kevalpatel2106.rulerpicker).
package com.kevalpatel2106.rulerpicker;

public interface RulerValuePickerListener {

    void onValueChange(int selectedValue);

    void onIntermediateValueChange(int selectedValue);
}
