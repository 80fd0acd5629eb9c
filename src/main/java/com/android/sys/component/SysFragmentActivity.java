/*
 * Base activity that can host a root fragment, supplied by a subclass through initRootFragment,
 * inside a fragment container layout. It keeps that fragment across recreation through the
 * saved-state bundle and watches the back stack so the fragment left on top is marked visible
 * again. Back presses go first to the top back-stack fragment, or else to the root fragment, and
 * either can stop them. Lifecycle flags kept here let isActive block back-stack changes once the
 * activity is finishing or destroyed. It also passes activity results to ActivityResultHelper,
 * sends registered clicks to one onClick hook, runs onDelayLoad after the first layout, and offers
 * keyboard and resource helpers.
 */
package com.android.sys.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.sys.component.hintview.ActivityResultHelper;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RoundedCornerTransformation;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.AppPrefs;
import com.android.sys.utils.StatusBarUtils;
import com.android.syslib.R;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 封装一些常用方法和监听
 */
public abstract class SysFragmentActivity extends RxAppCompatActivity implements ParamHandler {
    /**
     * Extra keys for passing data between activities; of these, only KEY_FLAG_CLEAR_TOP and
     * KEY_AROUTER_URI are written in this class, by clearThisTopActivity.
     */
    public static final String KEY_DATA_SERIALIZABLE = "KEY_DATA_SERIALIZABLE";
    public static final String KEY_DATA_STRING = "KEY_DATA_STRING";
    public static final String KEY_DATA_INTEGER = "KEY_DATA_INTEGER";
    public static final String KEY_DATA_BOOLEN = "KEY_DATA_BOOLEN";
    public static final String KEY_DATA_STRING_ARRAYLIST = "KEY_DATA_STRING_ARRAYLIST";
    public static final String KEY_FLAG_CLEAR_TOP = "ngr_flag_clear_top";
    public static final String KEY_FLAG_FINISH_CUR = "ngr_flag_finish_cur";
    public static final String KEY_AROUTER_URI = "ngr_arouter_uri";
    /**
     * 绑定的Fragment的ClassName
     */
    public static final String BUNDLE_FRAGMENT_CLASSNAME = "KEY_BUNDLE_FRAGMENT_CLASSNAME";
    /**
     * Created on the first call to getGlideRoundTransforms and reused after that.
     */
    RoundedCornerTransformation mGlideRoundTransform;
    /**
     * Assigned only in the deprecated onCreate overload, as a newly begun transaction.
     */
    protected FragmentTransaction mFragmentTransaction;
    /**
     * Looked up by id only in the deprecated onCreate overload, and only when topBarId is
     * positive.
     */
    @Deprecated
    protected Fragment mFragmentTopBar; //顶部Bar
    /**
     * Looked up by id only in the deprecated onCreate overload, and only when bottomBarId is
     * positive.
     */
    protected Fragment mFragmentBottomBar;//底部Bar
    /**
     * 当前Activity的日志Tag
     */
    protected String mTag = "";
    /**
     * Set to this in the main onCreate; the deprecated overload leaves it null.
     */
    protected Context mContext;
    /**
     * Set by both onCreate variants. popToRoot, backPopFragent and onBackPressed use it directly,
     * so they need onCreate to have run.
     */
    protected FragmentManager mFragmentManager;
    /**
     * 委托和代理
     */
    protected ActivityResultHelper mResultActivityAdaptor = new ActivityResultHelper(this);

    /**
     * Non-null only when initRootFragment supplied a fragment or one was restored. That decides
     * whether the container layout and the back-stack listener are installed.
     */
    public Fragment mRootFragment;
    /**
     * Kept in step with mRootFragment by setupRootFragment and replaceRootFragment. The class name
     * is what onSaveInstanceState stores under BUNDLE_FRAGMENT_CLASSNAME.
     */
    public Class<? extends Fragment> mRootFragmentClass;
    public String mRootFragmentClassName;
    /*
     * 是否全屏，默认否
     * */
    public boolean isFullScreen;
    /*
       是否需要记录最后状态
    */
    private boolean needRecordStatus;
    /**
     * Cleared in onCreate and set in onDestroy; isActive reads it.
     */
    private boolean isDestroyed;
    /**
     * Follows onResume and onPause; only isResumedState reads it.
     */
    private boolean isResumed;
    /**
     * 有TopBar提示的容器
     */
    public HintViewFramelayout mHintView;
    /**
     * 主线程Handler
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Back-stack size at the previous change. It lets the listener tell a pop, where the count
     * does not grow, from a push.
     */
    private int mLastEntryCount;

    /**
     * Takes effect only if called before onCreate reads isFullScreen, for example in a subclass
     * onCreate before it calls super.
     */
    public void setFullScreen(){
        isFullScreen = true;
    }

    /**
     * Subclasses return the fragment to host. The default null skips the container layout, so the
     * subclass must set its own content view.
     */
    public Fragment initRootFragment() {
        return null;
    }

    /**
     * 启动一个Activity并处理返回回调
     *
     * @param intent
     * @param adapter
     */
    public void startActivityWithCallback(Intent intent, ActivityResultHelper.ActivityResultCallback adapter) {
        // The helper starts the intent, and the result comes back to it through the
        // onActivityResult override below.
        mResultActivityAdaptor.startForResult(intent, adapter);
    }

    public RoundedCornerTransformation getGlideRoundTransforms() {
        if (mGlideRoundTransform == null) {
            // The radius argument 7 is passed through unchanged.
            return mGlideRoundTransform = new RoundedCornerTransformation(this, 7);
        }
        return mGlideRoundTransform;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initRootFragment, so subclasses can read intent extras that the root
        // fragment needs.
        resloveIntent(getIntent());
        LogUtils.i("ActivityStack start Activity: "
                + getClass().getName());

        mContext = this;

        // Window flags are applied before any content view is set, so isFullScreen must already be
        // true at this point.
        if (isFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        isDestroyed = false;
        mFragmentManager = getSupportFragmentManager();
        // Reset before asking the subclass, so a null from initRootFragment leaves no earlier
        // fragment behind.
        mRootFragment = null;
        mRootFragment = initRootFragment();

        if (mRootFragment != null) {
            // This layout provides R.id.fragment_container, the container every root-fragment
            // transaction targets.
            setContentView(R.layout.activity_fragment_container);
            setupRootFragment(savedInstanceState);
            addOnBackStackChangedListener();
        }

        delayLoad();
    }

    public void resloveIntent(Intent intent){

    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle bundle) {
        super.startActivity(intent, bundle);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);

    }

    /**
     * Older setup for layouts with static top and bottom bar fragments: it sets the given content
     * view and finds the bars by id, skipping ids of zero or less. It does not set mContext, the
     * full-screen flag, the root fragment or the back-stack listener.
     */
    @Deprecated
    protected void onCreate(Bundle savedInstanceState, int contentView, int topBarId, int bottomBarId) {
        super.onCreate(savedInstanceState);
        resloveIntent(getIntent());

        LogUtils.i("ActivityStack start Activity: "
                + getClass().getName());
        setContentView(contentView);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        if (topBarId > 0)
            mFragmentTopBar = mFragmentManager.findFragmentById(topBarId);
        if (bottomBarId > 0)
            mFragmentBottomBar = mFragmentManager.findFragmentById(bottomBarId);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and onStart and applies the status bar colour from resources.
        StatusBarUtils.setStatusBarColor(this, getColorBase(R.color.ngr_statusbarColor));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Session tracking call, paired with the one in onPause.
        MobclickAgent.onResume(this);
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When enabled through setNeedRecordStatus, marks this activity as recorded in AppPrefs as
        // it is destroyed.
        if (needRecordStatus)
            AppPrefs.getInstance().setActivityRecorded(this, true);

        isDestroyed = true;
    }

    public void setContentViewWithHintActionBar(int layoutId) {
        ensureRootContentView();
        // Inflated against mHintView without attaching, so the layout params resolve against the
        // frame before setContentView wraps the view.
        mHintView.setContentView(getLayoutInflater().inflate(layoutId, mHintView, false));
    }

    public void setContentViewWithHintActionBar(View view) {
        ensureRootContentView();
        mHintView.setContentView(view);
    }

    /**
     * Creates the HintViewFramelayout once and makes it the activity content; later calls only
     * swap the inner content. It also calls getActionBar on the frame and discards the result.
     */
    private void ensureRootContentView() {
        if (mHintView == null) {
            mHintView = new HintViewFramelayout(this);
            setContentView(mHintView);
            mHintView.getActionBar();
        }
    }

    /**
     * Registered only when a root fragment exists.
     */
    private void addOnBackStackChangedListener() {
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int curEntryCount = mFragmentManager.getBackStackEntryCount();
                // Acts only when the stack shrinks or stays the same. Example: going from 2
                // entries to 1 marks the fragment tagged with entry 0's name visible; going from 1
                // to 2 is a push and does nothing. Going to 0 marks the root fragment visible.
                if (curEntryCount <= mLastEntryCount) {
                    //大于0代表里面有其他的Fragment在盖着，当前不用显示
                    if (curEntryCount != 0) {
                        FragmentManager.BackStackEntry entry = mFragmentManager
                                .getBackStackEntryAt(curEntryCount - 1);
                        // Finds a fragment only if the entry was added with that fragment's tag as
                        // its back-stack name; otherwise no hint is set.
                        Fragment fragment = mFragmentManager.findFragmentByTag(entry.getName());
                        if (fragment != null)
                            fragment.setUserVisibleHint(true);
                    } else {
                        if (mRootFragment != null)
                            mRootFragment.setUserVisibleHint(true);
                    }
                }
                // Updated after every change, so the next call compares against the current size.
                mLastEntryCount = curEntryCount;
            }
        });
    }

    //初始化【根fragment】
    private void setupRootFragment(Bundle savedInstanceState) {
        //如果第一次创建则先添加到fragment中，否则需要从savedInstanceState中恢复
        if (savedInstanceState == null) {
            // On a fresh start, replace puts the root fragment in the container tagged with its
            // class name; findFragmentByClass depends on that tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mRootFragment, mRootFragment.getClass().getName()).commit();
        } else {
            // On recreation, the fragment manager returns the instance saved under the stored
            // name, falling back to the class name of the fragment initRootFragment just built.
            // The newly built instance is dropped in favour of the restored one.
            mRootFragment = getSupportFragmentManager().getFragment(savedInstanceState, savedInstanceState.getString(BUNDLE_FRAGMENT_CLASSNAME, mRootFragment.getClass().getName()));
            // Shown if the manager has already re-attached it, otherwise added to the container
            // under its class-name tag.
            if (mRootFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().show(mRootFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mRootFragment, mRootFragment.getClass().getName()).commit();
            }

        }
        mRootFragmentClass = mRootFragment.getClass();
        mRootFragmentClassName = mRootFragmentClass.getName();
    }

    public final Fragment getRootFragment() {
        return mRootFragment;
    }

    /**
     * call this method only if you want to change the root Fragment
     */
    public void replaceRootFragment(SysFragment sysFragment) {
        // Replaces whatever is in the container and keeps the three root fields in step;
        // back-stack entries are not popped.
        mRootFragment = sysFragment;
        mRootFragmentClass = mRootFragment.getClass();
        mRootFragmentClassName = mRootFragmentClass.getName();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mRootFragment, mRootFragment.getClass().getName()).commit();
    }

    public void popToRoot() {
        // Does nothing once the activity is finishing or destroyed, or when the stack is empty.
        if (!isActive())
            return;
        // 返回时回到顶层
        if (mFragmentManager.getBackStackEntryCount() <= 0) {
            return;
        }
        // 连同第一个回退栈记录一起弹出，回到根Fragment
        mFragmentManager.popBackStack(mFragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void backPopFragent() {
        // Pops one entry, or finishes the activity when the stack is empty; ignored once the
        // activity is inactive.
        if (!isActive())
            return;
        if (mFragmentManager.getBackStackEntryCount() <= 0) {
            finish();
            return;
        }
        mFragmentManager.popBackStack();
    }

    public Fragment findFragmentByClass(Class<? extends Fragment> clz) {
        // Finds only fragments tagged with their class name, as setupRootFragment and
        // replaceRootFragment tag them; returns null for a fragment added under any other tag.
        return mFragmentManager.findFragmentByTag(clz.getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only a root fragment the manager still holds. Its class name goes under
        // BUNDLE_FRAGMENT_CLASSNAME and the fragment reference under that same name, which is how
        // setupRootFragment and onRestoreInstanceState find it again.
        if (mRootFragment != null) {
            if (mFragmentManager.getFragments().contains(mRootFragment)) {
                outState.putString(BUNDLE_FRAGMENT_CLASSNAME, mRootFragmentClassName);
                getSupportFragmentManager().putFragment(outState, mRootFragment.getClass().getName(), mRootFragment);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //如果当前rootFragment为null，则尝试从bundle中获取之前保存的class对象，并找到fragment
        if (mRootFragment == null) {
            try {
                // The cast is unchecked, so the stored name is not verified to be a Fragment
                // subclass.
                mRootFragmentClass = (Class<? extends Fragment>) Class
                        .forName(savedInstanceState.getString(
                                BUNDLE_FRAGMENT_CLASSNAME, ""));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (mRootFragmentClass != null)
                mRootFragment = getSupportFragmentManager().getFragment(savedInstanceState, mRootFragmentClass.getName());
        }

    }


    /**
     * 是否在析构中
     *
     * @return 析构时返回true
     */
    private boolean isDestroy() {
        return isDestroyed;
    }

    /**
     * return true if is active.
     */
    public boolean isActive() {
        // False once finish() has been called or onDestroy has run.
        return !isFinishing() && !isDestroyed;
    }

    public Drawable getDrawableById(int drawableId) {
        // Resolved without a theme; getDrawableBase goes through ContextCompat instead.
        return getResources().getDrawable(drawableId);
    }

    /**
     * 完成ID到View的转换
     *
     * @param <E>  上下文类型，是某view的派生类
     * @param viewId viewId
     * @return 返回某view实例，或抛出异常
     */
    public final <E extends View> E findView(int viewId) {
        try {
            // The generic cast is unchecked, so a wrong E does not fail here but where the caller
            // first uses the result as E. The catch rethrows unchanged.
            return (E) findViewById(viewId);
        } catch (ClassCastException ce) {
            throw ce;
        }
    }

    /**
     * return true if it's onResume called.
     */
    private boolean isResumedState() {
        return isResumed;
    }

    /**
     * 返回按钮按下回调
     */
    @Override
    public void onBackPressed() {
        // Back is allowed unless the chosen SysFragment, while its context is enabled, returns
        // false from onBackBtnPressed. In that case super is skipped: nothing is popped and the
        // activity does not finish.
        boolean allowBack = true;
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            // The top entry's name is used as a tag. An entry whose name finds no fragment is
            // popped as usual; a fragment found under it must be a SysFragment, or the cast below
            // fails.
            String tag = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount()
                    - 1).getName();
            SysFragment fragment = (SysFragment) mFragmentManager.findFragmentByTag(tag);
            if (fragment != null && fragment.isContextEnable())
                allowBack = fragment.onBackBtnPressed();
        } else {
            if (mRootFragment != null) {
                // The root fragment must be a SysFragment, or this cast throws.
                SysFragment sysFragment = (SysFragment) mRootFragment;
                if (sysFragment.isContextEnable())
                    allowBack = sysFragment.onBackBtnPressed();
            }
        }

        if (!allowBack)
            return;

        // Default handling pops the top back-stack entry or, if there is none, finishes the
        // activity.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after super, and the helper then delivers the result to the callback given to
        // startActivityWithCallback.
        mResultActivityAdaptor.handleActivityResult(requestCode, resultCode, data);
    }

    public View getContentView() {
        // The decor view's first child, which wraps the content area; it is not necessarily the
        // view passed to setContentView.
        return ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void setNeedRecordStatus(boolean need) {
        // Read only in onDestroy.
        needRecordStatus = need;
    }

    private void delayLoad() {
        // Posting to the decor view waits until the view is attached and its queue runs. The
        // second post to the main-thread handler pushes onDelayLoad one message later, so it runs
        // after onCreate has returned and the first layout has been queued.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onDelayLoad();
                    }
                });

            }
        });
    }

    /**
     * 延迟加载业务
     */
    public void onDelayLoad() {

    }

    public void showSoftKeyBoard(final EditText et, final long delayMillis) {
        // Focus and the show request both happen after delayMillis on the main-thread handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
                InputMethodManager ims = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                ims.showSoftInput(et, 0);
            }
        }, delayMillis);
    }

    public void hideSoftKeyBoard(final EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so no focused view has to be known.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void hideSoftKeyBoard(final EditText editText, int delayMillis) {
        // Same as the one-argument form, but delayed through the view's own message queue.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }, delayMillis);
    }

    public int getColorBase(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    public Drawable getDrawableBase(int colorRes) {
        return ContextCompat.getDrawable(this, colorRes);
    }

    public String getStringBase(int stringId) {
        return getResources().getString(stringId);
    }

    protected void setClickableItems(View... views) {
        // Null or empty arrays and null entries are skipped. Each view gets its own ClickListener
        // that forwards to onClick.
        if (views == null || views.length <= 0)
            return;
        for (View view : views) {
            if (view == null)
                continue;
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    SysFragmentActivity.this.onClick(v);
                }
            });
        }
    }

    protected void setClickableItems(int... viewIds) {
        if (viewIds == null || viewIds.length <= 0)
            return;
        for (int id : viewIds) {
            // Ids of 0 are skipped. An id that is not in the content view makes findViewById
            // return null, and setting the listener then throws.
            if (id == 0)
                continue;
            View viewById = findViewById(id);
            viewById.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    SysFragmentActivity.this.onClick(v);
                }
            });
        }
    }

    /**
     * 点击事件回调
     *
     * @param v 被点击的View
     */
    public void onClick(View v) {
        // Default for clicks no subclass handles: it only logs a warning. Views registered through
        // setClickableItems or getOnClick end up here.
        LogUtils.w("Some widget defined click event, but not consumed");
    }

    /**
     * 防止重复点击
     */
    public ClickListener mNoDoubleClickListener = new ClickListener() {

        /**
         * 某个widget请求监听点击事件，代理给该外部转发
         * @param v 被点击的View
         */
        @Override
        public void onClickInternal(View v) {
            // 转发至外部
            SysFragmentActivity.this.onClick(v);
        }
    };
    /**
     * 防止重复Item点击
     */
    public ItemClickListener mNoDoubleItemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Forwards to the overridable onItemClick below, whose default does nothing.
            SysFragmentActivity.this.onItemClick(adapterView, view, position, id);
        }
    };

    /**
     * alias for mNoDoubleClickListener
     */
    public ClickListener getOnClick() {
        return mNoDoubleClickListener;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    public void clearThisTopActivity() {
        // Restarts this same activity class with CLEAR_TOP and SINGLE_TOP. An existing instance in
        // the task has the activities above it finished and gets the intent in onNewIntent;
        // KEY_FLAG_CLEAR_TOP marks the intent.
        Intent intent = new Intent(this, getClass());
        intent.putExtra(KEY_FLAG_CLEAR_TOP, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void clearThisTopActivity(String uri) {
        Intent intent = new Intent(this, getClass());
        intent.putExtra(KEY_FLAG_CLEAR_TOP, true);
        intent.putExtra(KEY_AROUTER_URI, uri);
        // Without SINGLE_TOP, a standard launch mode makes CLEAR_TOP finish the existing instance
        // as well and create a new one, which receives the uri under KEY_AROUTER_URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 返回一引用
     *
     * @return Activity的实例
     */
    public SysFragmentActivity getActivity() {
        return this;
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void handle(View view, Object obj) {

    }

}
