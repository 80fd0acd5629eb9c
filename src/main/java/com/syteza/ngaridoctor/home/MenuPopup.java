/*
 * Shows a blurred popup whose grid of menu cells springs up from the bottom of the screen together
 * with a close bar, and reports the tapped cell's index to an ItemClickListener. onCreateContent
 * inflates the layout and tags each cell with its index. Once the grid has been laid out, it
 * records the grid's height and moves every cell down by that amount. onShowStart then animates
 * the cells back to zero through a chained spring and slides the close bar in. dismissWithFade
 * runs both springs in reverse, so it relies on onShowStart having created them.
 */
package com.syteza.ngaridoctor.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.blur.BlurPopup;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.http.model.MenuItemHolder;
import com.syteza.ngaridoctor.zlys.R;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.List;

public class MenuPopup extends BlurPopup {
    public static SpringConfig SPRING_CONFIG = SpringConfig.fromOrigamiTensionAndFriction(100, 6);
    private final Context context;
    ArrayList<MenuItemHolder> menuItems;
    ArrayList<TextView> itemViews;
    SpringSystem springSystem;
    GridLayout gridLayout;
    View closeLayout;
    public ItemClickListener listener;
    private Spring closeSpring;
    private Spring gridSpring;
    private TextView eprescribingView;
    /**
     * Picks the label and icon of the prescribing cell: 5 selects the pharmacist-audit entry, and
     * any other value selects the electronic-prescribing one.
     */
    private int menuType;

    public MenuPopup(Context context, int menuType) {
        super(context);
        this.menuType = menuType;
        this.context = context;
        springSystem = SpringSystem.create();
        menuItems = new ArrayList<>();
        // Seeds menuItems with five blank holders, each with an empty title and a zero drawable
        // id.
        for (int i = 0; i < 5; i++) {
            MenuItemHolder holder = new MenuItemHolder();
            holder.title = "";
            holder.drawable = 0;
            menuItems.add(holder);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreateContent(FrameLayout container) {
        LayoutInflater inflator = LayoutInflater.from(container.getContext());
        View grid = inflator.inflate(R.layout.view_pop_home_main_menu, container, false);
        grid.setFocusable(true);
        // The cast works because the view was inflated against a FrameLayout parent; gravity
        // BOTTOM pins the grid to the lower edge.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) grid.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        // Tapping the container backdrop dismisses the popup, just like the close bar below.
        container.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismissWithFade();
            }
        });
        container.addView(grid, layoutParams);

        itemViews = new ArrayList<TextView>();

        gridLayout = (GridLayout) findView(R.id.mGridLayout);
        closeLayout = findView(R.id.bottom_close_layout);
        eprescribingView = (TextView) findView(R.id.textview_eprescribing);
        if (menuType == 5) {
            eprescribingView.setText(context.getString(R.string.home_icon8_2));
            eprescribingView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.ic_main_action_pharmacistaudit), null, null);
        } else {
            eprescribingView.setText(context.getString(R.string.home_icon7));
            eprescribingView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.ic_main_action_electronic), null, null);
        }
        closeLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismissWithFade();
            }
        });
        int childCount = gridLayout.getChildCount();
        int width = DisplayUtils.getScreenWidth();
        int colsNum = gridLayout.getColumnCount();
        int columnMaxWidth = width / colsNum;
        // Every child of the grid must be a TextView; each one gets its index as its tag so
        // onClick can report the position, e.g. the third cell reports 2.
        for (int i = 0; i < childCount; i++) {
            TextView view = (TextView) gridLayout.getChildAt(i);
            itemViews.add(view);
            view.setTag(i);
            view.setOnClickListener(clickListener);
        }

        // 布局完成后把各项移到网格下方，等待弹出动画
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                int itemCount = gridLayout.getChildCount();
                // The height is read here, after layout, because getHeight is 0 before layout; it
                // is both the start offset for the show animation and the target when dismissing.
                gridHeight = gridLayout.getHeight();
                for (int i = 0; i < itemCount; i++) {
                    View itemView = gridLayout.getChildAt(i);
                    itemView.setTranslationY(gridHeight);
                }
            }
        });
    }

    /**
     * Grid height in pixels; it stays 0 until the posted runnable in onCreateContent runs.
     */
    private int gridHeight;

    @Override
    public boolean dismissWithFade() {
        // The springs are sent back only when the superclass returns false: the grid's control
        // spring goes toward gridHeight and the close bar toward its own height, sliding both off
        // the bottom. gridSpring is still null if the delayed show runnable has not run yet, so
        // that case is skipped.
        boolean popping = super.dismissWithFade();
        if (!popping) {
            if (gridSpring != null) {
                gridSpring.setEndValue(gridHeight);
            }
            closeSpring.setEndValue(closeLayout.getHeight());
        }
        return popping;
    }

    @Override
    public void onShowStart() {
        // Runs 100 ms later on the grid's message queue, after the offset runnable from
        // onCreateContent has stored gridHeight.
        gridLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // In rebound's SpringChain.create order, the main springs use tension 40 and
                // friction 6, and the links between neighbours use tension 50 and friction 7.
                final SpringChain chain = SpringChain.create(40, 6, 50, 7);
                for (int i = 0; i < itemViews.size(); i++) {
                    final TextView cell = itemViews.get(i);
                    // Adds one spring per cell, in grid order, each driving its cell's
                    // translationY.
                    chain.addSpring(new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring spring) {
                            cell.setTranslationY((float) spring.getCurrentValue());
                        }

                        @Override
                        public void onSpringAtRest(Spring spring) {
                            spring.setAtRest();
                        }
                    });
                }
                // Every spring starts at gridHeight, the offset the cells were already moved to,
                // so the animation begins where they sit.
                List<Spring> springs = chain.getAllSprings();
                for (int i = 0; i < springs.size(); i++) {
                    Spring spring = springs.get(i);
                    spring.setCurrentValue(gridHeight);
                }
                // Index 2 makes the third cell lead while the others follow along the chain.
                // Driving it to 0 lifts all cells into place, and keeping it in gridSpring lets
                // dismissWithFade send it back down.
                gridSpring = chain.setControlSpringIndex(2).getControlSpring().setEndValue(0);
            }
        }, 100);


        // The close bar has its own spring (tension 38, friction 10); it starts one bar height
        // below its place and settles at 0.
        closeSpring = springSystem.createSpring();
        closeSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(38, 10));
        closeSpring.setCurrentValue(closeLayout.getHeight());
        closeSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                closeLayout.setTranslationY((float) spring.getCurrentValue());
            }
        });
        closeSpring.setEndValue(0);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a tap does nothing and the popup stays open.
        if (listener == null) {
            return;
        }
        // The tag is the cell's index set in onCreateContent; the popup closes 500 ms after the
        // listener is told.
        Integer tag = (Integer) v.getTag();
        listener.select(tag);
        gridLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 500);
    }


    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the zero-based index of the tapped grid cell.
     */
    public interface ItemClickListener {
        public void select(int pos);
    }
}
