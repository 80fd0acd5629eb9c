/*
 * Shows the logged-in doctor's group chats and lets the doctor open one or start a new group. The
 * list is fetched again each time the screen resumes. The activity only hosts
 * GroupChatListFragment. That fragment owns the groups list: the load callbacks refill it, and
 * GroupAdapter reads it for both its count and its rows. So every change to the list must be
 * followed by notifyDataSetChanged. The chat screen and the doctor picker are both reached through
 * intents built from class names.
 */
package com.syteza.ngaridoctor.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.ytjojo.http.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctor's group chats (eh.meetClinicDiscussionService.getGroupsWithOutMRD); a tap opens the
 * group's chat.
 */
public class GroupChatListActivity extends SysFragmentActivity {

    /**
     * Needs no extras; the fragment reads the doctor from AppSession, not from the intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, GroupChatListActivity.class));
    }

    @Override
    public Fragment initRootFragment() {
        return new GroupChatListFragment();
    }

    public static class GroupChatListFragment extends SysFragment {
        /**
         * Filled only in load's onNext and is the adapter's only data, so it must not change
         * without a following notifyDataSetChanged.
         */
        private final List<GroupChatBean> groups = new ArrayList<>();
        private final GroupAdapter adapter = new GroupAdapter();
        /**
         * Made visible after a load, successful or failed, whenever the list holds no groups.
         */
        private TextView emptyView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.ngr_message_activity_group_chat_list, container, false);
            RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
            emptyView = (TextView) root.findViewById(R.id.tv_empty);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            root.findViewById(R.id.tv_create_groupchat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDoctorPicker();
                }
            });
            return root;
        }

        /**
         * Reloading on every resume makes the list match the server again whenever the doctor
         * comes back from a screen opened here.
         */
        @Override
        public void onResume() {
            super.onResume();
            load();
        }

        private void load() {
            // Without a logged-in doctor id there is nothing to ask for, so the list and empty
            // view are left as they were.
            if (AppSession.doctor == null || AppSession.doctor.doctorId == null) {
                return;
            }
            ApiClient.getInstance().create(MainHttpService.class).getGroupsWithOutMRD(AppSession.doctor.doctorId)
                    .compose(RxSchedulers.<ResponseWraper<ArrayList<GroupChatBean>>>applySchedulers())
                    .subscribe(new RxObserver<ResponseWraper<ArrayList<GroupChatBean>>>() {
                        @Override
                        public void onNext(ResponseWraper<ArrayList<GroupChatBean>> response) {
                            // The old list is dropped before the new one is added, so a response
                            // with no body leaves the list empty and shows the empty view.
                            groups.clear();
                            if (response != null && response.body != null) {
                                groups.addAll(response.body);
                            }
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request keeps whatever the last successful load showed; the
                            // empty view appears only if that was nothing.
                            emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });
        }

        /**
         * Opens the group's chat with the extras ChatActivityForGroupChat.start sets. The chat
         * screen is named rather than referenced, so this list does not pull the chat part into
         * its build.
         */
        private void openGroupChat(GroupChatBean group) {
            // A group with a null or empty id cannot be opened, so the tap does nothing.
            if (group.groupId == null || group.groupId.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(getActivity(), "com.syteza.ngaridoctor.message.ChatActivityForGroupChat");
            intent.putExtra("userId", group.groupId);
            intent.putExtra("chatType", 2);
            intent.putExtra("bussType", "8");
            // A missing bussId is sent as 0 instead of leaving the extra out.
            intent.putExtra("inquireId", group.bussId == null ? 0 : group.bussId);
            startActivity(intent);
        }

        /**
         * Starts a new group: opens the doctor picker as SelectdoctorForGroupChat.launch does,
         * named rather than referenced for the same reason as the chat screen.
         */
        private void openDoctorPicker() {
            Intent intent = new Intent();
            intent.setClassName(getActivity(), "com.syteza.ngaridoctor.message.SelectdoctorForGroupChat");
            // If a picker is already in the task, it is brought to the front instead of a second
            // one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

        private class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.Holder> {
            class Holder extends RecyclerView.ViewHolder {
                final TextView title;
                final TextView content;

                Holder(View itemView) {
                    super(itemView);
                    title = (TextView) itemView.findViewById(R.id.tv_title);
                    content = (TextView) itemView.findViewById(R.id.tv_content);
                }
            }

            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_message, parent, false));
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                // Final so the click listener below holds this row's group.
                final GroupChatBean group = groups.get(position);
                holder.title.setText(group.title);
                holder.content.setText(group.nick == null ? "" : group.nick);
                // Set on every bind because a recycled holder still carries the listener of the
                // row it showed before; without this a tap could open the wrong group.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGroupChat(group);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Tracks the shared groups list directly, so an empty or cleared list gives zero
                // rows.
                return groups.size();
            }
        }
    }
}
