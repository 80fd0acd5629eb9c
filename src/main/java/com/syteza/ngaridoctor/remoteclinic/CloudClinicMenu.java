/*
 * Shows a bottom-anchored popup menu over a blurred background, whose grid of text items and close
 * bar spring up into view when it opens. onCreateContent inflates the layout, stores the grid's
 * TextViews with their child index as tag, and shifts every item down by the grid's measured
 * height. onShowStart then animates the items back up through a chained set of springs and the
 * close bar through a single spring. dismissWithFade reverses both motions, and onClick reports
 * the tapped index to the listener before dismissing half a second later. onCreateContent must run
 * before onShowStart, because the latter reads the items, the grid height and the close bar it
 * prepares.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.blur.BlurPopup;
import com.android.sys.utils.DisplayUtils;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.List;

public class CloudClinicMenu extends BlurPopup {

    /**
     * Filled in grid child order, so an item's list position equals the index stored in its tag.
     */
    private ArrayList<TextView> menuItems;
    /**
     * Receives the tapped item's index; while it is null, taps on items are ignored and the menu
     * stays open.
     */
    public OnMenuItemListener listener;
    private GridLayout menuGrid;
    private View closeLayout;
    /**
     * Measured grid height, used as the hidden offset the items start from and return to; it stays
     * 0 until the grid has been laid out.
     */
    private int menuHeight;
    /**
     * gridSpring is the chain's control spring and stays null until the delayed start in
     * onShowStart runs; closeSpring is replaced on every show.
     */
    private Spring closeSpring, gridSpring;
    private SpringSystem springSystem = SpringSystem.create();
    public static SpringConfig springConfig = SpringConfig.fromOrigamiTensionAndFriction(100.0, 6.0);
    public CloudClinicMenu(Context context) {
        super(context);
    }

    @Override
    public void onCreateContent(FrameLayout parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contentView = inflater.inflate(R.layout.ngr_remoteclinic_view_pop_cloudclinic_main_menu, parent, false);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        flp.gravity = Gravity.BOTTOM;
        // Taps on the dimmed area outside the content close the menu just like the close bar does.
        parent.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismissWithFade();

            }
        });
        parent.addView(contentView, flp);
        menuItems = new ArrayList<>();
        menuGrid = (GridLayout) findView(R.id.mGridLayout);
        closeLayout = findView(R.id.bottom_close_layout);
        closeLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismissWithFade();

            }
        });
        int childCount = menuGrid.getChildCount();
        int itemWidth = DisplayUtils.getScreenWidth() / menuGrid.getColumnCount();
        for (int i = 0; i < childCount; i++) {
            TextView itemView = (TextView) menuGrid.getChildAt(i);
            menuItems.add(itemView);
            itemView.setTag(i);
            itemView.setOnClickListener(clickListener);
        }
        // Start the items below the grid so they can spring up into place
        menuGrid.post(new Runnable() {
            @Override
            public void run() {
                int childCount = menuGrid.getChildCount();
                // Read in a posted runnable because the grid has no height before its first layout
                // pass.
                menuHeight = menuGrid.getHeight();
                for (int i = 0; i < childCount; i++) {
                    menuGrid.getChildAt(i).setTranslationY(menuHeight);
                }

            }

        });

    }

    @Override
    public boolean dismissWithFade() {
        boolean ret = super.dismissWithFade();
        // Only when the base call returns false are the springs sent back down: the items to the
        // grid height and the close bar to its own height.
        if (!ret) {
            // The chain is created 100 ms after showing starts, so a dismiss before then finds no
            // grid spring to move.
            if (gridSpring != null) {
                gridSpring.setEndValue(menuHeight);
            }
            closeSpring.setEndValue(closeLayout.getHeight());
        }
        return ret;
    }

    @Override
    public void onShowStart() {

        // The chain reads menuHeight, which is only set once the grid's posted measurement has
        // run; with 0 the items would start already in place and not animate.
        menuGrid.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Rebound chain with main tension 40 and friction 6, and attachment tension 50 and
                // friction 7, so each item trails its neighbour.
                SpringChain chain_0 = SpringChain.create(40, 6, 50, 7);

                for (int i = 0; i < menuItems.size(); i++) {
                    final TextView itemView = menuItems.get(i);
                    chain_0.addSpring(new SimpleSpringListener() {

                        @Override
                        public void onSpringUpdate(Spring spring) {
                            itemView.setTranslationY((float) spring.getCurrentValue());
                        }

                        @Override
                        public void onSpringAtRest(Spring spring) {
                        }
                    });
                }

                List<Spring> chain0Springs = chain_0.getAllSprings();
                {
                    for (int i = 0; i < chain0Springs.size(); i++) {
                        Spring s = chain0Springs.get(i);
                        // Every spring starts at the hidden offset to match the translation set in
                        // onCreateContent; otherwise the first update would jump the items.
                        s.setCurrentValue(menuHeight);
                    }
                }
                // The second item leads the motion to 0 and the rest follow along the chain; it is
                // kept so dismissWithFade can drive the whole chain back down.
                gridSpring = chain_0.setControlSpringIndex(1).getControlSpring().setEndValue(0.0);
            }
        }, 100);
        if (closeSpring != null) {
            // Destroys the spring from the previous show so it no longer drives closeLayout
            // alongside the new one.
            closeSpring.destroy();
        }
        closeSpring = springSystem.createSpring();
        closeSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(38.0, 10.0));
        // Starts the close bar pushed down by its own height; the end value of 0 below slides it
        // up into place.
        closeSpring.setCurrentValue(closeLayout.getHeight());
        closeSpring.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                closeLayout.setTranslationY((float) spring.getCurrentValue());
            }


        });
        closeSpring.setEndValue(0.0);

    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The tag is the grid child index set in onCreateContent, so tapping the third item
        // reports 2.
        final Integer index = (Integer) v.getTag();
        listener.onItemSelected(index);
        // Dismissal is delayed 500 ms, after the listener has already been called.
        menuGrid.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        }, 500);
    }

    public void setListener(OnMenuItemListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for a menu choice; the int passed is the tapped item's grid child index.
     */
    public interface OnMenuItemListener {
        void onItemSelected(int 功能索引);
    }
}
