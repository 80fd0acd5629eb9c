/*
 * Shows a dialog with two scroll wheels: a number whose range the caller sets, and a unit chosen
 * from four localized strings (day, week, month, year). Each button click goes through onClick.
 * Confirm passes both wheel values to ConfirmListener. Cancel only closes the dialog. The
 * other-time button calls OtherTimeListener and then closes it. The dialog lives in a static
 * field, so the constructor must run before the static show, and the listener for a button must be
 * set before that button is pressed.
 */
package com.android.sys.component.numberPick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.android.syslib.R;

import java.lang.reflect.Field;

public class NumberPickerDialog implements View.OnClickListener {
	/**
	 * 数据选择器NumberPicker
	 */
	private NumberPicker numberPicker;
	private NumberPicker unitPicker;
	private Button cancelButton;
	private Button confirmButton;
	/**
	 * 其它时间选择按钮
	 */
	private Button otherTimeButton;
	/**
	 * Shared by every instance: each construction replaces it, and show, dismiss and the confirm
	 * branch all act on the most recently built dialog.
	 */
	private static Dialog dialog;
	private ConfirmListener confirmListener;
	/**
	 * 宿主接口
	 */
	private PickerHost pickerHost;
	/**
	 * 其它时间选择接口
	 */
	private OtherTimeListener otherTimeListener;

	public interface ConfirmListener {
		public void onClick(int pick1, int pick2);
	}
	/**
	 * 其它时间选择接口
	 */
	public interface OtherTimeListener {
		public void onClick();
	}
	
	public interface PickerHost {
	}

	public NumberPickerDialog(Context context) {
		// 定义图层
		dialog = new Dialog(context, R.style.number_picker_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_number_picker_dialog4followup, null);
		dialog.setContentView(view);

		numberPicker = (NumberPicker) view
				.findViewById(R.id.number);
		unitPicker = (NumberPicker) view
				.findViewById(R.id.unit_pickerr);
		cancelButton = (Button) view.findViewById(R.id.btnCancel);
		confirmButton = (Button) view.findViewById(R.id.btnConfirm);
		otherTimeButton = (Button) view.findViewById(R.id.btnOtherTime);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		otherTimeButton.setOnClickListener(this);

		// 不可键盘输入
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		// The unit wheel reports an index rather than text: 0 day, 1 week, 2 month, 3 year.
		// Picking "month" reports 2.
		String units[] = new String[] { context.getString(R.string.day),context.getString(R.string.week), context.getString(R.string.month), context.getString(R.string.year) };
		unitPicker.setDisplayedValues(units);
		unitPicker.setMinValue(0);
		unitPicker.setMaxValue(units.length - 1);

		// 通过反射设置分割线颜色
		Field[] numberPickerFields = NumberPicker.class.getDeclaredFields();
		for (Field field : numberPickerFields) {
			if (field.getName().equals("mSelectionDivider")) {
				field.setAccessible(true);
				try {
					field.set(numberPicker, new ColorDrawable(context.getResources().getColor(R.color.ngr_colorPrimary)));
					field.set(unitPicker, new ColorDrawable(context.getResources().getColor(R.color.ngr_colorPrimary)));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}

	public static void show(Activity context) {
		dialog.show();
	}

	/**
	 * Sets the range of the number wheel only; the unit wheel's range stays fixed at 0..3.
	 */
	public void setMinValue(int v) {
		numberPicker.setMinValue(v);
	}

	public void setMaxValue(int v) {
		numberPicker.setMaxValue(v);
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setPickerHost(PickerHost pickerHost) {
		this.pickerHost = pickerHost;
	}

	/**
	 * 设置其它时间选择点击事件监听器
	 * @param otherTimeListener
	 */
	public void setOtherTimeListener(OtherTimeListener otherTimeListener) {
		this.otherTimeListener = otherTimeListener;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnConfirm) {
			// Takes focus off the number wheel before its value is read.
			numberPicker.clearFocus();
			// pick1 is the number in the range set through setMinValue and setMaxValue; pick2 is
			// the unit index 0..3.
			confirmListener.onClick(numberPicker.getValue(), unitPicker.getValue());
			dialog.dismiss();
		} else if (v.getId() == R.id.btnCancel) {
			dismiss();
		} else if (v.getId() == R.id.btnOtherTime) {
			// The listener runs before the dialog closes, so it can still see the dialog on
			// screen.
			otherTimeListener.onClick();
			dismiss();
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}

}
