/*
 * Shows a list of banks fetched with a FindEffBanks request and hands the user's choice to the
 * default EventBus. The activity only hosts SelectBankFragment, which loads the list once its
 * activity is created, supports pull-to-refresh and turns paging off. Tapping a row marks that
 * bank selected, clears the mark on the previous choice, posts the Bank object, redraws the list
 * and then closes after a short delay. Callers receive the choice by subscribing to Bank events,
 * not through an activity result.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindEffBanks;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Bank;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择开户银行
 *
 */

public class SelectBankActivity extends SysFragmentActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, SelectBankActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Fragment initRootFragment() {
        return new SelectBankFragment();
    }

    public static class SelectBankFragment extends SysListFragment<Bank> {
        /**
         * Remembers the last tapped bank so its isSelected flag can be cleared on the next tap,
         * keeping only the latest choice marked.
         */
        Bank selectedBank;

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Starts the first load as soon as the activity exists.
            loadPage();
        }

        @Override
        protected BaseRequest createRequest(int page) {
            // The page number is ignored; with paging off, this one request fetches the whole
            // list.
            return new FindEffBanks();
        }

        @Override
        public List<Bank> parseResponse(Object response) {
            // The response must be the bank list itself; any other type makes this cast throw.
            return (ArrayList<Bank>) response;
        }

        @Override
        public BaseRecyclerViewAdapter<Bank> createAdapter(List<Bank> list) {
            final BaseRecyclerViewAdapter<Bank> adapter = new BaseRecyclerViewAdapter<Bank>(list, R.layout.ngr_settings_item_select_bank) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, Bank bank) {

                    holder.setText(R.id.tv_name, bank.bankName);
                    holder.setImage(R.id.iv_icon, bank.bankIcon, R.drawable.ngr_settings_icon_bank);
                    // The indicator follows the bank's own isSelected flag, so the redraw after a
                    // tap moves it to the new choice.
                    if (bank.isSelected) {
                        holder.setVisibility(R.id.iv_selectIndicator, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.iv_selectIndicator, View.GONE);
                    }
                    return null;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Bank>() {
                @Override
                public void onItemClick(View view, int position, Bank bank) {
                    if (selectedBank != null) {
                        selectedBank.isSelected = false;
                    }
                    bank.isSelected = true;
                    selectedBank = bank;
                    // Subscribers get the chosen Bank as soon as it is tapped, before the screen
                    // closes.
                    EventBus.getDefault().post(bank);
                    adapter.notifyDataSetChanged();
                    // The 500 ms delay lets the redrawn indicator show before finish runs, and the
                    // isContextEnable check skips finish if the fragment is no longer usable by
                    // then.
                    refreshHandler.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isContextEnable()) {
                                finish();
                            }
                        }
                    }, 500);
                }
            });
            return adapter;
        }

        @Override
        public void setupHintView(HintViewFramelayout hintViewFramelayout) {
            // Removes any click handler from the hint view, so tapping the hint triggers nothing
            // from this screen.
            refreshHandler.getHintView().setOnHintClickListener((View.OnClickListener) null);

        }

        @Override
        public String getTitle() {
            return "选择开户银行";
        }

        @Override
        protected boolean isPullRefreshEnabled() {
            return true;
        }

        @Override
        protected boolean isPagingEnabled() {
            return false;
        }
    }
}
