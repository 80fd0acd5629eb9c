/*
 * Stacks a primary text bar above a horizontal row of extend-menu buttons that starts hidden.
 * registerExtendMenuItem adds one weighted button per action, and toggleExtendMenu flips the row,
 * hiding the soft keyboard when it opens and notifying the primary menu through
 * hideExtendMenuContainer when it closes.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The input area under a chat: the primary menu (text bar) and, below it, the extend menu of
 * extra actions, which "+" shows and hides.
 */
public class EaseChatInputMenu extends LinearLayout {
    private final EaseChatPrimaryMenuBase primaryMenu;
    private final LinearLayout extendMenuContainer;

    public interface ExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    public EaseChatInputMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        primaryMenu = new EaseChatPrimaryMenu(context);
        addView(primaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        extendMenuContainer = new LinearLayout(context);
        extendMenuContainer.setOrientation(HORIZONTAL);
        extendMenuContainer.setVisibility(GONE);
        addView(extendMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EaseChatPrimaryMenuBase getPrimaryMenu() {
        return primaryMenu;
    }

    /**
     * Each call appends a button of width 0 and weight 1, so all registered items share the row
     * equally; itemId goes back to the listener unchanged, duplicates are not checked, and
     * listener must be non-null or the click throws.
     */
    public void registerExtendMenuItem(String name, final int itemId, final ExtendMenuItemClickListener listener) {
        Button item = new Button(getContext());
        item.setText(name);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(itemId, v);
            }
        });
        extendMenuContainer.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** The container of the extend menu items. */
    public View getExtendMenu() {
        return extendMenuContainer;
    }

    public void toggleExtendMenu() {
        if (extendMenuContainer.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
        } else {
            // The keyboard is hidden before the row appears so the two are not shown at once.
            primaryMenu.hideKeyboard();
            extendMenuContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Notifies the primary menu even if the row was already hidden, so onExtendMenuContainerHide
     * can run more than once in a row.
     */
    public void hideExtendMenuContainer() {
        extendMenuContainer.setVisibility(GONE);
        primaryMenu.onExtendMenuContainerHide();
    }
}
