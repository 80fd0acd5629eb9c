/*
 * Search bar that inflates a layout holding a text field and a cancel button, and forwards user
 * actions to a SearchViewListener. Every text change goes to onQueryChanged. Enter with non-blank
 * text hides the keyboard when the bar is hosted in a SysFragmentActivity, then calls
 * onSearchSubmit. Cancel finishes the hosting activity.
 */
package com.android.sys.component.hintview;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.SysFragmentActivity;
import com.android.syslib.R;

/**
 * 搜索条
 */

public class SearchBarView extends LinearLayout {

	EditText inputField;
	View cancelButton;
	SearchViewListener listener;

	public SearchBarView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		// Attaches the inflated layout to this view, so findViewById works on both view and this.
		View view = LayoutInflater.from(context).inflate(R.layout.view_sarchview, this, true);
		inputField = (EditText) view.findViewById(R.id.edtsearch);
		inputField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed whether or not a search fires, so the field never receives it.
				// Blank or all-space text submits nothing.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!TextUtils.isEmpty(inputField.getText().toString().trim())) {
						if(context instanceof SysFragmentActivity) {
							((SysFragmentActivity)context).hideSoftKeyBoard(inputField);
						}
						if(listener != null) {
							listener.onSearchSubmit(inputField);
						}
					}

					return
							true;
				}

				return
						false;
			}
		});
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// The listener may be set after construction, and changes made before then are not
				// reported.
				if (listener != null) {
					listener.onQueryChanged(charSequence);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		//禁止只输入空格
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start,
			                           int end, Spanned dest, int dstart, int dend) {
				String dstr = source.toString();
				String str = dstr.trim();
				// Each insertion that is non-empty but all whitespace is replaced by its trimmed,
				// empty form. For example, typing a single space inserts nothing, while pasting "a
				// b" passes unchanged.
				if (source.length() > 0 && TextUtils.isEmpty(str)) {
					return
							str;
				}
				return
						source;
			}
		};
		// setFilters replaces any filters already set on the field, such as ones from the layout.
		inputField.setFilters(new InputFilter[]{filter});

		cancelButton = findViewById(R.id.btncancel);
		cancelButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClickInternal(View v) {
				// Cancel closes the host only when the context is an Activity, and does nothing
				// otherwise.
				if(context instanceof Activity) {
					((Activity)context).finish();
				}
			}
		});
	}

	protected void onFinishInflate () {
		super.onFinishInflate();
	}

	public void setSearchViewListener(SearchViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the hint text in the search bar when no query is present.
	 */
	public void setHintText(CharSequence hint) {
		inputField.setHint(hint);
	}

	/**
	 * Sets the search bar's query text and moves the cursor to its end.
	 */
	public void setText(CharSequence query) {
		inputField.setText(query);
		// Places the cursor after the last character. It must run after setText so the length is
		// that of the new text.
		inputField.setSelection(inputField.getText().length());
	}


	public interface SearchViewListener {
		public void onSearchSubmit(EditText query);
		public void onQueryChanged(CharSequence query);
	}
}
