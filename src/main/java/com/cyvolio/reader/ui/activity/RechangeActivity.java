/*
 * Lets a logged-in user buy reading points. It fetches the per-point price and the allowed point
 * amounts, shows them, lets the user pick an amount and a payment method, then starts the matching
 * payment flow. onCreate binds views in findView, then initData either closes the screen for a
 * logged-out user or shows a loading dialog and queues the price request, whose reply arrives in
 * mReaderHttpHandler. showContent fills the shared fields mChoicePointCount and mPerPointPrice and
 * builds the amount picker. The pay button reads those fields together with mPayWay, which
 * ChangeRechangeType keeps in step with the highlighted icon.
 */
package com.cyvolio.reader.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.pay.sdk.RequestParams;
import com.cyvolio.pay.sdk.XunleiPay;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.net.bean.GetReadPointPriceBean;
import com.cyvolio.reader.net.bean.RequestErrorBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.net.web.api.ReaderWebApi;
import com.cyvolio.reader.ui.activity.manager.MainManager;
import com.cyvolio.reader.util.Tools;

public class RechangeActivity extends LoadingActivtiy implements View.OnClickListener {
	private static final String TAG = "SMS_PAY";
	private ImageButton mBackView;
	private TextView mPointPrice;
	private TextView mPayPrice;
	private TextView mPayCount;
	private Button mPayButton;
	private RelativeLayout mChoiceCountButton;
	/**
	 * Points chosen for purchase. It stays 0 until the price reply supplies a non-empty amount
	 * list, and the pay button does nothing while it is 0.
	 */
	private int mChoicePointCount = 0;
	/**
	 * Amount picker, null until showContent builds it, which is why the click handler checks it
	 * before showing.
	 */
	private Dialog mChoiceMonthDialog;
	
	private View mPayWap;
	private ImageView mPayWapIcon;
	
	private View mPayZfb;
	private ImageView mPayZfbIcon;
	
	private View mPayWeiChat;
	private ImageView mPayWeiChatIcon;
	
	private View mPaySms;
	private ImageView mPaySmsIcon;
	
    /**
     * Key of the selected payment method, one of "wap", "zfb_jijian", "weichat" or "sms". findView
     * replaces this initial value with "zfb_jijian" before any click can read it.
     */
    private String mPayWay = "wap";
	
	/**
	 * Price of one point as sent by the server, multiplied by the chosen count to get the
	 * displayed total.
	 */
	private float mPerPointPrice;

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechange);
		// findView must run before initData because the price reply handler writes into the views
		// it binds.
		findView();
		initData();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }
	
	private void findView() {
		mBackView = (ImageButton) findViewById(R.id.btn_back);
		mPointPrice = (TextView) findViewById(R.id.textview_point_price);
		mPayPrice = (TextView) findViewById(R.id.textview_pay_money);
		mPayCount = (TextView) findViewById(R.id.textview_pay_point_count);
		mPayButton = (Button) findViewById(R.id.button_pay);
		mChoiceCountButton = (RelativeLayout) findViewById(R.id.relativelayout_choice_count);
		
		mPayWap = findViewById(R.id.layout_pay_wap);
		mPayWapIcon = (ImageView) findViewById(R.id.imageview_pay_wap);
	
		mPayZfb = findViewById(R.id.layout_pay_zfb);
		mPayZfbIcon = (ImageView) findViewById(R.id.imageview_pay_zfb);
		
		mPayWeiChat = findViewById(R.id.layout_pay_weichat);
		mPayWeiChatIcon = (ImageView) findViewById(R.id.imageview_pay_weichat);
		
		mPaySms = findViewById(R.id.layout_pay_sms);
		mPaySmsIcon =(ImageView) findViewById(R.id.imageview_pay_sms);
		
		// Drawable level 1 marks a method as selected and level 0 as unselected. Here the
		// "zfb_jijian" icon is selected by default, matching mPayWay on the next line.
		mPayZfbIcon.getDrawable().setLevel(1);
		mPayWay = "zfb_jijian";
		
		mBackView.setOnClickListener(this);
		mChoiceCountButton.setOnClickListener(this);
		
		mPayWap.setOnClickListener(this);
		mPayZfb.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
		mPayWeiChat.setOnClickListener(this);
		mPaySms.setOnClickListener(this);
	}
	
	
	private void initData() {
		// A user who is not logged in leaves at once, so no request is sent.
		if (!MainManager.checkLogin(this)) {
			finish();
		} else {
			showLoadingDialog("获取信息中...");
			/*获取价格*/
			RequestManager.addRequest(ReaderHttpApi.requestGetReadPointPrice(mReaderHttpHandler));
		}
	}
	
	//获取价格返回处理
	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IReaderHttpRequestIdent.GET_READER_POINT_PRICE:
				dismissLoadingDialog();
				// A null reply counts as a network error, and the screen closes because it cannot
				// work without prices.
				if (msg.obj == null) {
					Toast.makeText(RechangeActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					/*解析数据显示*/
					GetReadPointPriceBean vipPriceBean = (GetReadPointPriceBean) msg.obj;
					// Only a ret of 0 fills the screen. Any other value leaves the fields at their
					// defaults, so the pay button stays inert.
					if (vipPriceBean.ret == 0) {
						showContent(vipPriceBean);
					}
				}
				break;
			// Error messages carry a RequestErrorBean whose action names the failed request, and
			// only a failed price request closes this screen.
			case IReaderHttpRequestIdent.ERROR:
				dismissLoadingDialog();
				if (msg != null) {
					RequestErrorBean errorBean = (RequestErrorBean) msg.obj;
					switch (errorBean.action) {
					case IReaderHttpRequestIdent.GET_READER_POINT_PRICE:
						Toast.makeText(RechangeActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			} 
		}
		
	};
	
	private void showContent(GetReadPointPriceBean bean) {
		/*点价格*/
		if (0 != bean.price) {
			// Shows points per yuan as the truncated inverse of the price; for example, a price of
			// 0.5 gives 2. The zero check above avoids dividing by zero.
			mPointPrice.setText(String.format(getString(R.string.get_read_point_price_per_yuan), (int)(1.0f/bean.price)));
		}
		/*点数选择*/
		if (bean.amount_list != null && bean.amount_list.length > 0) {
			// The first list entry becomes the default amount, matching the picker item 0 that is
			// checked initially.
			mChoicePointCount = bean.amount_list[0];
		    mPerPointPrice = bean.price;
			showPriceInfo();
			createChoiceMonthDialog(bean.amount_list);
		}
	}
	
	private void showPriceInfo() {
		mPayCount.setText(String.format(getString(R.string.get_read_point_price_point), mChoicePointCount));
		// The total is points times the per-point price; for example, 200 points at 0.5 gives
		// 100.0, formatted by the string resource.
		mPayPrice.setText(String.format(getString(R.string.get_read_point_price_money), mChoicePointCount * mPerPointPrice));
	}
	
	private void createChoiceMonthDialog(final int[] amount) {
		String[] items = new String[amount.length];
		int size = amount.length;
		for (int i = 0; i < size; i++) {
			items[i] = String.valueOf(amount[i]);
		}
		// Choosing an item stores the amount at the same index, refreshes both labels and closes
		// the picker, so items and amount must share indexes.
		mChoiceMonthDialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mChoicePointCount = amount[which];
						showPriceInfo();
						dialog.dismiss();
					}
				}).create();
	}
	
	/**
	 * 短信支付输入手机号码
	 */
	public void showDialogSMS() {
		// The dialog is shown first so that the custom layout set on its window afterwards
		// replaces the default alert content.
		final Dialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.sms_alter_dialog);
		// Clearing these flags lets the EditText take focus and receive the soft keyboard, which
		// the next line asks to show.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	final EditText t = (EditText) window.findViewById(R.id.content);
    	t.setFocusableInTouchMode(true);
    	t.setFocusable(true);
    	
    	Button ok = (Button) window.findViewById(R.id.ok);
    	ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String number = t.getText().toString().trim();
				// An empty entry is ignored silently. A non-empty number must pass
				// Tools.isValidPhoneNo before the SMS page opens; otherwise a toast appears and
				// the dialog stays open.
				if (number.length() > 0 ) {
					if (Tools.isValidPhoneNo(number)) {
						startToSms(number);
						dlg.cancel();
					} else {
						Toast.makeText(getApplicationContext(), "请输入正确的移动手机号", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
    	
    	Button cancel = (Button) window.findViewById(R.id.cancel);
    	cancel.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dlg.cancel();
 			}
 		});
	}
	
	public void startToSms(String number) {
    	// Passes the user id, "0", the chosen points divided by ten and the phone number. The
    	// division is integer division, so 100 points and 105 points both send "10".
    	WebActivity.launchWebActivity(this, ReaderWebApi.getPaySmsUrl
    		(String.valueOf(ReaderPreferences.UserInfo.getUserId(this)), "0", String.valueOf(mChoicePointCount/10), number), getString(R.string.rechange_sms), "");
	}
	
    /**
     * Result callback for startAliPay. It only logs the status, so the screen itself shows nothing
     * after a payment.
     */
    private XunleiPay.OnProcessAliPayResult callBack = new XunleiPay.OnProcessAliPayResult() {
        public void onAliPayResult(String resultStatus,String result,String memo) {
        	Log.i("############", "######### status = "+resultStatus);
        }
    };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.relativelayout_choice_count:
			if (mChoiceMonthDialog != null) {
				mChoiceMonthDialog.show();
			}
			break;
		case R.id.layout_pay_zfb:
		case R.id.layout_pay_wap:
		case R.id.layout_pay_weichat:
		case R.id.layout_pay_sms:
			ChangeRechangeType(v.getId());
			break;
		case R.id.button_pay:
			// Nothing happens until a price reply has supplied an amount.
			if(mChoicePointCount != 0) {
				String payChannel = "yuedu360";  //用于标识支付渠道
				
				// The first three branches build identical RequestParams from the user id and the
				// chosen amount. They differ only in calling startAliPay(0), startAliPay(1) or
				// startWXPay, while "sms" asks for a phone number instead.
				if("zfb_jijian".equals(mPayWay)) {
					RequestParams params = new RequestParams(String.valueOf(ReaderPreferences.UserInfo.getUserId(this)),
                        	"",  202, mChoicePointCount, "yuedu", payChannel, 0);
                    XunleiPay mXunleiPay = new XunleiPay(this, params);
                    mXunleiPay.startAliPay(0, callBack);

				} else if("wap".equals(mPayWay)) {
					RequestParams params = new RequestParams(String.valueOf(ReaderPreferences.UserInfo.getUserId(this)),
                        	"",  202, mChoicePointCount, "yuedu", payChannel, 0);
                    XunleiPay mXunleiPay = new XunleiPay(this, params);
                    mXunleiPay.startAliPay(1, callBack);

				} else if("weichat".equals(mPayWay)) {
					RequestParams params = new RequestParams(String.valueOf(ReaderPreferences.UserInfo.getUserId(this)),
                        	"",  202, mChoicePointCount, "yuedu", payChannel, 0);
                    XunleiPay mXunleiPay = new XunleiPay(this, params);
                    mXunleiPay.startWXPay();

				} else if("sms".equals(mPayWay)) {
					showDialogSMS();
				}
			}
			break;
		default:
			break;
		}
	}
	private void ChangeRechangeType(int id) {
		// Three parallel arrays hold layout id, icon and method key at the same index, so their
		// order must match. The tapped method's icon gets level 1 and its key goes into mPayWay,
		// while every other icon drops to level 0.
		int[] img_array = {R.id.layout_pay_wap,R.id.layout_pay_zfb,R.id.layout_pay_weichat,R.id.layout_pay_sms};
		ImageView[] ivArray = {mPayWapIcon,mPayZfbIcon,mPayWeiChatIcon,mPaySmsIcon};
		String [] strArray = {"wap","zfb_jijian","weichat","sms"};
		for(int i = 0;i < img_array.length; i++)
		{
			if(img_array[i] == id)
			{
				ivArray[i].getDrawable().setLevel(1);
				mPayWay = strArray[i];
			}
			else
			{
				ivArray[i].getDrawable().setLevel(0);
			}
		}
	}
}
