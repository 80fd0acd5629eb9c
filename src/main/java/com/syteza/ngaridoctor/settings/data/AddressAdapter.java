/*
 * Shows a doctor's practice addresses as rows and lets the user open or delete one. getView fills
 * each row and tags its item layout with the row index. onClick uses that index to launch
 * SetPracticePointActivity, and onLongClick uses it to ask for delete confirmation. On confirm,
 * confirmDelete stores the index in selectedIndex, posts a DeletClinicAddressEvent and sends an
 * employment update that blanks the fields of that address's level. deleteCallback later removes
 * that index from the list and redraws the rows once the server answers with code 200.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.action.EmploymentUpdateAction;
import com.syteza.ngaridoctor.event.DeletClinicAddressEvent;
import com.syteza.ngaridoctor.http.model.EmploymentModel;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.settings.R;
import com.syteza.ngaridoctor.settings.MyWorkPlaceActivity;
import com.syteza.ngaridoctor.settings.SetPracticePointActivity;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Employment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapterCompat implements View.OnLongClickListener {

	private Context context;
	private Activity activity;
    private LayoutInflater inflater;
    /**
     * The 1-based level of the address whose delete dialog was opened last; confirmDelete sets it
     * when it builds the dialog and reads it again when the user confirms.
     */
    private int positionLevel=0;
    /**
     * The adapter keeps the caller's list object itself, so the removal done in deleteCallback
     * also shows in the caller's list.
     */
    private List<EmploymentModel.AddressList> addresses;
    /**
     * The row whose delete was last confirmed. deleteCallback removes this index when the server
     * answers, so it must still refer to the same row by then.
     */
    private int selectedIndex = 0;
    /**
     * Used for every failure of the delete update, whatever the error code; the row stays in the
     * list.
     */
    private ResponseHandler.FailureListener saveFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            ToastHelper.show(context.getResources().getString(R.string.ngr_settings_saveworkplace_failed), Toast.LENGTH_SHORT);
        }
    };

    /**
     * Parses the response body as JSON and reads its integer code. Only 200 counts as success: it
     * posts MyWorkPlaceParam, then removes selectedIndex from the list and redraws. Any other code
     * shows a toast and keeps the row. A body that is not JSON or has no code is only printed by
     * printStackTrace.
     */
    private ResponseHandler.SuccessListener deleteCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(responseInfo.result);
                int code = obj.getInt("code");
                if (code == 200) {
                    EventBus.getDefault().post(new MyWorkPlaceActivity.MyWorkPlaceParam());
                    addresses.remove(selectedIndex);
                    notifyDataSetChanged();
                } else {
                    ToastHelper.show("删除执业点失败", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    public AddressAdapter(Context context, Activity activity, List<EmploymentModel.AddressList> addresses) {
    	this.context=context;
    	inflater=LayoutInflater.from(context);
    	
    	this.addresses=addresses;
    	this.activity=activity;
    	
    }
   
	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		return addresses == null ? 0 : addresses.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View rowView = convertView;
		// Any exception while binding is logged under the tag TAG, and the row view is returned as
		// far as it got.
		try {
            AddressViewHolder addressViewHolder = null;
            // A recycled row already carries its holder in its tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView != null) {
                addressViewHolder = (AddressViewHolder) convertView.getTag();
                rowView = convertView;
            } else {
                addressViewHolder = new AddressViewHolder();
                rowView = inflater.inflate(R.layout.ngr_settings_item_clickdetail_new, null);
                addressViewHolder.addressView = (TextView) rowView.findViewById(R.id.lbladdress);
                addressViewHolder.departmentView = (TextView) rowView.findViewById(R.id.lbldepartments);
                addressViewHolder.costView = (TextView) rowView.findViewById(R.id.lblcost);
                addressViewHolder.itemLayout = (LinearLayout) rowView.findViewById(R.id.llitem);
                addressViewHolder.levelIcon = (ImageView) rowView.findViewById(R.id.imgleft);
                rowView.setTag(addressViewHolder);
            }

            EmploymentModel.AddressList address = addresses.get(position);
            addressViewHolder.addressView.setText(address.getClinicRoomAddr());
            addressViewHolder.departmentView.setText(address.getAppointDepartName());
            // The price is cast to int, so 25.8 shows as 25; it follows the level text and two
            // spaces.
            addressViewHolder.costView.setText(address.getSourceLevelText()+"  "+(int)address.getPrice()+" 元");
            addressViewHolder.itemLayout.setOnClickListener(clickListener);
            addressViewHolder.itemLayout.setOnLongClickListener(this);
            // The listeners are reattached and the position tag is rewritten on every bind,
            // because a recycled row may now show a different index.
            addressViewHolder.itemLayout.setTag(R.id.tag_position, position);
            // The icon colour marks the practice point level
            switch (address.getPosition()) {
                // Positions 0, 1 and 2 get yellow, green and pink circles; other values set no
                // background.
                case 0:
                    addressViewHolder.levelIcon.setBackground(context.getResources().getDrawable(R.drawable.ngr_settings_yellowcircle_bg));
                    break;
                case 1:
                    addressViewHolder.levelIcon.setBackground(context.getResources().getDrawable(R.drawable.ngr_settings_greencicle_bg));
                    break;
                case 2:
                    addressViewHolder.levelIcon.setBackground(context.getResources().getDrawable(R.drawable.ngr_settings_pinkcircle_bg));
                    break;
            }
        }catch (Exception e){
            Log.e("TAG", e + "");
        }
		return rowView;
		
	}
	
	public class AddressViewHolder{
  	  public TextView addressView;
        public TextView departmentView;
        public TextView costView;
        public LinearLayout itemLayout;
        public ImageView levelIcon;
  }

	@Override
	public void onClick(View v) {
		// The index comes from the tag set in getView. String.valueOf turns a missing tag into the
		// text null, which parseInt rejects with NumberFormatException.
		int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        int id = v.getId();
        if(id == R.id.llitem){
            openPracticePoint(position);
        }
	}

    /**
     * Sends the level as getPosition() + 1, so a stored position 0 opens level 1, the same
     * numbering confirmDelete uses.
     */
    private void openPracticePoint(int position){
        EmploymentModel.AddressList address = addresses.get(position);
        Intent it = new Intent(context, SetPracticePointActivity.class);
        // NEW_TASK is required because the context given to the constructor may not be an
        // Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("positionlevel", address.getPosition() + 1);
        it.putExtra("addresslist", address);
        it.putExtra("employmentId",address.getEmploymentId());
        it.putExtra("organId",address.getOrganId());
        it.putExtra("departmentid", address.getDepartId());
        context.startActivity(it);
    }


    @Override
    public boolean onLongClick(View view) {
        // The row index is passed to the dialog, which records it when the user confirms,
        // because deleteCallback uses it after the server replies.
        int position = Integer.parseInt(String.valueOf(view.getTag(R.id.tag_position)));
        int id = view.getId();
        if(id == R.id.llitem ){
            confirmDelete(position);
        }
        // Returning true consumes the long press, so the click handler does not also open the
        // address.
        return true;
    }

    /**
     * Nothing changes until the positive button is pressed; cancelling only dismisses the dialog.
     */
    private void confirmDelete(final int position){
        final EmploymentModel.AddressList address = addresses.get(position);
        // Example: an address with getPosition() 1 gives level 2, so confirming blanks only the
        // fields ending in 2.
        positionLevel=address.getPosition() + 1;
        // The update object is new and carries only the employment id plus the blanked fields of
        // one level.
        final Employment employment = new Employment();
        employment.setEmploymentId(address.getEmploymentId());

        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.ngr_settings_delete_clinic_resure_message));
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ngr_settings_sure),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Stored before the request is sent, so deleteCallback knows which row to remove.
                selectedIndex = position;

                // The event goes out before the server call, so listeners hear of the delete even
                // if the update later fails.
                postDeleteEvent(address, positionLevel);

                // Clear the fields that belong to the deleted level
                switch (positionLevel){
                    case 1:
                        employment.setAppointDepartCode1("");
                        employment.setClinicRoomAddr1("");
                        employment.setAppointDepartName1("");
                        employment.setSourceLevel1(0);
                        employment.setSourceLevel1Text("");
                        break;
                    case 2:
                        employment.setAppointDepartCode2("");
                        employment.setClinicRoomAddr2("");
                        employment.setAppointDepartName2("");
                        employment.setSourceLevel2(0);
                        employment.setSourceLevel2Text("");
                        break;
                    case 3:
                        employment.setAppointDepartCode3("");
                        employment.setClinicRoomAddr3("");
                        employment.setAppointDepartName3("");
                        employment.setSourceLevel3(0);
                        employment.setSourceLevel3Text("");
                        break;
                    // A level outside 1 to 3 blanks nothing, yet the update is still sent.
                    default:
                        break;
                }
                EmploymentUpdateAction action = new EmploymentUpdateAction(activity, employment);
                action.setFailureListener(saveFailCallback);
                // On success deleteCallback removes the row; on failure saveFailCallback only
                // shows a toast.
                action.setSuccessListener(deleteCallback);
                action.updateEmployment();
            }
            });
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialogBuilder.create().show();
    }

    /**
     * Copies the address's department code, room address, department name, source level and source
     * level text into a new entity and posts it on the default EventBus.
     */
    private void postDeleteEvent(EmploymentModel.AddressList address, int i) {
        EmploymentAddressList.AddressListEntity addressListEntity = new EmploymentAddressList.AddressListEntity();
        addressListEntity.setAppointDepartCode(address.getAppointDepartCode());
        addressListEntity.setClinicRoomAddr(address.getClinicRoomAddr());
        addressListEntity.setAppointDepartName(address.getAppointDepartName());
        addressListEntity.setSourceLevel(address.getSourceLevel());
        addressListEntity.setSourceLevelText(address.getSourceLevelText());
        EventBus.getDefault().post(new DeletClinicAddressEvent(addressListEntity));
    }


}
