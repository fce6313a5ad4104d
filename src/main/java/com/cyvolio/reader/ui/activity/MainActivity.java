/*
 * Main screen that hosts three tabs (local shelf, book store, user info) as fragments, shows the
 * floating playback button, and starts background network work. onCreate binds the views and shows
 * the "local" fragment, then sets up loaders and requests app recommendations, then auto-logs-in
 * if the stored flag says so. A successful login stores the user data and requests user info.
 * Replies arrive on mReaderHttpHandler, which saves user info or offers an app update; the
 * update's download runs on a worker thread that posts start and end messages back to the same
 * handler. Player callbacks, registered only between onResume and onPause, drive the play button's
 * cover image and spin animation.
 */
package com.cyvolio.reader.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserInfo.USERINFOKEY;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ImageMemoryManager;
import com.cyvolio.reader.memory.OnUserListener;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.UpdateBean;
import com.cyvolio.reader.net.bean.UserInfoBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.service.OnPlayerListener;
import com.cyvolio.reader.service.TingshuPlayerService;
import com.cyvolio.reader.ui.activity.manager.DownloadAppManager;
import com.cyvolio.reader.ui.activity.manager.MainNetManager;
import com.cyvolio.reader.ui.fragment.BookStoreFragment;
import com.cyvolio.reader.ui.fragment.LocalBookFragment;
import com.cyvolio.reader.ui.fragment.ReaderFragmentManager;
import com.cyvolio.reader.util.Tools;

import java.util.ArrayList;

public class MainActivity  extends LoadingActivtiy implements OnClickListener, OnPlayerListener{
    
    public static MainActivity activity;
	private TextView mLocal;
	private TextView mBookStore;
	private TextView mUserInfo;
	/**
	 * -1 means no tab is highlighted yet, so the first refreshTabView(0) has no old tab to reset;
	 * it must stay in step with mCurrentTag.
	 */
	private int mCurrentIndex = -1;
	/**
	 * Starts as "local" so findViewAndShowContent adds the local fragment before any tab is
	 * clicked; hideFragment relies on it naming the fragment now shown.
	 */
	private String mCurrentTag = "local";
	private MainNetManager mMainNetManager;
	private Animation mRoteateAnim;
	private ImageLoader mImageLoader;
	/**
	 * Set to false only on the double-back exit in onKeyDown.
	 */
	public static boolean isOver = true;
	private DownloadAppManager mDownloadAppManager;
    public XLUserUtil mXlUserUtil;
    
    /**
     * Static so the static hideBottom and showBottom can reach them; those methods may be called
     * only after an onCreate has assigned these views.
     */
    private static LinearLayout mLinearLayout;
    private static ImageView mPlayBtn;
    
    
    /**
     * Passed to the local and store fragments on each tab change; the play button sets it to
     * Tingshu when nothing is playing.
     */
    private LocalBookChannel mLocalChannel=LocalBookChannel.Book;
    public void setLocalBookChannel(LocalBookChannel channel){
        mLocalChannel=channel;
    }
    public LocalBookChannel getLocalBookChannel(){
        return mLocalChannel==null?LocalBookChannel.Book:  mLocalChannel;
    }
    
	/**
	 * These codes share one switch with the request idents below, so their values must differ from
	 * USER_INFO and APP_UPDATE.
	 */
	private static final int HANDLE_DOWNLOAD_START = 1;
    private static final int HANDLE_DOWNLOAD_END= 2;
    /**
     * Receives both HTTP replies, keyed by request ident, and the download thread's start and end
     * messages.
     */
    private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//用户信息请求返回
			case IReaderHttpRequestIdent.USER_INFO:
				UserInfoBean userInfoBean = (UserInfoBean) msg.obj;
				if (userInfoBean == null) {
					Toast.makeText(getApplicationContext(), R.string.tip_net_error,	Toast.LENGTH_SHORT).show();
				} else {
					// Only result 0 is stored; any other result is dropped without a message.
					if (userInfoBean.result == 0) {
						ReaderPreferences.UserInfo.setUserInfo(getApplicationContext(), userInfoBean.data);
					}
				}
				break;
			
			//版本更新检查handle
			case IReaderHttpRequestIdent.APP_UPDATE:   
		        Log.i("appupdate", "更新");
		        
		        // A new manager is built on every update reply, even one with no bean; the cancel
		        // button sets it back to null.
		        mDownloadAppManager = new DownloadAppManager(getApplicationContext());
		        final UpdateBean bean = (UpdateBean) msg.obj;
		        // An answer with no body gives no bean and no update.
		        if (bean == null) {
		        	break;
		        }
		        Log.i("appupdate", "更新"+bean.result);
		        // A dialog needs result 0, a non-empty downurl, and isupdate that is neither "0"
		        // nor empty: "1" shows it, "0" does not, and a null isupdate passes both equals
		        // checks and shows it.
		        if(bean.result ==0 && !TextUtils.isEmpty( bean.data.downurl)){
		        	String is_update = bean.data.isupdate;        
		        if(!"0".equals(is_update) && !"".equals(is_update)){
		        	
		        // The dialog is shown first and its window's content is then replaced by the
		        // custom ok/cancel layout.
		        final AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
		        dlg.show();
		        Log.i("appupdate", "自动更新");
		        Window window = dlg.getWindow();
		        window.setContentView(R.layout.alert_ok_cancel_dialog);
		        TextView t = (TextView) window.findViewById(R.id.content);
		        t.setText("已经检测到新版本是否更新到最新？");
		        Button ok = (Button) window.findViewById(R.id.ok);
		        ok.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						 final String url = bean.data.downurl;
				            new Thread(new Runnable() {
				                @Override
				                public void run() {
				                    // sendEmptyMessage is this handler's own, so the start and end
				                    // codes come back through the switch above and wrap the
				                    // blocking download in a loading dialog.
				                    sendEmptyMessage(HANDLE_DOWNLOAD_START);
				                    int result = mDownloadAppManager.downloadUrl(url);
				                    // Any nonzero result from downloadUrl is treated as failure.
				                    if(result!=0){
				                        // Toast 只能在主线程显示
				                        MainActivity.this.runOnUiThread(new Runnable() {
				                            @Override
				                            public void run() {
				                                Toast.makeText(MainActivity.this, R.string.tips_download_fail, Toast.LENGTH_SHORT).show();
				                            }
				                        });
				                    }
				                    // Sent whether or not the download failed, so the loading
				                    // dialog is dismissed in both cases.
				                    sendEmptyMessage(HANDLE_DOWNLOAD_END);
				                }
				            }).start();
				            // The dialog closes as soon as the thread starts, without waiting for
				            // the download.
				            dlg.cancel();
					}
				});
		        Button cancel = (Button) window.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						dlg.cancel();
						mDownloadAppManager = null;
						
					}
				});
		        }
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
	};
	/**
	 * Time of the last back press that showed the exit tip; 0 makes the first press always show
	 * it.
	 */
	private long exitTime = 0;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewAndShowContent looks up views; the stop flag set
        // last is cleared again by the first back press.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewAndShowContent();
        init();
        logIn();
        ReaderPreferences.UserInfo.setStop(getApplicationContext(), true);
    }
	


	/**
	 * 隐藏底部栏和播放按钮
	 */
	public static void hideBottom() {
		mLinearLayout.setVisibility(View.GONE);
	    mPlayBtn.setVisibility(View.GONE);

	}
	/**
	 * 已登录时自动登录
	 */
	public void logIn(){
	    // Auto-login runs only when preferences already mark the user as logged in.
	    if(!ReaderPreferences.UserInfo.isLogin(this)){
	        return;
	    }
        mXlUserUtil = XLUserUtil.getInstance();
        mXlUserUtil.Init(MainActivity.this, 94,String.valueOf(Tools.getClientVersionCode()),"","XL_CLIENT_KEY_PLACEHOLDER");
        mXlUserUtil.userAutoLogin("", "", new OnUserListener() {
            @Override
            public boolean onUserLogin(int errorCode, XLUserInfo userinfo,Object outparam, String msg, int isLock) {
            
                String desc = XLErrorCode.getErrorDesc(errorCode);
               
                // On errorCode 0 the user data and request headers are stored before the user-info
                // request is queued; in every case the base listener is called with the error
                // description in place of msg.
                if (errorCode == 0){
                	ReaderPreferences.UserInfo.setSubmit(getApplication(), true);
                	recordUserInfo(userinfo);
        			requestUserInfo();
                }
                return super.onUserLogin(errorCode, userinfo, outparam, desc, isLock);
            }
        },null);
	}
	

	/**
	 * 记录用户信息
	 * @param userinfo
	 */
	private void recordUserInfo(XLUserInfo userinfo) {
		ReaderPreferences.UserInfo.setLogin(this, true);
		ReaderPreferences.UserInfo.setHeadImage(this, userinfo.getStringValue(USERINFOKEY.ImgURL));
		ReaderPreferences.UserInfo.setUserId(this, userinfo.getIntValue(USERINFOKEY.UserID));
		ReaderPreferences.UserInfo.setSessionId(this, userinfo.getStringValue(USERINFOKEY.SessionID));
		ReaderPreferences.UserInfo.setUserName(this, userinfo.getStringValue(USERINFOKEY.UserName));
		// Any nonzero IsVip counts as VIP, e.g. 2 gives true and 0 gives false.
		ReaderPreferences.UserInfo.setIsVip(this, userinfo.getIntValue(USERINFOKEY.IsVip)==0?false:true);	
		ReaderPreferences.UserInfo.setNewNo(this, userinfo.getIntValue(USERINFOKEY.UserNewNo));
		ReaderPreferences.UserInfo.setNickName(this, userinfo.getStringValue(USERINFOKEY.NickName));
		// The same user fields are handed to ReaderHttpApi as header data, with the numeric ids
		// turned into strings.
		ReaderHttpApi.setHeaderData(String.valueOf(userinfo.getIntValue(USERINFOKEY.UserID)),userinfo.getStringValue(USERINFOKEY.SessionID),String.valueOf(userinfo.getIntValue(USERINFOKEY.UserNewNo)),userinfo.getStringValue(USERINFOKEY.UserName),userinfo.getStringValue(USERINFOKEY.NickName));
	}
	/**
	 * 请求用户信息
	 */
	private void requestUserInfo() {
		// The reply is handled under USER_INFO in mReaderHttpHandler.
		RequestManager.addRequest(ReaderHttpApi.requestUserInfo(mReaderHttpHandler));
	}
	
	/**
	 * The reply is handled under APP_UPDATE, which may show the update dialog.
	 */
	public void requestUpdate() {
		RequestManager.addRequest(ReaderHttpApi.requestAppUpdate(mReaderHttpHandler));
		  Log.i("appupdate", "更新");
	}



	/**
	 * 显示底部栏和播放按钮
	 */
	public static void showBottom() {
		mLinearLayout.setVisibility(View.VISIBLE);
	    mPlayBtn.setVisibility(View.VISIBLE);

	}
	
	private void findViewAndShowContent() {
	    mLinearLayout= (LinearLayout) findViewById(R.id.layout_bottom_main);
		mLocal = (TextView) findViewById(R.id.text_local_book);
		mBookStore = (TextView) findViewById(R.id.text_net);
		mUserInfo = (TextView) findViewById(R.id.text_user);
		mPlayBtn = (ImageView) findViewById(R.id.play);
		// The guide overlay shows while the first-guide flag is true; btn_i_see hides it and
		// clears the flag.
		if (ReaderPreferences.UserInfo.getFirstGuide(this)){
			findViewById(R.id.first_guide).setVisibility(View.VISIBLE);
		}
		mLocal.setOnClickListener(this);
		mBookStore.setOnClickListener(this);
		mUserInfo.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		findViewById(R.id.btn_i_see).setOnClickListener(this);
		// Adds the "local" fragment, then refreshTabView(0) highlights its tab and sets
		// mCurrentIndex to 0, so a later tabChange(0) does nothing.
		ReaderFragmentManager.addFragment(this, R.id.content_root, mCurrentTag);
		refreshTabView(0);
	}

	private void init() {
		mMainNetManager = new MainNetManager(this);
		mImageLoader = ImageLoader.getInstance();
		mRoteateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// The recommendation reply goes to MainNetManager rather than mReaderHttpHandler.
		requestAppRecommond();
	}

	public void tabChange(int index){
		// Clicking the tab already shown is ignored; refreshTabView would otherwise highlight and
		// then reset the same tab.
		if (mCurrentIndex != index){
			refreshTabView(index);
			changeFragment(index);
		}
	}
	
	private void refreshTabView(int index){
		// Highlights the new tab first, then resets the old one from mCurrentIndex. Going from 0
		// to 2 presses the user tab, resets the local tab and stores 2; an index outside 0 to 2
		// highlights nothing but still resets the old tab and is stored.
		switch(index){
		case 0:
			mLocal.setTextColor(getResources().getColor(R.color.main_tab_color_press));
			mLocal.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_main_local_press), null, null);
			break;
		case 1:
			mBookStore.setTextColor(getResources().getColor(R.color.main_tab_color_press));
			mBookStore.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_main_net_press), null, null);
			break;
		case 2:
			mUserInfo.setTextColor(getResources().getColor(R.color.main_tab_color_press));
			mUserInfo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_main_user_press), null, null);
			break;
		}
		switch(mCurrentIndex){
		case 0:
			mLocal.setTextColor(getResources().getColor(R.color.main_tab_color_normal));
			mLocal.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_main_local_normal), null, null);
			break;
		case 1:
			mBookStore.setTextColor(getResources().getColor(R.color.main_tab_color_normal));
			mBookStore.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_main_net_normal), null, null);
			break;
		case 2:
			mUserInfo.setTextColor(getResources().getColor(R.color.main_tab_color_normal));
			mUserInfo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_main_user_normal), null, null);
			break;
		}
		mCurrentIndex = index;
	}
	public void requestBookCaseRecommond() {
		RequestManager.addRequest(ReaderHttpApi.requestBookCaseRecommond(mMainNetManager));
	}
	
	public void requestAppRecommond() {
		RequestManager.addRequest(ReaderHttpApi.requestAppRecommond(mMainNetManager));
	}
	
	private void changeFragment(int index){
		// Must run before mCurrentTag changes, because it hides the fragment named by the old tag.
		hideFragment();
		switch(index){
		case 0:
			mCurrentTag = "local";
			break;
		case 1:
			mCurrentTag = "book_store";
			break;
		case 2:
			mCurrentTag = "user_info";
			break;
		}
		// For an index outside 0 to 2 the tag is unchanged, so the same fragment is hidden and
		// then added again.
		Fragment fragment=ReaderFragmentManager.addFragment(this, R.id.content_root, mCurrentTag);
		// The local fragment gets the saved sort order and the channel, the store gets only the
		// channel, and user_info gets neither; the casts rely on the manager returning these types
		// for these tags.
		if("local".equals(mCurrentTag)){
			((LocalBookFragment) fragment).refresh(ReaderPreferences.UserInfo.getOrder(this));
			((LocalBookFragment) fragment).UpdateStore(getLocalBookChannel());
		}else if("book_store".equals(mCurrentTag)){
			
		    ((BookStoreFragment) fragment).UpdateStore(getLocalBookChannel());
		}
	}
	
	private void hideFragment() {
		ReaderFragmentManager.hideFragment(this, mCurrentTag);
	}
	
	
	public enum LocalBookChannel {
	    Book, Tingshu
	 }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.text_local_book:
			tabChange(0);
			break;
		case R.id.text_net:
			tabChange(1);
			break;
		case R.id.text_user:
			tabChange(2);
			break;
		case R.id.play:
		    // While playing, the detail screen opens for the first book matching the playing
		    // chapter's book id, or nothing happens if none is found. Otherwise the channel
		    // becomes Tingshu and the store tab opens; if the store tab is already shown,
		    // tabChange skips the refresh, so the channel is only stored.
		    if(TingshuPlayerService.isPlay()){	    	  
		        Chapter c=TingshuPlayerService.getPlayingChapter();
		        ArrayList<Book>list=ReaderDBManager.getBookById(getContentResolver(), c.chapter_bookid);
		        if(list!=null&&list.size()>0){
		            TingshuPlayerDetailActivity.launchTingshuPlayerDetailActivity(this, list.get(0));
		        }
		        
		    }else{
		    	setLocalBookChannel(LocalBookChannel.Tingshu);
		        tabChange(1);
		    }
			
			break;
		case R.id.btn_i_see:
			findViewById(R.id.first_guide).setVisibility(View.GONE);
			// Persisting the flag keeps the guide hidden on later launches.
			ReaderPreferences.UserInfo.setFirstGuide(this, false);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// A press more than 2000 ms after the last tip shows the tip again; a press within
			// 2000 ms exits the process. Presses at 10000 and 11500 ms differ by 1500 and exit; a
			// press at 13000 after a tip at 10000 differs by 3000 and only shows the tip.
			if ((System.currentTimeMillis() - exitTime) > 2000){
				ReaderPreferences.UserInfo.setStop(getApplicationContext(), false);
				Toast toast =Toast.makeText(getApplicationContext(), getString(R.string.exit_tip), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				exitTime = System.currentTimeMillis();  
			} else {
				isOver = false;
				finish();
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Paired with the removal in onPause, so player callbacks reach the activity only while it
	    // is resumed.
	    TingshuPlayerService.addOnPlayerListener(this);
	    TCAgent.onResume(this);
	    MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    TingshuPlayerService.removeOnPlayerListener(this);
	    TCAgent.onPause(this);
	    MobclickAgent.onPause(this);
	}

	
	@Override
	public void onBackPressed() {
			finish();

	}
	
	


	@Override
	public void onPlay(Chapter chapter) {
	    // The cover comes from the first book matching the chapter's book id; the button is shown
	    // and set spinning only if such a book exists.
	    ArrayList<Book>list=ReaderDBManager.getBookById(getContentResolver(), chapter.chapter_bookid);
        if(list!=null&&list.size()>0){
    	  mPlayBtn.setVisibility(View.VISIBLE);
    	  mImageLoader.displayImage(list.get(0).book_coverimg_small, mPlayBtn, ImageMemoryManager.getCircleImageOptions());
    	  mPlayBtn.startAnimation(mRoteateAnim);
        }
	}

	@Override
	public void onPlayerPause() {
	   // Pausing stops the spin; onPlayerResume restarts it with the same animation object.
	   mPlayBtn.clearAnimation();
	}

	@Override
	public void onPlayerResume() {
	    mPlayBtn.startAnimation(mRoteateAnim);
	}

	@Override
	public void onProgressChange(int curr, int total) {
	    
	}

	@Override
	public boolean onAutoNextSuccess(Chapter chapter) {
	    // Shows a toast and returns true.
	    Toast.makeText(this, "自动进入下一章", Toast.LENGTH_SHORT).show();
        return true;
	}

	@Override
	public boolean onAutoNextRequestPay(Chapter chapter) {
	    // Returns false and shows nothing.
	    return false;
	}

	@Override
	public boolean onAutoNextEndofList() {
	    // Shows a toast and returns true.
	    Toast.makeText(this, "已播放到最后一章", Toast.LENGTH_SHORT).show();
        return true;
	}


	
}
