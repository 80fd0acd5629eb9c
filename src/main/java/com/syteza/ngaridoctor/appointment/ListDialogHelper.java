/*
 * Builds a dialog that shows a tip line above a vertical list of strings, with a cancel button
 * that dismisses it. showListDialog inflates the layout and creates the dialog through
 * ConfirmDialog's builder, then fills the RecyclerView and returns the dialog without showing it.
 * Item taps go straight to the caller's listener, and nothing here dismisses the dialog on a tap.
 */
package com.syteza.ngaridoctor.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.syteza.ngaridoctor.resources.R;

import java.util.ArrayList;

public class ListDialogHelper {
    /**
     * Hold the builder and dialog from the latest showListDialog call; the cancel listener reads
     * the dialog field when it is clicked.
     */
    ConfirmDialog.AlertDialogBuilder dialogBuilder;
    Dialog dialog;
    public Dialog showListDialog(String tip, final Activity context, final ArrayList<String> data,
                                 BaseRecyclerViewAdapter.OnItemClickListener<String> itemListener){
        dialogBuilder = new ConfirmDialog.AlertDialogBuilder(context);
        // Inflated with a null parent because the dialog builder, not a view group, hosts this
        // layout.
        View layout = LayoutInflater.from(context).inflate(R.layout.ngr_appoint_dialog_list, null);
        dialogBuilder.setView(layout);
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListDialogHelper.this.dialog.dismiss();
            }
        });
        // The dialog is created before the list and tip are filled in. This works because those
        // views belong to the already-attached layout, so later changes still appear.
        dialog = dialogBuilder.create();


        RecyclerView listView = (RecyclerView)layout.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        final BaseRecyclerViewAdapter<String> adapter = new BaseRecyclerViewAdapter<String>(data, R.layout.ngr_appoint_item_dialog_text_multline) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH helper, int position, String data) {
                // Each row shows one string in tv_content of the multi-line item layout.
                return bindText(helper, position, data);
            }

            public ArrayList<Integer> bindText(BaseRecyclerViewAdapter.VH helper, int position, String data) {
                helper.setText(R.id.tv_content, data);
                return null;
            }

        };
        adapter.setOnItemClickListener(itemListener);
        listView.setAdapter(adapter);
        TextView tv_tip = (TextView)layout.findViewById(R.id.tv_tip);
        tv_tip.setText(tip);
        // Returned unshown, so the caller decides when to call show() and when to dismiss after an
        // item click.
        return dialog;
    }
}
