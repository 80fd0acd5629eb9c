// Stand-in for Android-PickerView 3.2 (com.bigkoo.pickerview), not served: the hook that fills a picker's custom layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
