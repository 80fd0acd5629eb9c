// Stand-in for Android-PickerView 3.2 (com.bigkoo.pickerview), not served: the date format in which a time picker's wheels report the chosen time.
package com.bigkoo.pickerview.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
