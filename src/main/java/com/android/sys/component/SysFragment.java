/*
 * Base fragment that keeps its instance across configuration changes and builds its root view
 * once, then reuses it. onAttach casts the host to ParamHandler and SysFragmentActivity. On each
 * onCreateView the host's parameter goes to init, and then a kept mRootView is returned. If there
 * is none, a root is built from getLayout or getLayoutResource, wrapped with an action bar when
 * getTitle gives a title, and initView runs. onDetach drops the view fields only when the host is
 * changing configuration. Clicks wired through setClickableItems or the listener fields reach
 * onClick, which by default passes the view to the host's ParamHandler.
 */
package com.android.sys.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppBootstrap;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.io.Serializable;

public abstract class SysFragment extends RxFragment {

    /**
     * Root returned from onCreateView; findViewById and setClickableItems(int...) search inside
     * it, so it must be set before they are used.
     */
    protected View                 mRootView;
    protected SysFragmentActivity  mActivity;

    /**
     * Set in onAttach; onCreateView reads the fragment's parameter from it and onClick hands
     * clicks to it.
     */
    protected ParamHandler         mCallback;
    protected int                  layoutId = 0;
    /**
     * 界面是否保存
     */
    public boolean                 isRetainInstance = true;

    public SysFragment() {
        super();
    }

    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained by default, so the instance survives configuration changes. mRootView is
        // dropped in onDetach on such a change, so onCreateView builds it for the new activity.
        if (isRetainInstance)
            setRetainInstance(true); // 在保持界面的同时
    }

    public boolean onBackBtnPressed() {
        return true;
    }

    @Override
    @Deprecated
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs on every onCreateView call, including when a kept root is reused, so it
        // receives the host's current parameter each time.
        init(mCallback.getInstanceParam(this));
        if (this.mRootView != null) {
            // 这里是进行视图销毁的地方
            ViewGroup parent = (ViewGroup) this.mRootView.getParent();
            // A reused root can still be attached to the old container; a view may have only one
            // parent, so adding it to the new one would throw IllegalStateException without this
            // removal.
            if (parent != null) {
                parent.removeView(this.mRootView);
            }
            return this.mRootView;
        }

        // getLayoutResource is used only when getLayout returns null, so a subclass must override
        // one of the two for a layout to be inflated.
        layoutId = getLayoutResource();
        View layoutView = getLayout();
        if (layoutView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            layoutView = inflater.inflate(layoutId, container, false);
        }
        String title = getTitle();
        // With a non-null title the layout is wrapped in a HintViewFramelayout, which becomes
        // mRootView, and its action bar shows the title; with null the layout is the root and
        // mActionBarView stays unset.
        if (title != null) {
            initRootViewWithActionbar(layoutView);
            mActionBarView = mRootHintView.getActionBar();
            mActionBarView.setTitle(title);
        } else {
            this.mRootView = layoutView;
        }
        // initView runs after mRootView is set, so subclass code in it can call findViewById and
        // setClickableItems(int...).
        initView(inflater, container, savedInstanceState);

        return this.mRootView;
    }

    /**
     * 首先调用
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must be both a ParamHandler and a SysFragmentActivity; if either cast
            // fails, a ClassCastException naming the host is thrown.
            mCallback = (ParamHandler) activity;
            mActivity = (SysFragmentActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onAttach");
        }
    }

    @Override
    public void onDetach() {
        // On a configuration change the old views belong to the activity being destroyed, so they
        // are cleared and onCreateView builds new ones; otherwise they are kept for reuse. The
        // check needs mActivity, so it must run before mActivity is nulled.
        if (mActivity.isChangingConfigurations()) {
            mRootView = null;
            mRootHintView = null;
            mActionBarView = null;
        }
        mActivity = null;
        super.onDetach();
    }

    /**
     * Serializable, so it can be put in a Bundle or Intent extra; layoutId is 0 unless it is set.
     */
    public static class SysFragmentParam implements Serializable {
        private int layoutId = 0;

        public int getLayoutId() {
            return layoutId;
        }

        public SysFragmentParam(int layoutId) {
            this.layoutId = layoutId;
        }

        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
        }

        public SysFragmentParam() {
            super();
        }

    }

    /**
     * Set only when getTitle returns a title, or through setRootContentView; onDetach clears both
     * on a configuration change.
     */
    public HintViewFramelayout mRootHintView;
    public ActionbarFrameLayout mActionBarView;

    private void initRootViewWithActionbar(View mContentView) {
        mRootHintView = new HintViewFramelayout(mContentView.getContext());

        mRootView = mRootHintView;

        mRootHintView.setContentView(mContentView);
    }

    /**
     * After this call mRootView is non-null, so the next onCreateView returns this root instead of
     * inflating one; mActionBarView is not set here.
     */
    public void setRootContentView(ViewGroup view, HintViewFramelayout hintViewFramelayout) {
        this.mRootView = view;
        this.mRootHintView = hintViewFramelayout;
    }

    /**
     * 设置根视图。视图在fragment销毁后依然存在，需要自己处理视图的销毁。
     * 
     * @param view 根视图
     */
    public void setRootView(View view) {
        this.mRootView = view;
    }

    /**
     * @return 当fragment与Activity绑定后，可以通过此方法获取绑定的根视图 不要在onViewCreate这种初始化方法中调用
     */
    public View getContentView() {
        return this.mRootView;
    }

    public Context getApplicationContext() {
        // Once detached, it falls back to the application context from AppBootstrap, so callers
        // still get a context.
        if (mActivity != null) {
            return this.mActivity.getApplicationContext();
        } else {
            return AppBootstrap.getInstance().getContext();
        }
    }

    public void finish() {
        if (isContextEnable()) {
            getActivity().finish();
        }
    }

    public boolean isContextEnable() {
        // finish acts only when the host is present and active and the fragment is added and not
        // detached.
        return mActivity != null && mActivity.isActive() && isAdded() && !isDetached();
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(int id) {
        try {
            // The cast to E is unchecked and erased, so a wrong E shows up as a ClassCastException
            // where the caller assigns the result, not inside this method.
            return (E) findViewById(id);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    protected void setClickableItems(View... views) {
        // Null views are skipped; each remaining view gets its own ClickListener that calls
        // onClick.
        if (views != null && views.length > 0)
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(new ClickListener() {

                        @Override
                        public void onClickInternal(View view) {
                            SysFragment.this.onClick(view);
                        }
                    });
                }

            }

    }

    protected void setClickableItems(int... ids) {
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                // Id 0 is skipped; every other id must exist under mRootView, since the view found
                // is used at once.
                if (id != 0) {
                    View view = mRootView.findViewById(id);
                    view.setOnClickListener(new ClickListener() {

                        @Override
                        public void onClickInternal(View view) {
                            SysFragment.this.onClick(view);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shared instance returned by getOnClick, forwarding to onClick like the per-view listeners.
     */
    public ClickListener mNoDoubleClickListener = new ClickListener() {

        @Override
        public void onClickInternal(View v) {
            SysFragment.this.onClick(v);
        }
    };
    public ItemClickListener mNoDoubleItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SysFragment.this.onItemClick(parent, view, position, id);
        }

    };

    public ClickListener getOnClick() {
        return mNoDoubleClickListener;
    };

    /**
     * 为了点击区域范围更宽泛，需要执行click事件的View尽量不加非透明色
     * 
     * @param v
     */
    public void onClick(View v) {
        // With no override, the click goes to the host's ParamHandler with a null second argument,
        // so the activity decides what it does.
        mCallback.handle(v, null);
    };

    /**
     * 为了点击区域范围更宽泛，需要执行click事件的View尽量不加非透明色
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    };

    @SuppressWarnings("unchecked")
    public final <E extends View> E findViewById(int id) {
        try {
            // Searches only mRootView, not the activity, so it needs the root built by
            // onCreateView or set through setRootView.
            return (E) this.mRootView.findViewById(id);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public int getLayoutResource() {
        return 0;
    }

    public int getColorBase(int color) {
        // Resolves through mActivity, so it is only usable while the fragment is attached.
        return ContextCompat.getColor(mActivity, color);
    }

    public View getLayout() {
        return null;
    }

    /**
     * 返回ActionBar标题
     * 
     * @return
     */
    public String getTitle() {
        return null;
    }

    protected void init(Object param) {
    }

}
