/*
 * Lists the group messages the current doctor has sent, as a paged list with pull-to-refresh. The
 * activity only starts and hosts SendMessageRecordListFragment. The fragment builds a
 * FindAllMassInfoWithPage request for each page and casts the response to a list of MassRoot. Its
 * adapter draws article records and SMS records with different layouts and bindings. Only SMS rows
 * open MessageDetailActivity when tapped. While attached, the fragment listens on EventBus for
 * SendMessageRecordEvent, which SendGroupMessageAgainActivity posts after a resend, and it then
 * finishes the host activity.
 */
package com.syteza.ngaridoctor.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindAllMassInfoWithPage;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import eh.entity.msg.MassRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 发送短信的记录
 */
public class SendMessageRecordListActivity extends SysFragmentActivity {

    /**
     * Starts the activity from any Context through a plain Intent with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SendMessageRecordListActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment initRootFragment() {
        return new SendMessageRecordListFragment();
    }

    /**
     * Only the type of this event matters: it has no fields, and posting any instance closes the
     * record list.
     */
    public static class SendMessageRecordEvent {

    }

    public static class SendMessageRecordListFragment extends SysListFragment<MassRoot> {
        BaseRecyclerViewAdapter<MassRoot> recordAdapter = null;

        @Override
        public void onResume() {
            // The list reloads on every resume. By the fragment lifecycle, the first showing runs
            // loadPage in onActivityCreated before this refresh.
            super.onResume();
            refresh();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Registration in onAttach is paired with unregistration in onDetach, so events reach
            // the fragment only while it is attached.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            EventBus.getDefault().unregister(this);
        }

        /**
         * EventBus finds this handler by its onEventMainThread name and its parameter type, and
         * runs it on the main thread.
         */
        public void onEventMainThread(SendMessageRecordEvent eventMessage) {
            if (eventMessage != null) {
                getActivity().finish();
            }
        }

        @Override
        protected BaseRequest createRequest(int mPageIndex) {
            FindAllMassInfoWithPage findAllMassInfoWithPage = new FindAllMassInfoWithPage();
            findAllMassInfoWithPage.doctorId = AppSession.doctorId;
            // The doctor comes from AppSession.doctorId. start takes mPageIndex exactly as passed
            // in.
            findAllMassInfoWithPage.start = mPageIndex;
            return findAllMassInfoWithPage;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            loadPage();
        }

        @Override
        protected boolean isPullRefreshEnabled() {
            return true;
        }

        @Override
        protected boolean isPagingEnabled() {
            return true;
        }

        @Override
        public List<MassRoot> parseResponse(Object response) {
            // The response must already be an ArrayList of MassRoot; any other type throws
            // ClassCastException.
            return (ArrayList<MassRoot>) response;
        }

        @Override
        public BaseRecyclerViewAdapter<MassRoot> createAdapter(List<MassRoot> mList) {
            // Two layouts back the two view types: articles use item_send_record and all other
            // records use item_send_record_sms.
            recordAdapter = new BaseRecyclerViewAdapter<MassRoot>(mList, R.layout.item_send_record, R.layout.item_send_record_sms) {
                @Override
                public ArrayList bindDataToView(VH curHolder, int viewType, MassRoot curData) {
                    return bindRecordViews(curHolder, viewType, curData);
                }

                @Override
                public int getMultiDataViewType(int position, MassRoot item) {
                    return getRecordViewType(position, item);
                }

                public int getRecordViewType(int position, MassRoot item) {
                    // Only TYPE_ARTICL gives view type 0; every other massType gives 1, and
                    // openRecordDetail relies on that split.
                    return item.massType == MassRoot.TYPE_ARTICL ? 0 : 1;
                }

                public ArrayList<Integer> bindRecordViews(VH curHolder, int viewType, MassRoot curData) {
                    // This branch checks massType again instead of using viewType, but it matches
                    // getRecordViewType, so each layout gets the ids it contains.
                    if (curData.massType == MassRoot.TYPE_ARTICL) {
                        String time = DateUtils.formatMonthDayTime(curData.createTimeFormat);
                        time = DateUtils.formatNow(time);
                        curHolder.setText(R.id.tvDate, String.format(getActivity().getString(R.string.massage_sendtime), time));
                        curHolder.setText(com.hyphenate.easeui.R.id.tv_title, curData.otherInfoMap.title);
                        curHolder.setText(R.id.tv_content, curData.content);
                        // Article rows also show a title and an image from otherInfoMap, with
                        // zixundefault used when there is no image.
                        curHolder.setImage(R.id.iv_photo, curData.otherInfoMap.imgUrl, R.drawable.zixundefault);
                        // The resource is split at "0" so the count can be drawn in blue between
                        // the two halves. For example, "sent to 0 patients" splits into "sent to "
                        // and " patients". It needs exactly one "0" with text after it, or countTextParts[1]
                        // is missing.
                        String[] countTextParts = mActivity.getString(R.string.message_share_patirent_count).split("0");
                        int color = getActivity().getResources().getColor(R.color.ngr_textColorSecondary);
                        int textColor = getActivity().getResources().getColor(com.hyphenate.easeui.R.color.textColorBlue);
                        // Three spans make one line: the prefix in the secondary color, sendNumber
                        // in textColorBlue, then the suffix. For example, sendNumber 12 shows
                        // "sent to 12 patients" with only 12 in blue.
                        curHolder.setSpanText(R.id.tv_patient_count, new Pair<String, Integer>(countTextParts[0], color), new Pair<String, Integer>("" + curData.sendNumber, textColor), new Pair<String, Integer>(countTextParts[1], color));
                    } else {
                        String time = DateUtils.formatMonthDayTime(curData.createTimeFormat);
                        time = DateUtils.formatNow(time);
                        curHolder.setText(R.id.tvDate, String.format(getActivity().getString(R.string.massage_sendtime), time));
                        curHolder.setText(R.id.tv_content, curData.content);
                        // SMS rows show the server-provided tips text as their count line instead
                        // of building one from sendNumber.
                        curHolder.setText(R.id.tv_patient_count, curData.tips);
                    }
                    return null;
                }
            };
            recordAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int curPosition, Object curData) {
                    openRecordDetail(itemView, curPosition, (MassRoot) curData);
                }

                public void openRecordDetail(View itemView, int curPosition, MassRoot curData) {
                    // Article rows, view type 0, ignore taps; only SMS rows open the send detail
                    // for their rootId.
                    if (recordAdapter.getItemViewType(curPosition) == 0) {
                        return;
                    }
                    MessageDetailActivity.openSendDetail(getActivity(), curData.rootId);
                }
            });
            return recordAdapter;
        }

        @Override
        public void setupHintView(HintViewFramelayout hintView) {
        }

        @Override
        public String getTitle() {
            // Title for the list screen.
            return "群发记录";
        }

    }
}
