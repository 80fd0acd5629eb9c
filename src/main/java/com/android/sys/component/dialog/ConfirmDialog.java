/*
 * Builds AlertDialog instances with this app's dialog theme and offers ready-made message dialogs.
 * Each static helper first checks that the activity exists and is not finishing, then goes through
 * AlertDialogBuilder. show and its aliases add a cancel and an ok button, while showAlert and its
 * aliases add only ok and turn cancelling off. The builder stores every setting in fields and
 * applies them only in create, so setters may come in any order and the last call for a slot wins.
 * Builder repeats some setters with a narrower return type for chaining.
 */
package com.android.sys.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.syslib.R;

/**
 * 应用统一的提示/确认对话框（android.app.AlertDialog）。AlertDialogBuilder 按 AlertDialog.Builder 的
 * 方式组装；静态方法给出常用的单按钮提示（showAlert、showMessage...）和取消/确定两按钮确认（show、
 * showConfirm、confirm）。按钮回调 DialogClickListener 在按下后调用，对话框随即关闭。
 */
public class ConfirmDialog extends AlertDialog {

    /**
     * Constructors are protected; dialogs of this type come from AlertDialogBuilder.create, which
     * always passes a theme.
     */
    protected ConfirmDialog(Context context) {
        super(context);
    }

    protected ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    // ------------------------------------------------------------ static helpers

    /** 取消/确定两个按钮，确定时回调 listener。 */
    public static ConfirmDialog show(Activity activity, String message, DialogClickListener listener) {
        // Cancel gets no callback here; pressing it only closes the dialog.
        return show(activity, message, listener, null);
    }

    /**
     * Without listeners, both buttons just close the dialog.
     */
    public static ConfirmDialog show(Activity activity, String message) {
        return show(activity, message, null, null);
    }

    /** 取消/确定两个按钮，确定回调 confirm，取消回调 cancel。 */
    public static ConfirmDialog show(Activity activity, String message, final DialogClickListener confirm,
                                     final DialogClickListener cancel) {
        // Returns null when the activity is null or finishing, so the result of any static helper
        // may be null and callers must check it before use.
        if (!canShow(activity)) {
            return null;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage(message);
        // The negative slot holds the cancel label and the positive slot the ok label. Each button
        // is wrapped by callback, which closes the dialog before notifying; a null listener just
        // closes it.
        builder.setNegativeButton(R.string.cancel, callback(cancel));
        builder.setPositiveButton(R.string.ok, callback(confirm));
        return builder.show();
    }

    /**
     * showConfirm and confirm are aliases of show with the same argument order; in the
     * three-argument forms the cancel path has no callback.
     */
    public static ConfirmDialog showConfirm(Activity activity, String message, DialogClickListener listener) {
        return show(activity, message, listener, null);
    }

    public static ConfirmDialog showConfirm(Activity activity, String message, DialogClickListener confirm,
                                            DialogClickListener cancel) {
        return show(activity, message, confirm, cancel);
    }

    public static ConfirmDialog confirm(Activity activity, String message, DialogClickListener listener) {
        return show(activity, message, listener, null);
    }

    /** 只有一个“确定”按钮的提示，按下时回调 listener（可为 null）。 */
    public static ConfirmDialog showAlert(Activity activity, String message, DialogClickListener listener) {
        if (!canShow(activity)) {
            return null;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage(message);
        // Non-cancelable, so back does not close it, and create then also turns off closing on
        // outside touch; pressing ok is the user's only way to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, callback(listener));
        return builder.show();
    }

    /**
     * showMessage, showHint, showInfo, showWarning, showWithListener and showMessageDialog all
     * forward unchanged to showAlert.
     */
    public static ConfirmDialog showMessage(Activity activity, String message, DialogClickListener listener) {
        return showAlert(activity, message, listener);
    }

    public static ConfirmDialog showHint(Activity activity, String message, DialogClickListener listener) {
        return showAlert(activity, message, listener);
    }

    public static ConfirmDialog showInfo(Activity activity, String message, DialogClickListener listener) {
        return showAlert(activity, message, listener);
    }

    public static ConfirmDialog showWarning(Activity activity, String message, DialogClickListener listener) {
        return showAlert(activity, message, listener);
    }

    public static ConfirmDialog showWithListener(Activity activity, String message, DialogClickListener listener) {
        return showAlert(activity, message, listener);
    }

    public static ConfirmDialog showMessageDialog(Activity activity, String message, DialogClickListener listener) {
        return showAlert(activity, message, listener);
    }

    private static boolean canShow(Activity activity) {
        // No dialog is created or shown for a null activity or for one that is finishing.
        return activity != null && !activity.isFinishing();
    }

    private static DialogInterface.OnClickListener callback(final DialogClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal comes first, then the listener, which takes no arguments and so cannot
                // tell which button was pressed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }

    // ------------------------------------------------------------------ builder

    /**
     * 组装一个 ConfirmDialog。左按钮即 negative，右按钮即 positive；setItems 给出一个点选即关闭的列表。
     */
    public static class AlertDialogBuilder {

        protected final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private View view;
        /**
         * Both default to true; create combines them, so closing on outside touch needs both to be
         * true.
         */
        private boolean cancelable = true;
        private boolean cancelOnTouchOutside = true;
        /**
         * A button slot counts as set only while its text is non-null: create ignores a listener
         * that has no text, and addButton looks only at the text.
         */
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        /**
         * Shared by setItems and setMultiChoiceItems; a non-null checkedItems is what makes create
         * build a multi-choice list.
         */
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        /**
         * The caller's array, kept by reference: create reads it for the initial checks, and each
         * toggle is written back into it.
         */
        private boolean[] checkedItems;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;

        public AlertDialogBuilder(Context context) {
            // The one-argument constructor applies R.style.ConfirmDialogStyle, the theme every
            // static helper above ends up using.
            this(context, R.style.ConfirmDialogStyle);
        }

        public AlertDialogBuilder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Context getContext() {
            return context;
        }

        private CharSequence text(int resId) {
            // getText keeps any styled spans from the resource; an unknown id makes the framework
            // throw Resources.NotFoundException.
            return context.getText(resId);
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setTitle(int titleRes) {
            return setTitle(text(titleRes));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageRes) {
            return setMessage(text(messageRes));
        }

        /**
         * setMessageText and setMessageRes are aliases for the two setMessage forms.
         */
        public AlertDialogBuilder setMessageText(CharSequence message) {
            return setMessage(message);
        }

        public AlertDialogBuilder setMessageRes(int messageRes) {
            return setMessage(messageRes);
        }

        public AlertDialogBuilder setView(View view) {
            // create ignores this view whenever items are set, because the list takes the content
            // slot instead.
            this.view = view;
            return this;
        }

        public AlertDialogBuilder setContentView(View view) {
            return setView(view);
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            // Also limits closing on outside touch: when this is false, create turns that off even
            // after setCanceledOnTouchOutside(true).
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.cancelOnTouchOutside = cancel;
            return this;
        }

        public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            // Both listeners are put on the dialog only when non-null, so passing null leaves the
            // dialog's defaults unchanged.
            this.onCancelListener = listener;
            return this;
        }

        public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            // The int forms resolve the string when the setter runs, not in create.
            return setPositiveButton(text(textRes), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text(textRes), listener);
        }

        public AlertDialogBuilder setNegativeButtonText(CharSequence text) {
            // Sets the label with no callback; pressing the button only closes the dialog through
            // AlertDialog's own button handling.
            return setNegativeButton(text, null);
        }

        public AlertDialogBuilder setNegativeButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        public AlertDialogBuilder setNeutralButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNeutralButton(text(textRes), listener);
        }

        /** 左边的按钮（negative 位置）。 */
        public AlertDialogBuilder setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Left, right, confirm and cancel are all aliases for the negative and positive slots;
            // a later call for the same slot replaces the earlier text and listener.
            return setNegativeButton(text, listener);
        }

        public AlertDialogBuilder setLeftButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textRes, listener);
        }

        /** 右边的按钮（positive 位置）。 */
        public AlertDialogBuilder setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public AlertDialogBuilder setRightButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textRes, listener);
        }

        public AlertDialogBuilder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public AlertDialogBuilder setConfirmButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textRes, listener);
        }

        public AlertDialogBuilder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public AlertDialogBuilder setCancelButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textRes, listener);
        }

        /** 只有一个按钮。 */
        public AlertDialogBuilder setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Clearing negative and neutral leaves only the positive button; a later
            // setNegativeButton or addButton can still bring them back.
            negativeText = null;
            negativeListener = null;
            neutralText = null;
            neutralListener = null;
            return setPositiveButton(text, listener);
        }

        public AlertDialogBuilder setSingleButton(int textRes, DialogInterface.OnClickListener listener) {
            return setSingleButton(text(textRes), listener);
        }

        /** 依次占用 positive、negative、neutral 中第一个空着的位置。 */
        public AlertDialogBuilder addButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Slots fill in the order positive, negative, neutral: three calls give all three
            // buttons, and a fourth call replaces the neutral one.
            if (positiveText == null) {
                return setPositiveButton(text, listener);
            }
            if (negativeText == null) {
                return setNegativeButton(text, listener);
            }
            return setNeutralButton(text, listener);
        }

        public AlertDialogBuilder addButton(int textRes, DialogInterface.OnClickListener listener) {
            return addButton(text(textRes), listener);
        }

        /** 点选一项即回调 listener（which 为该项下标）并关闭。 */
        public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // checkedItems is not cleared, so after an earlier setMultiChoiceItems this still
            // produces a multi-choice list.
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        public AlertDialogBuilder setItems(int itemsRes, DialogInterface.OnClickListener listener) {
            // Loads a string-array resource and keeps the returned array as the list rows.
            return setItems(context.getResources().getTextArray(itemsRes), listener);
        }

        public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                                      DialogInterface.OnMultiChoiceClickListener listener) {
            this.items = items;
            // Passing null for checkedItems turns this into a plain tap-to-close list that uses
            // itemsListener from setItems.
            this.checkedItems = checkedItems;
            this.multiChoiceListener = listener;
            return this;
        }

        public ConfirmDialog create() {
            // Each call builds a new dialog from the current field values. The item click handlers
            // below read itemsListener, multiChoiceListener and checkedItems from the builder at
            // click time, so changing those after create changes how existing dialogs behave.
            final ConfirmDialog dialog = new ConfirmDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (items != null) {
                ListView list = new ListView(context);
                if (checkedItems != null) {
                    list.setAdapter(new ArrayAdapter<CharSequence>(context,
                            android.R.layout.simple_list_item_multiple_choice, items));
                    // In CHOICE_MODE_MULTIPLE the ListView tracks the checks itself, and the
                    // multiple-choice row layout displays them.
                    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    // The loop stops at the shorter array: with 3 items and 2 flags, rows 0 and 1
                    // get their flags and row 2 stays unchecked.
                    for (int i = 0; i < checkedItems.length && i < items.length; i++) {
                        list.setItemChecked(i, checkedItems[i]);
                    }
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // In multiple-choice mode the ListView flips the row's checked state
                            // before calling this listener, so isItemChecked returns the new
                            // state.
                            boolean checked = ((ListView) parent).isItemChecked(position);
                            // Rows past the end of checkedItems still toggle on screen, but their
                            // state is not stored.
                            if (position < checkedItems.length) {
                                checkedItems[position] = checked;
                            }
                            // Multi-choice taps leave the dialog open.
                            if (multiChoiceListener != null) {
                                multiChoiceListener.onClick(dialog, position, checked);
                            }
                        }
                    });
                } else {
                    list.setAdapter(new ArrayAdapter<CharSequence>(context,
                            android.R.layout.simple_list_item_1, items));
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // A single-choice tap closes the dialog first and then reports the row
                            // index as which; tapping the third row, for example, passes 2.
                            dialog.dismiss();
                            if (itemsListener != null) {
                                itemsListener.onClick(dialog, position);
                            }
                        }
                    });
                }
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                // A button is added only for a slot with text, so a builder with no button text
                // makes a dialog with no buttons.
                dialog.setButton(BUTTON_POSITIVE, positiveText, dismissing(positiveListener));
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, dismissing(negativeListener));
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, dismissing(neutralListener));
            }
            dialog.setCancelable(cancelable);
            // Outside taps close the dialog only when both flags are true, so showAlert's
            // setCancelable(false) also blocks them.
            dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener);
            }
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }
            return dialog;
        }

        /** Removes all buttons (the content view has its own). */
        public AlertDialogBuilder hideButtons() {
            // Unlike setSingleButton, this also clears positive, so create adds no buttons at all.
            positiveText = null;
            positiveListener = null;
            negativeText = null;
            negativeListener = null;
            neutralText = null;
            neutralListener = null;
            return this;
        }

        /** 同 create。 */
        public ConfirmDialog createDialog() {
            return create();
        }

        /** 同 create。 */
        public ConfirmDialog build() {
            return create();
        }

        public ConfirmDialog show() {
            // Builds a fresh dialog on each call and returns it, so the caller can dismiss it
            // later.
            ConfirmDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private static DialogInterface.OnClickListener dismissing(final DialogInterface.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the press through and tolerates a null listener; closing after a
                    // press is left to AlertDialog's own button handling.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            };
        }
    }

    /** 与 AlertDialogBuilder 相同，链式调用返回 Builder。 */
    public static class Builder extends AlertDialogBuilder {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * Each override calls the parent setter and returns this typed as Builder. Setters not
         * overridden here, such as setNeutralButton, addButton or setItems, still return
         * AlertDialogBuilder, which ends a Builder-typed chain.
         */
        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setTitle(int titleRes) {
            super.setTitle(titleRes);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setMessage(int messageRes) {
            super.setMessage(messageRes);
            return this;
        }

        @Override
        public Builder setView(View view) {
            super.setView(view);
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(textRes, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(textRes, listener);
            return this;
        }

        @Override
        public Builder setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // The parent setLeftButton calls setNegativeButton, which resolves to this class's
            // override, so this has the same effect as calling setNegativeButton directly.
            super.setLeftButton(text, listener);
            return this;
        }

        @Override
        public Builder setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setRightButton(text, listener);
            return this;
        }

        @Override
        public Builder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setConfirmButton(text, listener);
            return this;
        }
    }
}
