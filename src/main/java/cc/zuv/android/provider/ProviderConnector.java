/*
 * Runs a ProviderListener's load in the background and routes its results and errors back.
 * onPreExecute calls prepare, doInBackground calls preload and then loading only if a network is
 * active, and onPostExecute passes the result (null on any failure) to render. Failures are posted
 * as messages to a Handler, which calls the listener's error with the code and text.
 */
package cc.zuv.android.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cc.zuv.ZuvException;
import cc.zuv.android.ZuvERRCode;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.ios.support.provider.ProviderResult;

import java.lang.ref.WeakReference;

/**
 * Provider connector task of ZuvA
 *
 * @param <T> provider result type class
 */
public class ProviderConnector<T extends ProviderResult> extends AsyncTask<Object, Void, T>
        implements ZuvERRCode {

    private ConnMan connman;
    /**
     * Handler() binds to the constructing thread's Looper, so error callbacks run on that thread.
     */
    private ProvicerHandler<T> m_handler;
    private ProviderListener<T> m_listener;

    public ProviderConnector(Context context, ProviderListener<T> listen) {
        connman = new ConnMan(context);
        this.m_listener = listen;
        this.m_handler = new ProvicerHandler<T>(listen);
    }

    @Override
    protected void onPreExecute() {
        m_listener.prepare();
    }

    @Override
    protected T doInBackground(Object... params) {
        T result = null;
        // A task cancelled before it runs returns null without calling the listener.
        if (!isCancelled()) {
            try {
                m_listener.preload(params);
            } catch (ZuvException e) {
                // A preload failure posts the error and skips loading, so render later receives
                // null.
                m_handler.obtainMessage(e.getStatus(), e.getCurrentMessage()).sendToTarget();
                return result;
            }
            if (!connman.isActiveAvailable()) {
                // Without an active network, loading is never called and this fixed code and
                // message go to error.
                m_handler.obtainMessage(20481, "无可用网络,请检查网络设置后再试.").sendToTarget();
            } else {
                try {
                    result = m_listener.loading();
                } catch (ZuvException e) {
                    m_handler.obtainMessage(e.getStatus(), e.getCurrentMessage()).sendToTarget();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(T result) {
        m_listener.render(result);
    }

    @Override
    protected void onCancelled(T result) {
        m_listener.cancel(result);
    }

    static class ProvicerHandler<T extends ProviderResult> extends Handler {

        /**
         * Held weakly so a pending message does not keep the listener alive.
         */
        WeakReference<ProviderListener<T>> m_listenerref;

        ProvicerHandler(ProviderListener<T> listener) {
            m_listenerref = new WeakReference<ProviderListener<T>>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            ProviderListener<T> listener = m_listenerref.get();
            listener.error(msg.what, msg.obj.toString());
        }
    }


}
