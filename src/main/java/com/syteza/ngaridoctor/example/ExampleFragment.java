/*
 * A fragment whose text view opens a confirm dialog when tapped. While its view exists, the
 * fragment is subscribed on EventBus for GroupInfoChangedEvent. onCreateView gets the root from
 * the base class, binds the text view and then registers with the bus.
 */
package com.syteza.ngaridoctor.example;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.ConfirmDialog;
import com.syteza.ngaridoctor.me.GroupInfoChangedEvent;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

public class ExampleFragment extends SysFragment {

    private View rootView;

    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must come from the base class first, because fragment_text is looked up inside
        // it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        textView = (TextView) rootView.findViewById(R.id.fragment_text);
        setClickableItems(new View[]{textView});
        init();
        // The fragment is handed to the bus here and again in onDestroyView, so keep the two calls
        // paired.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // EventBus 2.x throws if the same subscriber registers twice. Because registration is tied
        // to the view's lifetime, a rebuilt view registers exactly once.
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_example;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
      switch (v.getId()){
          case R.id.fragment_text:
              ConfirmDialog.show(mActivity,"This is a example fragment",null);
              break;
      }
    }

    /**
     * EventBus 2.x finds handlers by the onEvent name prefix, and the MainThread suffix delivers
     * them on the UI thread, so this body may touch views.
     */
    public void onEventMainThread(GroupInfoChangedEvent event) {
    }

}
