/*
 * Binds each DrugList row to a name, unit, special-method label and editable quantity field,
 * keeping typed quantities in medicineQuantities keyed by row position so they survive view
 * recycling. One shared TextWatcher stores text under editingPosition, which each field's touch
 * and focus listeners set before typing. fillItemView attaches the watcher and onViewRecycled
 * detaches it. A tap on the method area opens a bottom dialog whose choice goes to both the label
 * and the DrugList memo. A long press asks to confirm deletion and then re-keys the stored
 * quantities to follow the remaining rows.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.recipe.R;
import com.syteza.ngaridoctor.recipe.common.RecipeDrugHolder;
import com.syteza.ngaridoctor.recipe.dialog.BottomDialogFragment;

import eh.entity.base.DrugList;

import java.util.ArrayList;
import java.util.List;

public class ChineseMedicineAdapter extends BaseRecyclerViewAdapter {
    /**
     * Typed quantity text per adapter position; a position with no entry reads back as null.
     */
    public SparseArray<String> medicineQuantities = new SparseArray<>();

    private final Activity activity;
    private  List<DrugList> drugList;
    /**
     * One watcher is shared by every quantity field. It stores text under whichever position was
     * last touched or focused.
     */
    private TextWatcher quantityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }


        @Override
        public void afterTextChanged(Editable et) {
            // editingPosition follows the field that gained focus, so text lands under its row.
            medicineQuantities.put(editingPosition, et.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    };
    /**
     * Set on touch-up or focus gain of a quantity field.
     */
    private int editingPosition = -1;

    /**
     * Base-adapter hook for each row: casts the row object to DrugList and delegates to
     * fillItemView, which always returns null.
     */
    @Override
    public ArrayList bindDataToView(VH holder, int position, Object o) {
        return fillItemView(holder, position, (DrugList) o);
    }

    /**
     * fillItemView adds the shared watcher on every bind, so it has to come off here; otherwise a
     * reused field would hold the same watcher more than once.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        //记得先解除绑定
        detachWatcher((VH) holder);
    }

    public ChineseMedicineAdapter(List<DrugList> list, int layoutId, Activity activity) {
        super(list, layoutId);
        this.activity = activity;
        this.drugList = list;
    }

    public ArrayList<Integer> fillItemView(VH holder, final int position, final DrugList item) {
        //常用名
        TextView drugName = (TextView) holder.getView(R.id.textview_medicinename);
        //特殊煎法
        final TextView usetypeText = (TextView) holder.getView(R.id.textview_usetype);
        usetypeText.setText(item.getMemo());
        final LinearLayout linearLayout=(LinearLayout) holder.getView(R.id.linearLayout_usetype);
        //特殊煎法
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialogFragment dialogFragment = BottomDialogFragment.newInstance();
                final Bundle bundle = new Bundle();
                bundle.putString("KEY_OF_TYPE", "SPECIAL_SCISSORS");
                bundle.putString("DEFAULT_STRING", usetypeText.getText().toString());
                dialogFragment.setArguments(bundle);
                dialogFragment.show(activity.getFragmentManager(), "");
                dialogFragment.setOnValueSelectedListener(new BottomDialogFragment.OnValueSelectedListener() {
                    @Override
                    public void onSelected(@NonNull String type, @NonNull String text) {
                        // The 无特殊煎法 choice clears the label and the memo to an empty string rather
                        // than storing that text; any other choice is stored as shown. position is
                        // the value captured when the row was bound.
                        if ("无特殊煎法".equals(text)) {
                            usetypeText.setText("");
                            drugList.get(position).setMemo("");
                        } else {
                            usetypeText.setText(text);
                            drugList.get(position).setMemo(text);
                        }
                    }
                });
            }
        });
        //长按删除
        linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                confirmRemove(position);
                return true;
            }
        });
        //数量
        final EditText editText=(EditText) holder.getView(R.id.edittext_num);
        // A missing entry gives null, which TextView shows as empty. The text is restored before
        // the watcher is added below, so the restore is not itself recorded through the watcher
        // added on this bind.
        editText.setText(medicineQuantities.get(position));
        //单位
        TextView textViewunit=(TextView) holder.getView(R.id.textview_unit);
        try {
            editText.addTextChangedListener(quantityWatcher);
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        editingPosition = position;
                    }
                    // Returning false lets the EditText still handle the touch, so focus and the
                    // cursor work as usual.
                    return false;
                }
            });
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editingPosition = position;
                    }
                }
            });
            // A field that already holds focus when rebound gets no new focus-gain event, so
            // editingPosition is set directly here.
            if (editText.hasFocus()) {
                editingPosition = position;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textViewunit.setText(item.getUnit());
        drugName.setText(item.getSaleName());
        return null;
    }

    /**
     * 删除时提示框
     */
    private void confirmRemove(final int index) {
        // 确认是否删除对话框
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setMessage("确定删除该药品吗?");

        builder.setPositiveButton(activity.getString(R.string.ngr_recipe_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // With only one row left, a toast refuses the delete and nothing is changed.
                    if (drugList.size() != 1) {
                        //删除editText的数据
                        //删除行之前，先删除内容，再重新加载内容
                        medicineQuantities.remove(index);
                        // Quantities at or above the removed index are moved one key lower, to
                        // follow the rows that move up.
                        for (int i = 0; i <= medicineQuantities.size() - 1; i++) {
                            // Example: removing index 1 with quantities at keys 0, 1 and 2. Key 1
                            // is removed, then key 2 moves to key 1, leaving keys 0 and 1 for the
                            // two remaining rows.
                            int key = medicineQuantities.keyAt(i);
                            if (key >= index) {
                                String value = medicineQuantities.valueAt(i);
                                medicineQuantities.removeAt(i);
                                medicineQuantities.put(key - 1, value);
                            }
                        }
                        dialog.dismiss();
                        // Quantities are re-keyed before the row leaves the adapter, so rows
                        // rebound afterwards read their values under the new positions. The same
                        // index is then removed from RecipeDrugHolder.selectedDrugs.
                        removeItemWithAnimAndNotifyChanged(index);
                        RecipeDrugHolder.selectedDrugs.remove(index);
                    } else {
                        ToastHelper.showShort("最后一个药品无法删除");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(activity.getString(R.string.ngr_recipe_nop), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * Runs the base adapter's recycle step, then takes the shared watcher off this row's quantity
     * field.
     */
    public void detachWatcher(VH holder) {
        super.onViewRecycled(holder);
        ((EditText) holder.getView(R.id.edittext_num)).removeTextChangedListener(quantityWatcher);
    }

}
