/*
 * Provides an abstract fragment base that turns the support-library lifecycle into a fixed
 * sequence of hooks, and adds helpers for fragment transactions, toasts and activity launches.
 * onAttach stores the host activity and builds an EventReceiver. onCreate registers it for six
 * event actions and runs _create, and onActivityCreated runs find, bind and rend. onResume calls
 * post once after creation, or on every resume when refreshUiOnResume is set. The receiver lives
 * from onCreate to onDestroy, and the int state value round-trips through the saved-instance
 * Bundle.
 */
package cc.zuv.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must supply create_view. Every EventReceiver.Listener callback has an empty default
 * here, so a subclass overrides only the events it handles.
 */
public abstract class ViewRenderFragment extends Fragment implements IViewRender, EventReceiver.Listener {
    private static final Logger logger = LoggerFactory.getLogger(ViewRenderFragment.class
            .getSimpleName());

    protected Activity _container_; // 父容器
    protected Context _context_; // 上下文
    protected String _referer_; // 前置类名

    /**
     * Created in onAttach and registered in onCreate; onCreate and onDestroy skip registering and
     * unregistering while it or _container_ is null.
     */
    private BroadcastReceiver _recevier_; // 广播接收器
    /**
     * Set true by _create during onCreate and cleared by the next onResume or onPause, so post
     * runs on the first resume after creation even when refreshUiOnResume is false.
     */
    private boolean _create_ = false; // 标记创建

    /**
     * Timestamp in milliseconds of the latest onStart or onResume; onPause measures the visible
     * time from it.
     */
    private long _remain_ = 0l; // 逗留开始时间

    private String TAG_STATE = "state";
    /**
     * Written under TAG_STATE on every onSaveInstanceState and read back in onCreate; stays -1
     * unless a saved Bundle carries the key.
     */
    private int state = -1;

    private boolean refreshUiOnResume = false;
    private boolean stopLoadDataOnPause = false;

    public void onAttach(Activity activity) {
        logger.trace("onAttach");

        super.onAttach(activity);

        _container_ = activity;
        _context_ = activity.getApplicationContext();

        // Built here rather than in onCreate so the registration guard in onCreate finds it
        // non-null.
        _recevier_ = new EventReceiver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");

        super.onCreate(savedInstanceState);

        // A fragment with no host or receiver skips registration, and the matching guard in
        // onDestroy then skips unregistering, so the two calls stay paired.
        if (null != _container_ && null != _recevier_) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("EVENT_NET_CONNECT");
            filter.addAction("EVENT_NET_DISCONN");
            filter.addAction("EVENT_SYS_HEARTBEAT");
            filter.addAction("EVENT_SYS_LOWBAT");
            filter.addAction("EVENT_APP_LAUNCH");
            filter.addAction("EVENT_APP_QUIT");

            // On TIRAMISU and later the receiver is registered as not exported, so broadcasts sent
            // by other apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                _container_.getBaseContext().registerReceiver(_recevier_, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                _container_.getBaseContext().registerReceiver(_recevier_, filter);
            }
        }

        // The referer comes from fragment arguments under the same key startActivity writes into
        // outgoing intents; it stays null when there are no arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this._referer_ = bundle.getString("_EXTRA_REFERER_");
        }

        // Restoring before _create lets prev run with the restored state value already in place.
        on_restore_state(savedInstanceState);
        _create(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");
        return create_view(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.trace("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        activity_create(savedInstanceState);
    }

    @Override
    public void onStart() {
        logger.trace("onStart");
        _remain_ = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    public void onResume() {
        logger.trace("onResume");
        // Resetting here as well as in onStart means a pause and resume without a stop measures
        // only the latest visible stretch.
        _remain_ = System.currentTimeMillis();
        super.onResume();
        // These no-argument save/restore hooks have no link to the Bundle versions. In this class
        // they run on resume (restore) and pause (save) and do nothing by default.
        on_restore_state();

        // Example: with refreshUiOnResume false, the first resume after onCreate calls post and
        // clears the flag, and a later resume after onPause does not call post again.
        if (_create_ || isRefreshUiOnResume()) {
            post();
            _create_ = false;
        }
    }

    @Override
    public void onPause() {
        logger.trace("onPause");
        super.onPause();
        // Example: resumed at 10000 ms and paused at 13500 ms gives on_page_remain(3500); a zero
        // timestamp or no elapsed time skips the hook.
        if (_remain_ > 0l && System.currentTimeMillis() - _remain_ > 0l) {
            on_page_remain(System.currentTimeMillis() - _remain_);
        }
        on_save_state();
        // cancel_loaddata runs only after setStopLoadDataOnPause(true) has been called.
        if (isStopLoadDataOnPause()) {
            cancel_loaddata();
        }
        _create_ = false;
    }

    @Override
    public void onStop() {
        logger.trace("onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        logger.trace("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logger.trace("onDestroy");
        // Uses the same base context and guard as the registration in onCreate, so the same
        // receiver instance is unregistered.
        if (null != _container_ && null != _recevier_) {
            _container_.getBaseContext().unregisterReceiver(_recevier_);
        }

        _destroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        logger.trace("onDetach");
        super.onDetach();
    }

    /**
     * Called from onPause with the milliseconds since the latest onStart or onResume; empty by
     * default.
     */
    protected void on_page_remain(long remain) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.trace("onSaveInstanceState");
        // A subclass overriding on_save_state(Bundle) must call super to keep the state value
        // saved.
        on_save_state(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Marks the fragment as newly created so the next onResume calls post, then hands the saved
     * Bundle, which may be null, to prev.
     */
    public void _create(Bundle savedInstanceState) {
        _create_ = true;
        prev(savedInstanceState);
    }

    /**
     * Runs once the host activity has finished onCreate, so find, bind and rend can work on the
     * view returned by create_view.
     */
    private void activity_create(Bundle savedInstanceState) {
        find();
        bind();
        rend();
    }

    protected void on_save_state(Bundle outState) {
        outState.putInt(TAG_STATE, state);
    }

    /**
     * Keeps the -1 default when the Bundle is null, as on a first launch, or lacks the key.
     */
    protected void on_restore_state(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(TAG_STATE)) {
            state = savedInstanceState.getInt(TAG_STATE);
        }
    }

    protected void on_save_state() {
    }

    protected void on_restore_state() {
    }

    /**
     * Both finders return null when the manager has no match, and throw ClassCastException when
     * the match is a fragment not derived from this class.
     */
    public ViewRenderFragment findFragmentById(int resid) {
        Fragment fragment = getFragmentManager().findFragmentById(resid);
        fragment = (fragment == null) ? null : (ViewRenderFragment) fragment;
        return (ViewRenderFragment) fragment;
    }

    public ViewRenderFragment findFragmentByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        fragment = (fragment == null) ? null : (ViewRenderFragment) fragment;
        return (ViewRenderFragment) fragment;
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment) {
        replaceFragment(resid, fragment, false);
    }

    /**
     * Each transaction helper follows one commit rule: allowloss picks commitAllowingStateLoss,
     * which does not throw once the host has saved its state, while commit throws
     * IllegalStateException in that case. Either way the transaction is scheduled, not run at
     * once.
     */
    public void replaceFragment(int resid, ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(resid, fragment);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    /**
     * enter and exit are animation resource ids, set on the transaction before the replace is
     * added.
     */
    public void replaceFragment(int resid, ViewRenderFragment fragment, int enter, int exit,
            boolean allowloss) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().setCustomAnimations(enter, exit);
        trans.replace(resid, fragment);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, String tag) {
        replaceFragment(resid, fragment, tag, false);
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, String tag,
            boolean allowloss) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(resid, fragment, tag);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void replaceFragment(int resid, ViewRenderFragment fragment, String tag, int enter,
            int exit, boolean allowloss) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().setCustomAnimations(enter, exit);
        trans.replace(resid, fragment, tag);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void addFragment(int resid, ViewRenderFragment fragment, String tag) {
        addFragment(resid, fragment, tag, false);
    }

    public void addFragment(int resid, ViewRenderFragment fragment, String tag, boolean allowloss) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction().add(resid, fragment, tag);
        if (allowloss) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commit();
        }
    }

    public void removeFragment(ViewRenderFragment fragment) {
        removeFragment(fragment, false);
    }

    public void removeFragment(ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = getFragmentManager();
        // A null fragment makes the remove, show and hide helpers do nothing, with no transaction
        // begun.
        if (null != fragment) {
            FragmentTransaction trans = manager.beginTransaction().remove(fragment);
            if (allowloss) {
                trans.commitAllowingStateLoss();
            } else {
                trans.commit();
            }
        }
    }

    public void showFragment(ViewRenderFragment fragment) {
        showFragment(fragment, false);
    }

    public void showFragment(ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = getFragmentManager();
        if (null != fragment) {
            FragmentTransaction trans = manager.beginTransaction().show(fragment);
            if (allowloss) {
                trans.commitAllowingStateLoss();
            } else {
                trans.commit();
            }
        }
    }

    public void hideFragment(ViewRenderFragment fragment) {
        hideFragment(fragment, false);
    }

    public void hideFragment(ViewRenderFragment fragment, boolean allowloss) {
        FragmentManager manager = getFragmentManager();
        if (null != fragment) {
            FragmentTransaction trans = manager.beginTransaction().hide(fragment);
            if (allowloss) {
                trans.commitAllowingStateLoss();
            } else {
                trans.commit();
            }
        }
    }

    /**
     * Stamps the launching class name under _EXTRA_REFERER_ so the started screen can tell where
     * it came from; this overwrites any value the caller put under that key.
     */
    public void startActivity(Intent intent) {
        intent.putExtra("_EXTRA_REFERER_", this.getClass().getName());
        super.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("_EXTRA_REFERER_", this.getClass().getName());
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards to the host activity captured in onAttach; before attach _container_ is null.
     */
    public void setResult(int resultCode) {
        _container_.setResult(resultCode);
    }

    public void setResult(int resultCode, Intent data) {
        _container_.setResult(resultCode, data);
    }

    /**
     * Toasts use the host activity captured in onAttach as their context, not the application
     * context.
     */
    protected void toast(String message) {
        UIToast.showToastShort(_container_, message);
    }

    protected void toast(int resid) {
        UIToast.showToastShort(_container_, resid);
    }

    protected void toast(String message, int gravity) {
        UIToast.showToastShort(_container_, message, gravity);
    }

    protected void toast(int resid, int gravity) {
        UIToast.showToastShort(_container_, resid, gravity);
    }

    /**
     * Delegates to View.findViewById, with the result type inferred from the caller; a
     * ClassCastException raised inside the try is logged and rethrown unchanged.
     */
    public final <T extends View> T getView(View view, int id) {
        try {
            return view.findViewById(id);
        } catch (ClassCastException e) {
            logger.error("fail find view : {}", e.getMessage());
            throw e;
        }
    }

    /**
     * Empty handlers for the broadcast events registered in onCreate.
     */
    @Override
    public void on_net_connect(boolean mobile, boolean wifi) {

    }

    @Override
    public void on_net_disconn() {

    }

    @Override
    public void on_sys_heartbeat() {

    }

    @Override
    public void on_sys_lowbat(int batval) {

    }

    @Override
    public void on_app_launch() {

    }

    @Override
    public void on_app_quit() {

    }

    /**
     * Read in onResume; when true, post runs on every resume rather than only the first one after
     * creation.
     */
    @Override
    public void setRefreshUiOnResume(boolean state) {
        this.refreshUiOnResume = state;
    }

    @Override
    public boolean isRefreshUiOnResume() {
        return refreshUiOnResume;
    }

    @Override
    public void setStopLoadDataOnPause(boolean state) {
        this.stopLoadDataOnPause = state;
    }

    @Override
    public boolean isStopLoadDataOnPause() {
        return stopLoadDataOnPause;
    }

    public abstract View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Holds the activity only through a WeakReference, so a pending message does not keep a
     * finished activity from being collected; the listener is held strongly.
     */
    public static class SafeHandler extends Handler {
        private final WeakReference<Activity> _activity_;
        private final ViewRenderHandlerListener _listener_;

        public SafeHandler(Activity activity, ViewRenderHandlerListener listener) {
            _activity_ = new WeakReference<Activity>(activity);
            _listener_ = listener;
        }

        @Override
        public void handleMessage(Message message) {
            // Once the activity has been collected, the message is dropped without reaching the
            // listener.
            Activity activity = _activity_.get();
            if (null != activity) {
                _listener_.handleMessage(message);
            }
        }
    }

}
