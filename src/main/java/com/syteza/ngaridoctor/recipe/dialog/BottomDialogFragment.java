/*
 * Offers a bottom picker for one prescription field, such as frequency, route, day count, drug
 * total, special decoction or dose count, with the field chosen by the KEY_OF_TYPE argument.
 * onCreate fills the option list and reads the current value, the base class's onCreateDialog then
 * calls initViews to bind the list, title and click handling, and onStart sizes the window to a
 * share of screen height. A tap on an option, or on the "no choice" footer in the decoction grid,
 * dismisses the dialog and passes the type and value to an optional listener. The arguments bundle
 * must be set before the fragment is created, because every step reads it again.
 */
package com.syteza.ngaridoctor.recipe.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.syteza.ngaridoctor.recipe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 说明：底部弹框
 */
public class BottomDialogFragment extends BaseDialogFragment {
    protected List<String> items;
    private BaseRecyclerViewAdapter<String> adapter;
    private OnValueSelectedListener listener;
    private String defaultValue;

    public static BottomDialogFragment newInstance() {
        return new BottomDialogFragment();
    }

    /**
     * Runs before onCreateDialog, so items and defaultValue are ready when initViews builds the
     * adapter; a missing or unknown KEY_OF_TYPE throws IllegalArgumentException here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The option equal to this string is drawn as selected in bindDataToView.
        defaultValue = args.getString("DEFAULT_STRING");
        if ("FREQUENCY_OF_MEDICATION".equals(args.getString("KEY_OF_TYPE"))) {
            // Arrays.asList gives a fixed-size list, so options cannot be added to or removed from
            // it later.
            items = Arrays.asList("每日一次 qd", "每晚一次 qn", "每日两次 bid", "每日三次 tid", "每日四次 qid", "隔日一次 qod", "每周一次 qw", "每周两次 biw", "每周三次 tiw", "隔周一次 qow",
                    "每两周一次 2w", "每三周一次 3w", "每四周一次 4w", "半小时一次 q1/2h", "每小时一次 qh", "二小时一次 q2h", "三小时一次 q3h",
                    "四小时一次 q4h", "六小时一次 q6h", "八小时一次 q8h", "十二小时一次 q12h", "2天一次 q2d", "3天一次 q3d", "每日晚上 qdn",
                    "睡前一次 hs", "需要时用 prn", "执行一次 once");
        } else if ("THE_NUMBER_OF_DAYS_TO_OPEN_MEDICINE".equals(args.getString("KEY_OF_TYPE"))) {
            // Produces the strings "1" to "30" in order, as text options.
            items = new ArrayList<>(30);
            for (int i = 1; i <= 30; i++) {
                items.add(String.valueOf(i));
            }
        } else if ("TOTAL_NUMBER_OF_DRUGS".equals(args.getString("KEY_OF_TYPE"))) {
            // Produces the strings "1" to "20", so the drug total can be picked only up to 20.
            items = new ArrayList<>(20);
            for (int i = 1; i <= 20; i++) {
                items.add(String.valueOf(i));
            }
        } else if ("MEDICATION_ROUTE".equals(args.getString("KEY_OF_TYPE"))) {
            items = Arrays.asList("口服 po", "外用 ext", "吸入 in", "灌肠 pr", "静脉滴注 ivdrip", "肌肉注射 im", "静脉注射 iv",
                    "皮下注射 ih", "腹腔注射 ip", "冲服 cf", "点耳 e", "点眼(双) ou", "动脉注射 ia", "含服 sl",
                    "煎服 jf", "静脉注射(泵) ivp", "皮内 id", "塞肛门 r", "雾化吸入 wh", "阴道内 v", "遵医嘱 m.di");
        } else if ("SPECIAL_SCISSORS".equals(args.getString("KEY_OF_TYPE"))) {
            items = Arrays.asList("先煎", "后下", "包煎", "另煎", "另包", "打碎", "打粉", "烊化");
        } else if ("NUM_OF_CHINESE_MEDICINE".equals(args.getString("KEY_OF_TYPE"))) {
            items = new ArrayList<>(30);
            for (int i = 1; i <= 30; i++) {
                items.add(String.valueOf(i));
            }
        } else {
            throw new IllegalArgumentException("type is not set");
        }
    }

    @Override
    protected void initViews() {
        // 关闭按钮
        contentView.findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialogFragment.this.dismiss();
            }
        });

        // Each item is a plain string, and the layout depends on the type through getItemLayoutId.
        adapter = new BaseRecyclerViewAdapter<String>(items, getItemLayoutId()) {
            @Override
            public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH vh, int viewType, String stringObject) {
                TextView textView = (TextView) vh.getView(R.id.textview_text);
                textView.setText(stringObject);
                // For the decoction type a selected option gets white text on a filled blue circle
                // and the others blue text on a blue outline, both set on every bind so recycled
                // views lose their old look.
                if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {  // 特殊煎法
                    if (defaultValue.equals(stringObject)) {
                        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ngr_recipe_circle_blue));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
                        textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ngr_recipe_circle_blue_border));
                    }
                } else if (defaultValue.equals(stringObject)) {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
                } else {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
                }
                // The adapter's return value is not used in this code, so null is returned.
                return null;
            }
        };

        // 特殊煎法 设置未选按钮 只有此种类型 不是普通的底部弹框
        GridLayoutManager gridLayoutManager;
        // The decoction type uses a four-column grid with an extra footer view for "no choice",
        // while the other types use a vertical list with dividers.
        if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            View headView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_view_dialog_bottom, null);
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView noChooseText = (TextView) v.findViewById(R.id.textview_nochoose);
                    // The value passed on is whatever text the footer's textview_nochoose shows,
                    // not an entry from items.
                    dismissWithValue(noChooseText.getText().toString());
                }
            });
            adapter.addFooter(headView);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        // The title follows the same KEY_OF_TYPE values as onCreate, so the else branch cannot be
        // reached after onCreate has succeeded.
        if ("FREQUENCY_OF_MEDICATION".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText(getString(R.string.ngr_recipe_addrecipe_frequency_of_medication));
        } else if ("THE_NUMBER_OF_DAYS_TO_OPEN_MEDICINE".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText(getString(R.string.ngr_recipe_addrecipe_the_number_of_days_to_open_medicine));
        } else if ("TOTAL_NUMBER_OF_DRUGS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            // The drug-total title adds "/" and the UNIT argument, for example "/盒"; if UNIT is
            // absent, string concatenation appends "null".
            titleView.setText(getString(R.string.ngr_recipe_addrecipe_total_number_of_drugs) + "/" + getArguments().getString("UNIT"));
        } else if ("MEDICATION_ROUTE".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText(getString(R.string.ngr_recipe_addrecipe_medication_route));
        } else if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText("特殊煎法");
        } else if ("NUM_OF_CHINESE_MEDICINE".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText("开药剂数");
        } else {
            throw new IllegalArgumentException("type is not set");
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int viewType, String data) {
                dismissWithValue(data);
            }
        });
    }

    /**
     * The dialog is dismissed first and the listener is then told of the type and chosen value;
     * with no listener the choice is dropped.
     */
    private void dismissWithValue(String value) {
        dismiss();
        if (listener != null) {
            listener.onSelected(getArguments().getString("KEY_OF_TYPE"), value);
        }
    }

    /**
     * The decoction type uses the circle-shaped item layout to match the four-column grid.
     */
    public int getItemLayoutId() {
        if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            return R.layout.ngr_recipe_item_usetype_chinesemedicine;
        }
        return R.layout.ngr_recipe_item_dialog;
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ngr_recipe_layout_bottom;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The share of screen height must lie between 0 and 1, otherwise the fragment throws when
        // it starts.
        if (getScaleCoefficient() < 0 || getScaleCoefficient() > 1) {
            throw new IllegalArgumentException("scaleCoefficient must between 0 and 1");
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The height is screen height times the coefficient, cast down; on a 1920-pixel screen
            // 0.6 gives 1152 and 0.38 gives 729.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * getScaleCoefficient()));
        }
    }

    /**
     * 高度比例
     */
    protected double getScaleCoefficient() {
        // 不同的类型的弹框 高度不同
        if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            // The four-column decoction grid needs less height than the single-column lists.
            return 0.38;
        }
        return 0.6;
    }

    /**
     * Receives the KEY_OF_TYPE string and the chosen text, either an option or the footer's "no
     * choice" text.
     */
    public interface OnValueSelectedListener {
        void onSelected(@NonNull String type, @NonNull String value);
    }

}
