/*
 * Base fragment that owns one LoadingView, created in onAttach, and lets subclasses attach it to a
 * container and show or hide it, either at once or by posting a message to mLoadingHandler.
 */
package com.cyvolio.reader.ui.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cyvolio.reader.ui.widget.LoadingView;

public class LoadingFragment extends Fragment {
    public static final int LOADING_HANDLE_SHOW = 1;
    public static final int LOADING_HANDLE_DISMISS = 2;

    /**
     * Null until onAttach, so every method below needs the fragment attached first.
     */
    private LoadingView mLoadingView;
    /*
     * 
     * 描述：加载进度框Handler
     */
    private Handler mLoadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_HANDLE_SHOW:
                    mLoadingView.show();
                    break;
                case LOADING_HANDLE_DISMISS:
                    mLoadingView.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLoadingView = new LoadingView(activity);
    }

    public void attachToView(FrameLayout content) {
        // The view joins the given container, which then decides where it appears.
        mLoadingView.attachToFramelayout(content);
    }

    public void attachToView(RelativeLayout content) {
        mLoadingView.attachToRelativeLayout(content);
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    public void showLoadingView() {
        mLoadingView.show();
    }

    public void dissmissLoadingView() {
        mLoadingView.dismiss();
    }

    /**
     * Queues the request on the looper of the thread that constructed the fragment, which the
     * no-argument Handler binds to, so show runs there later instead of immediately.
     */
    public void postShowLoading() {
        mLoadingHandler.sendEmptyMessage(LOADING_HANDLE_SHOW);
    }

    public void postDismissLoading() {
        mLoadingHandler.sendEmptyMessage(LOADING_HANDLE_DISMISS);
    }

}
