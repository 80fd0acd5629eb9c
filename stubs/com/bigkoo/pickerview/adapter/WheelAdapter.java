// Stand-in for Android-PickerView 3.2 (com.bigkoo.pickerview), not served: the items of a wheel.
package com.bigkoo.pickerview.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
