/*
 * Builds, but does not show, a dialog with a tip line above a vertical list of strings and a
 * cancel button. The caller must show the returned Dialog. Item taps go straight to the caller's
 * listener and do not close the dialog.
 */
package com.syteza.ngaridoctor.transfer;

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
import com.syteza.ngaridoctor.appoint.R;

import java.util.ArrayList;

public class TransferListDialog {
    ConfirmDialog.AlertDialogBuilder dialogBuilder;
    /**
     * The cancel handler dismisses through this field, so on an instance reused for a second
     * dialog it closes the most recent one.
     */
    Dialog dialog;

    public Dialog showListDialog(String tip, Activity activity, ArrayList<String> data, BaseRecyclerViewAdapter.OnItemClickListener<String> onItemClickListener) {
        dialogBuilder = new ConfirmDialog.AlertDialogBuilder(activity);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.ngr_appoint_dialog_list, null);
        dialogBuilder.setView(rootView);
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the field rather than the callback argument; the field is assigned at the
                // create step below, before any click can arrive.
                TransferListDialog.this.dialog.dismiss();
            }
        });
        dialog = dialogBuilder.create();
        RecyclerView refreshRecycleView=  (RecyclerView) rootView.findViewById(R.id.recyclerview);
        refreshRecycleView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        refreshRecycleView.setItemAnimator(new DefaultItemAnimator());
        BaseRecyclerViewAdapter<String> adapter=new BaseRecyclerViewAdapter<String>(data,R.layout.ngr_appoint_item_dialog_text_multline){
            @Override
            public ArrayList bindDataToView(VH holder, int position, String s) {
                // Each row only gets its text set from the item.
                return bindItem(holder,position,s);
            }

            public ArrayList<Integer> bindItem(VH holder, int position, String item){
                holder.setText(R.id.tv_content,item);
                return null;
            }
        };
        // No dismiss happens on item click, so the listener decides whether to close the returned
        // dialog.
        adapter.setOnItemClickListener(onItemClickListener);
        refreshRecycleView.setAdapter(adapter);
        TextView textView= (TextView) rootView.findViewById(R.id.tv_tip);
        textView.setText(tip);
        return dialog;
    }
}
