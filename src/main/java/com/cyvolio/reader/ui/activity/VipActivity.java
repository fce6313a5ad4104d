/*
 * Runs the VIP monthly-subscription purchase screen. After a login check it requests VIP prices;
 * mReaderHttpHandler receives the response, shows the per-month price, preselects the first
 * duration and builds the duration dialog. Tapping a payment row sets mPayWay and marks that row's
 * icon through its drawable level. The pay button then reads mChoiceVipPrice and mPayWay: it
 * starts an Alipay or WeChat payment through XunleiPay, or for SMS asks for a phone number and
 * opens a web page. Payment can only start once a price response has set mChoiceVipPrice.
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
import com.cyvolio.reader.model.VipPrice;
import com.cyvolio.reader.net.bean.GetVipPriceBean;
import com.cyvolio.reader.net.bean.PayBean;
import com.cyvolio.reader.net.bean.RequestErrorBean;
import com.cyvolio.reader.net.bean.UserInfoBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.net.web.api.ReaderWebApi;
import com.cyvolio.reader.ui.activity.manager.MainManager;
import com.cyvolio.reader.ui.activity.manager.PayManager;
import com.cyvolio.reader.util.Tools;

import java.util.ArrayList;

public class VipActivity extends LoadingActivtiy implements View.OnClickListener{
	
	private ImageButton mBackView;
	private TextView mVipPrice;
	private TextView mPayMonth;
	private TextView mPayPrice;
	private Button mPayButton;
	private RelativeLayout mChoiceMonthButton;
	private View mPayWap;
	private ImageView mPayWapIcon;
	private View mPayZfb;
	private ImageView mPayZfbIcon;
	private View mPayWeiChat;
	private ImageView mPayWeiChatIcon;
	private View mPaySms;
	private ImageView mPaySmsIcon;
	private Dialog mChoiceMonthDialog;
	
	private VipPrice mChoiceVipPrice;
	/**
	 * findView overwrites this with "zfb_jijian", so "wap" only holds until onCreate runs.
	 */
	private String mPayWay 						= "wap";
	/**
	 * Shared by both Alipay modes started from onClick; the result status is only written to the
	 * log.
	 */
	private XunleiPay.OnProcessAliPayResult callBack 		= new XunleiPay.OnProcessAliPayResult() {
		@Override
		public void onAliPayResult(final String resultStatus, String result, String memo) {
			
			Log.i("############","######### status = " + resultStatus);
		}
	};
	
	/**
	 * Receives responses keyed by request ident in msg.what. Every branch first dismisses the
	 * loading dialog, and a null msg.obj is treated as a network failure.
	 */
	private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IReaderHttpRequestIdent.GET_READER_VIP_PRICE: //获取包月信息成功
				dismissLoadingDialog();
				// Without price data the screen has nothing to show, so a null object or a nonzero
				// ret closes it.
				if(null == msg.obj){
					Toast.makeText(VipActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					finish();
					return;
				} 
				GetVipPriceBean vip_bean = (GetVipPriceBean)msg.obj;
				if(vip_bean.ret == 0){
					showContent(vip_bean);
				}else{
					finish();
				}
				break;
			// On ret 0 the order's ext data goes to PayManager.pay; otherwise the server's message
			// is shown as a toast.
			case IReaderHttpRequestIdent.PAY_PRICE: //创建订单成功
				dismissLoadingDialog();
				if(null == msg.obj){
					Toast.makeText(VipActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					return;
				} 
				PayBean pay_bean = (PayBean)msg.obj;
				if(pay_bean.ret == 0){
					PayManager.pay(VipActivity.this, pay_bean.ext);
				}else{
					Toast.makeText(VipActivity.this, pay_bean.msg, Toast.LENGTH_SHORT).show();
				}
				break;
			case IReaderHttpRequestIdent.USER_INFO: //获取用户信息成功
				dismissLoadingDialog();
				if(null == msg.obj){
					Toast.makeText(VipActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
					return;
				} 
				UserInfoBean bean = (UserInfoBean)msg.obj;
				// Successful user info is saved to preferences. If yueduvip is "1", the screen
				// closes with result code 1; any other value keeps it open.
				if(bean.result == 0){
					ReaderPreferences.UserInfo.setUserInfo(VipActivity.this, bean.data);
					if("1".equals(bean.data.yueduvip)){
						setResult(1);
						finish();
					}
				}
				break;
			// Every non-null error shows the network toast, but only a failed price request closes
			// the screen.
			case IReaderHttpRequestIdent.ERROR:
				dismissLoadingDialog();
				if(null == msg.obj){
					return;
				} 
				RequestErrorBean errorBean = (RequestErrorBean)msg.obj;
				Toast.makeText(VipActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
				switch (errorBean.action) {
				case IReaderHttpRequestIdent.GET_READER_VIP_PRICE:
					finish();
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		findView();
		initData();
	}
	
	private void findView(){
		mBackView 		= (ImageButton)findViewById(R.id.btn_back);
		mVipPrice 		= (TextView)findViewById(R.id.textview_vip_price);
		mPayPrice 		= (TextView)findViewById(R.id.textview_pay);
		mPayMonth 		= (TextView)findViewById(R.id.textview_pay_month);
		mPayButton		= (Button)findViewById(R.id.button_pay);
		mChoiceMonthButton 	= (RelativeLayout)findViewById(R.id.relativelayout_pay_month);
		mPayWap			= findViewById(R.id.layout_pay_wap);
		mPayWapIcon		= (ImageView)findViewById(R.id.imageview_pay_wap);
		mPayZfb			= findViewById(R.id.layout_pay_zfb);
		mPayZfbIcon		= (ImageView)findViewById(R.id.imageview_pay_zfb);
		mPayWeiChat		= findViewById(R.id.layout_pay_weichat);
		mPayWeiChatIcon	= (ImageView)findViewById(R.id.imageview_pay_weichat);
		mPaySms			= findViewById(R.id.layout_pay_sms);
		mPaySmsIcon		= (ImageView)findViewById(R.id.imageview_pay_sms);
		
		//设置默认的充值类型
		mPayZfbIcon.getDrawable().setLevel(1);
		// Keeps mPayWay in step with the Alipay icon just marked selected, so the default shown
		// matches what the pay button uses.
		mPayWay = "zfb_jijian";

		mBackView.setOnClickListener(this);
		mChoiceMonthButton.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
		mPayWap.setOnClickListener(this);
		mPayZfb.setOnClickListener(this);
		mPayWeiChat.setOnClickListener(this);
		mPaySms.setOnClickListener(this);
		mPaySmsIcon.setOnClickListener(this);
	}
	
	/**
	 * A user who is not logged in closes the screen before any request is sent. The loading dialog
	 * shown here is dismissed by whichever response the handler gets.
	 */
	private void initData(){
		if(!MainManager.checkLogin(this)){
			finish();
			return;
		}
		showLoadingDialog("获取信息中...");
		RequestManager.addRequest(ReaderHttpApi.requestGetVipPrice(mReaderHttpHandler));
	}
	
	/**
	 * With a null or empty price_list, only the per-month price is shown. mChoiceVipPrice and
	 * mChoiceMonthDialog then stay null, so the duration row and the pay button do nothing.
	 */
	private void showContent(GetVipPriceBean bean){
		mVipPrice.setText(String.format(getString(R.string.get_vip_price_per_month), bean.monthprice));
		if(null == bean.price_list || bean.price_list.size() <=0){
			return;
		}
		VipPrice first_price = bean.price_list.get(0);
		mChoiceVipPrice = first_price;
		showPriceInfo();
		
		createChoiceMonthDialog(bean.price_list);
	}
	
	private void showPriceInfo(){
		mPayMonth.setText(String.format(getString(R.string.get_vip_price_month), mChoiceVipPrice.amount));
		mPayPrice.setText(String.format(getString(R.string.get_vip_price_money), mChoiceVipPrice.price));
	}
	
	/**
	 * Item i is labelled from list.get(i).amount and checked index 0 matches the preselected first
	 * price. Choosing index 2, for example, sets mChoiceVipPrice to list.get(2), refreshes both
	 * labels and closes the dialog.
	 */
	private void createChoiceMonthDialog(final ArrayList<VipPrice> list){
		String[] items = new String[list.size()];
		int size = list.size();
		for(int i = 0; i < size; i++){
			items[i] = String.format(getString(R.string.get_vip_price_month), list.get(i).amount);
		}
		mChoiceMonthDialog = new AlertDialog.Builder(this).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mChoiceVipPrice = list.get(which);
				showPriceInfo();
				dialog.dismiss();
			}
		}).create();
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

	 
	/**
	 * The dialog is shown before its window content is replaced with the custom layout. The OK and
	 * cancel buttons are then looked up in that layout.
	 */
	public void showDialogSMS() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.sms_alter_dialog);
		
		// 让对话框中的输入框可以获得焦点并弹出软键盘
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final EditText contentEdit = (EditText) window.findViewById(R.id.content);
		
		Button ok = (Button) window.findViewById(R.id.ok);
	
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty input is ignored silently. A number that fails Tools.isValidPhoneNo shows
				// a toast and keeps the dialog open; a valid one opens the SMS page and cancels
				// the dialog.
				String number = contentEdit.getText().toString().trim();
				
				if(number.length() > 0)
				{
					if(Tools.isValidPhoneNo(number))
					{
						startToSms(number);
						dlg.cancel();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "请输入正确的移动手机号", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		
			
		// 关闭alert对话框架
		Button cancel = (Button) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	/**
	 * The SMS label string goes into the name slot and the title is empty, matching the
	 * name-then-title order of launchWebActivity.
	 */
	public void startToSms(String number)
	{
		WebActivity.launchWebActivity(this, ReaderWebApi.getPaySmsUrl(String.valueOf(ReaderPreferences.UserInfo.getUserId(this)), "1", "1", number), getString(R.string.rechange_sms), "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.relativelayout_pay_month:
			if(null != mChoiceMonthDialog){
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
			// Nothing happens until a price response has supplied at least one duration.
			if(null != mChoiceVipPrice){
			    String payChannel ="yuedu360";

                if ("zfb_jijian".equals(mPayWay)) {
                    // The three non-SMS ways build identical parameters from the user id and the
                    // chosen duration's amount. They differ only in the call: startAliPay(0) for
                    // zfb_jijian, startAliPay(1) for wap, and startWXPay for weichat.
                    RequestParams params = new RequestParams(String.valueOf(ReaderPreferences.UserInfo.getUserId(this)), "", 203, mChoiceVipPrice.amount, "yuedu", payChannel, 0);
					XunleiPay mXunleiPay = new XunleiPay(this, params);
					mXunleiPay.startAliPay(0, callBack);
                } else if ("wap".equals(mPayWay)) {
                    RequestParams params = new RequestParams(String.valueOf(ReaderPreferences.UserInfo.getUserId(this)), "", 203, mChoiceVipPrice.amount, "yuedu", payChannel, 0);
                    XunleiPay mXunleiPay = new XunleiPay(this, params);
					mXunleiPay.startAliPay(1, callBack);
                } else if ("weichat".equals(mPayWay)) {
                    RequestParams params = new RequestParams(String.valueOf(ReaderPreferences.UserInfo.getUserId(this)), "", 203, mChoiceVipPrice.amount, "yuedu", payChannel, 0);
					XunleiPay mXunleiPay = new XunleiPay(this, params);
					mXunleiPay.startWXPay();
                } else if ("sms".equals(mPayWay)) {
                    showDialogSMS();
                }
			}
			break;
		default:
			break;
		}
	}
	/**
	 * ids, imgs and types are parallel arrays matched by index. The matching row's icon gets level
	 * 1 and its type goes into mPayWay; all other icons get level 0. For example,
	 * layout_pay_weichat matches index 2, which sets "weichat".
	 */
	private void ChangeRechangeType(int id)
	{
		int ids[] = {R.id.layout_pay_wap,R.id.layout_pay_zfb,R.id.layout_pay_weichat,R.id.layout_pay_sms};
		ImageView imgs[] = {mPayWapIcon,mPayZfbIcon,mPayWeiChatIcon,mPaySmsIcon};
		String types[] = {"wap","zfb_jijian",
				"weichat","sms"};
		for(int i = 0;i < ids.length;i++)
		{
			if(ids[i] == id)
			{
				imgs[i].getDrawable().setLevel(1);
				mPayWay = types[i];
			}
			else
			{
				imgs[i].getDrawable().setLevel(0);
			}
		}
	}
}
