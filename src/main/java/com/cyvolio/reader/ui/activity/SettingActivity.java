/*
 * Settings screen with five tappable rows: back, a Wi-Fi auto-sync toggle, an app update check, a
 * store rating link and a feedback web page. The sync toggle keeps its state in ReaderPreferences
 * and mirrors it on the checkbox image through the drawable level. The update check shows the
 * loading dialog, sends a request through RequestManager and handles the reply in an anonymous
 * handler. When an update is offered, a worker thread downloads it through DownloadAppManager and
 * posts start and end messages back to that same handler, which swaps and closes the dialog.
 */
package com.cyvolio.reader.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.net.bean.UpdateBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.net.web.api.ReaderWebApi;
import com.cyvolio.reader.ui.activity.manager.DownloadAppManager;

public class SettingActivity extends LoadingActivtiy implements View.OnClickListener {
    /**
     * Message codes the download thread sends to the update handler; they are read from the same
     * what field as APP_UPDATE in that handler's switch.
     */
    private static final int HANDLE_DOWNLOAD_START = 1;
    private static final int HANDLE_DOWNLOAD_END = 2;
    private ImageButton mBackButton;
    private View mWifiSync;
    private ImageView mSyncCheckBox;
    private View mCheckVersion;
    private View mGrade;
    private View mFeedback;

    /**
     * Created at the end of findView and used only by the download thread of the update check.
     */
    private DownloadAppManager mDownloadAppManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findView();
    }

    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

    private void findView() {
        mBackButton = (ImageButton) findViewById(R.id.btn_back);
        mWifiSync = findViewById(R.id.btn_wifi_sync);
        mCheckVersion = findViewById(R.id.btn_check_version);
        mGrade = findViewById(R.id.btn_grade);
        mFeedback = findViewById(R.id.btn_feedback);

        mSyncCheckBox = (ImageView) findViewById(R.id.checkbox_wifi_sync);
        // Level 1 when auto-sync is on and 0 when off; the toggle applies the same mapping again
        // after every change.
        mSyncCheckBox.getDrawable().setLevel(ReaderPreferences.UserInfo.getWifiAutoSync(this) ? 1 : 0);

        mBackButton.setOnClickListener(this);
        mWifiSync.setOnClickListener(this);
        mCheckVersion.setOnClickListener(this);
        mGrade.setOnClickListener(this);
        mFeedback.setOnClickListener(this);

        // 更新
        mDownloadAppManager = new DownloadAppManager(SettingActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_wifi_sync:
            // Flips the stored flag, then reads it back to set the image, so the image shows what
            // was actually saved.
            if (ReaderPreferences.UserInfo.getWifiAutoSync(this)) {
                ReaderPreferences.UserInfo.setWifiAutoSync(this, false);
            } else {
                ReaderPreferences.UserInfo.setWifiAutoSync(this, true);
            }
            mSyncCheckBox.getDrawable().setLevel(ReaderPreferences.UserInfo.getWifiAutoSync(this) ? 1 : 0);
            break;
        case R.id.btn_check_version:
            // The dialog is closed in the handler as soon as the APP_UPDATE reply arrives,
            // whatever its outcome.
            showLoadingDialog();
            RequestManager.addRequest(ReaderHttpApi.requestAppUpdate(new ReaderHttpHandler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case IReaderHttpRequestIdent.APP_UPDATE:// 检测版本
                            Log.i("appupdate", "更新");
                            dismissLoadingDialog();
                            // A null reply counts as a failed check.
                            if (msg.obj == null) {
                                Toast.makeText(SettingActivity.this, R.string.tips_check_version_fail,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            UpdateBean updateBean = (UpdateBean) msg.obj;
                            if (updateBean.result == 0) {
                                // An empty download URL counts as no update, whatever isupdate
                                // says.
                                if (TextUtils.isEmpty(updateBean.data.downurl)) {
                                    Toast.makeText(SettingActivity.this, R.string.tips_check_version_null,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    String is_update = updateBean.data.isupdate;
                                    // Any isupdate value other than "0" or the empty string starts
                                    // a download; a null value passes both checks too.
                                    if (!"0".equals(is_update) && !"".equals(is_update)) {
                                        final String url = updateBean.data.downurl;
                                        // The download runs off the main thread; sendEmptyMessage
                                        // posts through this same handler, so the start and end
                                        // cases below run in handleMessage and not on the worker
                                        // thread.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                sendEmptyMessage(HANDLE_DOWNLOAD_START);
                                                // A nonzero state from downloadUrl counts as
                                                // failure; the end message is sent either way, so
                                                // the dialog closes after success and failure alike.
                                                int state = mDownloadAppManager.downloadUrl(url);
                                                if (state != 0) {
                                                    // Toast 只能在主线程显示
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Toast.makeText(SettingActivity.this,
                                                                    R.string.tips_download_fail, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                                sendEmptyMessage(HANDLE_DOWNLOAD_END);
                                            };
                                        }).start();

                                    } else {
                                        Toast.makeText(SettingActivity.this, R.string.tips_check_version_null,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(SettingActivity.this, R.string.tips_check_version_fail,
                                        Toast.LENGTH_SHORT).show();
                            }
                        break;
                    case HANDLE_DOWNLOAD_START:
                        showLoadingDialog("下载中...");
                        break;
                    case HANDLE_DOWNLOAD_END:
                        dismissLoadingDialog();
                        break;
                    default:
                        break;
                    }
                }
            }));
            break;
        case R.id.btn_grade:
            // The market URI names this app's own package, so the store opens on this app's page.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no app store on the device there is nothing to rate in.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "未找到应用市场", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.btn_feedback:
            WebActivity.launchWebActivity(this, ReaderWebApi.getFeedbackUrl(), getString(R.string.feedback_title), "");
            break;
        default:
            break;
        }
    }
}
