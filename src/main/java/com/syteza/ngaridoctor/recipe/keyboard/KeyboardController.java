/*
 * Runs an on-screen KeyboardView from the activity's layout in place of the system input method,
 * for one EditText at a time. The caller builds the controller from an Activity whose layout holds
 * keyboard_view, then calls attachEditText, which focuses the field, blocks the system keyboard
 * and shows this one. Key presses reach keyListener, which either edits the attached field's text
 * at its cursor or, for cancel and done, hides the view and then calls the matching public
 * listener.
 */
package com.syteza.ngaridoctor.recipe.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syteza.ngaridoctor.recipe.R;

import java.lang.reflect.Method;

public class KeyboardController {

    private Keyboard keyboard;
    private ExpresribingKeyBoardView keyboardView;
    private Activity activity;
    private EditText editText;

    /**
     * Both listeners may stay null; onKey checks each before calling it.
     */
    public CancelListener cancelListener;
    public DoneListener doneListener = null;

    /**
     * If the layout does not yet contain keyboard_view, keyboardView is left null, and
     * showKeyboard looks the view up again.
     */
    public KeyboardController(Activity activity) {
        this.activity = activity;
        keyboard = new Keyboard(this.activity, R.xml.keyboard);
        keyboardView = (ExpresribingKeyBoardView) this.activity.findViewById(R.id.keyboard_view);
    }

    /**
     * Call this before any key arrives, because onKey reads editText with no null check. Calling
     * it again moves the keyboard to the new field.
     */
    public void attachEditText(EditText editText) {
        this.editText = editText;
        editText.requestFocus();
        disableSystemKeyboard(activity.getApplicationContext(), this.editText);
        showKeyboard();
    }

    public void showKeyboard() {
        if (keyboard == null) {
            keyboard = new Keyboard(activity, R.xml.keyboard);
        }

        if (keyboardView == null) {
            keyboardView = (ExpresribingKeyBoardView) activity.findViewById(R.id.keyboard_view);
        }

        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setVisibility(View.VISIBLE);
        // keyListener is set by a field initializer, which runs before the constructor body, so it
        // is never null here.
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            // Delete removes the character before the cursor: with "123" and the cursor at 3,
            // delete(2, 3) leaves "12". At position 0 nothing happens.
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (null != editable && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                // The view is hidden before the listener runs, so the listener already sees the
                // keyboard gone.
                hideKeyboard();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideKeyboard();
                if (doneListener != null) {
                    doneListener.onDone();
                }
            } else {
                // The key code becomes one character, so code 49 inserts "1". It goes in at the
                // selection start and does not replace any selected text.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    };

    public interface CancelListener {
        void onCancel();
    }

    public interface DoneListener {
        void onDone();
    }

    /**
     * Stops the system keyboard from opening when mEdu gets focus, then closes any system keyboard
     * already showing for its window.
     */
    public static void disableSystemKeyboard(Context context, EditText mEdu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // keep the system soft keyboard from showing when the field gets focus
            Class<EditText> cls = EditText.class;
            try {
                // The setter is found and called by reflection. Any failure is printed and
                // swallowed, so the field may still open the system keyboard on focus.
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEdu, new Object[]{Boolean.valueOf(false)});
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On older versions, input type TYPE_NULL is used instead to keep the system keyboard
            // away.
            mEdu.setInputType(InputType.TYPE_NULL);
        }
        //soft keyboard
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdu.getWindowToken(), 0);
    }

    /**
     * Only closes a system keyboard that is showing now. Later focus may open it again.
     */
    public static void hideSystemKeyboard(Context context, EditText mEdu) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdu.getWindowToken(), 0);
    }

    /**
     * Only hides the view. The listener and editText stay attached, so showKeyboard brings the
     * same setup back.
     */
    public void hideKeyboard() {
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
    }
}
