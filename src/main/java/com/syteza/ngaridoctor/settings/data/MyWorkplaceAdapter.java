/*
 * Shows each of a doctor's employments (hospital and department) together with its practice
 * points, which are rendered by a nested AddressAdapter list. getView binds each row and tags the
 * left panel, the right panel and the empty-state label with the row position and a flag. The
 * shared clickListener is attached to these views, and onClick reads the tags back to decide what
 * to open. A clinic price of exactly 0.0 means no price has been set; in that case adding a
 * practice point is blocked behind a dialog that sends the user to ClinicPriceActivity. A row
 * allows at most three practice points, and its add panel is hidden once three exist.
 */
package com.syteza.ngaridoctor.settings.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysListView;
import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.model.EmploymentModel;
import com.syteza.ngaridoctor.settings.R;
import com.syteza.ngaridoctor.settings.ClinicPriceActivity;
import com.syteza.ngaridoctor.settings.SetPracticePointActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyWorkplaceAdapter extends BaseAdapterCompat {

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null for getCount, but getItem, getView and every click path index into it directly.
     */
    private List<EmploymentModel> employments = null;
    /**
     * Used to build the price-first dialog in onClick, while startActivity calls go through
     * context.
     */
    private Activity activity;

    public MyWorkplaceAdapter(Context context, Activity activity, List<EmploymentModel> employments) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.employments = employments;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return employments == null ? 0 : employments.size();
    }

    @Override
    public Object getItem(int position) {
        return employments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Any exception during binding is only logged, and the row is returned as far as it got
        // bound.
        try {
            final WorkplaceViewHolder holder;
            if (convertView != null) {
                holder = (WorkplaceViewHolder) convertView.getTag();
            } else {
                holder = new WorkplaceViewHolder();
                convertView = inflater.inflate(R.layout.ngr_settings_item_myworkplace_new, null);
                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.llleft);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.llrigtht);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llitem);
                holder.hospitalLabel = (TextView) convertView.findViewById(R.id.lblhospital);
                holder.departmentLabel = (TextView) convertView.findViewById(R.id.lbldepartments);
                holder.placeList = (SysListView) convertView.findViewById(R.id.lvmyplace);
                holder.emptyLabel = (TextView) convertView.findViewById(R.id.lblempty);
                holder.emptyLayout = (LinearLayout) convertView.findViewById(R.id.llempty);
                convertView.setTag(holder);
            }

            EmploymentModel emp = employments.get(position);
            String orgName = emp.getOrganText();
            String departName = emp.getDepartText();
            holder.hospitalLabel.setText(orgName);
            holder.departmentLabel.setText(departName);

            List<EmploymentModel.AddressList> groups = emp.getAddressList();
            // Reset on every bind because rows are recycled. Only the empty-list, unset-price case
            // below sets it back to true.
            holder.rightLayout.setTag(R.id.tag_flag, false);
            // getAddressList must return a non-null list here, because size() is called before the
            // later null check.
            if (groups.size() <= 0) {
                holder.placeList.setVisibility(View.GONE);
                // An exact 0.0 comparison stands for "never set". Any non-zero price goes to the
                // other prompt.
                if (emp.getClinicPrice() == 0.0) {
                    //未设置过价格
                    holder.emptyLabel.setText(R.string.ngr_settings_click_set_clinic_price);
                    holder.emptyLabel.setOnClickListener(clickListener);
                    // For the empty label, true makes openSettings go to the price screen and
                    // false makes it go to the practice-point screen.
                    holder.emptyLabel.setTag(R.id.tag_flag, true);
                    holder.emptyLabel.setTag(R.id.tag_position, position);

                    // Also marks the right panel, so that tapping "add practice point" shows the
                    // set-price-first dialog instead of the picker.
                    holder.rightLayout.setTag(R.id.tag_flag, true);
                    holder.rightLayout.setTag(R.id.tag_position, position);
                } else {
                    holder.emptyLabel.setText(R.string.ngr_settings_myworkplaceitemtxtmaxthree);
                    holder.emptyLabel.setOnClickListener(clickListener);
                    holder.emptyLabel.setTag(R.id.tag_flag, false);
                    holder.emptyLabel.setTag(R.id.tag_position, position);
                }
            } else {
                holder.placeList.setVisibility(View.VISIBLE);
                // A new nested adapter is built on every bind of a row that has points.
                AddressAdapter addressAdapter = new AddressAdapter(context, activity, emp.getAddressList());
                holder.placeList.setAdapter(addressAdapter);
            }


            holder.rightLayout.setOnClickListener(clickListener);
            // Positions are rewritten on every bind so that a recycled row never reports its
            // previous position.
            holder.rightLayout.setTag(R.id.tag_position, position);
            holder.leftLayout.setOnClickListener(clickListener);
            holder.leftLayout.setTag(R.id.tag_position, position);


            // 最多三个执业点
            if (groups != null) {
                int size = groups.size();
                // The add panel shows only while a slot is free: 2 points keep it visible and 3
                // hide it, which also keeps openPracticePointPicker from running with no free
                // slot.
                if (size >= 3) {
                    holder.rightLayout.setVisibility(View.GONE);
                } else {
                    holder.rightLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Log.e("TAG", "" + e);
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // Every clicked view must carry tag_position, otherwise "null" reaches parseInt and throws
        // NumberFormatException.
        int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        int id = v.getId();
        if (id == R.id.llrigtht || id == R.id.iv_top_right) {
            // A true flag on the right panel means the price is unset. A missing or false flag
            // falls through to the picker.
            if (v.getTag(R.id.tag_flag) != null && Boolean.parseBoolean(v.getTag(R.id.tag_flag).toString())) {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
                dialogBuilder.setMessage("请先设置门诊价格");
                dialogBuilder.setNegativeButton(AppBootstrap.getInstance().getContext().getResources().getString(com.syteza.ngaridoctor.settings.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                dialogBuilder.setPositiveButton(AppBootstrap.getInstance().getContext().getResources().getString(com.syteza.ngaridoctor.settings.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, ClinicPriceActivity.class);
                                // position is final and captured, so the dialog opens the price
                                // screen for the row that was tapped even after the dialog has
                                // been shown.
                                intent.putExtra("employmentId", employments.get(position).getEmploymentId());
                                context.startActivity(intent);
                                dialog.dismiss();

                            }
                        }).create().show();
                // Returns so that the picker does not also open behind the dialog.
                return;
            }
            openPracticePointPicker(position);
        } else if (id == R.id.llleft || id == R.id.imgleft) {//门诊价格
            openClinicPrice(position);

        } else if (id == R.id.lblempty) {
            // The empty label always has tag_flag set in getView, so toString here does not meet a
            // null.
            openSettings(Boolean.parseBoolean(v.getTag(R.id.tag_flag).toString()), position);
        }
    }

    /**
     * Long-press handler that shows a delete confirmation in which both buttons only dismiss. It
     * returns false, so the long click is not consumed.
     */
    private AdapterView.OnItemLongClickListener deleteListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
            dialogBuilder.setTitle(context.getResources().getString(R.string.ngr_settings_delete_clinic_resure));
            dialogBuilder.setMessage(context.getResources().getString(R.string.ngr_settings_patientdescribe_dialogmessage));
            dialogBuilder.setPositiveButton(context.getResources().getString(com.syteza.ngaridoctor.settings.R.string.ngr_settings_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(context.getResources().getString(com.syteza.ngaridoctor.settings.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
            return false;
        }
    };

    /**
     * Only the empty label calls this, and only when the row has no practice points, so in the
     * picker branch positionlevel is 0 + 1 = 1.
     */
    private void openSettings(boolean isSet, int position) {

        Intent in = null;
        if (isSet) {
            in = new Intent(context, ClinicPriceActivity.class);
            in.putExtra("employmentId", employments.get(position).getEmploymentId());
        } else {
            List<EmploymentModel.AddressList> groups = employments.get(position).getAddressList();
            in = new Intent(context, SetPracticePointActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("positionlevel", groups.size() + 1);
            in.putExtra("employmentId", employments.get(position).getEmploymentId());
            in.putExtra("organId", employments.get(position).getOrganId());
            in.putExtra("departmentid", employments.get(position).getDepartId());
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    private void openClinicPrice(int position) {
        Intent in = new Intent(context, ClinicPriceActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("employmentId", employments.get(position).getEmploymentId());
        context.startActivity(in);
    }

    /**
     * Opens the practice-point screen on the lowest free slot among 1 to 3. The caller must make
     * sure that at most two slots are taken, because integers.get(0) throws on an empty list.
     */
    private void openPracticePointPicker(int position) {
        List<EmploymentModel.AddressList> groups = employments.get(position).getAddressList();
        Intent in = new Intent(context, SetPracticePointActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 取第一个未占用的执业点位置
        List<Integer> integers = new ArrayList<Integer>();
        integers.add(1);
        integers.add(2);
        integers.add(3);
        for (int i = 0; i < groups.size(); i++) {
            // Removes by value, because of Integer.valueOf, not by index. Stored positions are
            // zero-based, so points at positions 0 and 2 remove 1 and 3 and leave [2].
            integers.remove(Integer.valueOf(groups.get(i).getPosition() + 1));
        }
        // The cast selects the Serializable overload of putExtra, whereas openSettings passes a
        // plain int.
        in.putExtra("positionlevel", (Serializable) integers.get(0));
        in.putExtra("employmentId", employments.get(position).getEmploymentId());
        in.putExtra("organId", employments.get(position).getOrganId());
        in.putExtra("departmentid", employments.get(position).getDepartId());
        context.startActivity(in);
    }

    /**
     * Holds the cached child views of one row. The left and right panels are private and are
     * reached only from getView.
     */
    public class WorkplaceViewHolder {
        private LinearLayout leftLayout;
        private LinearLayout rightLayout;
        public LinearLayout itemLayout;
        public TextView hospitalLabel;
        public TextView departmentLabel;
        public SysListView placeList;
        public TextView emptyLabel;
        public LinearLayout emptyLayout;

    }
}
