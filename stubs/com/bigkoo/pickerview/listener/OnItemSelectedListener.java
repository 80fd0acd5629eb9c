// Stand-in for Android-PickerView 3.2 (com.bigkoo.pickerview), not served: told when a wheel settles on an item.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
