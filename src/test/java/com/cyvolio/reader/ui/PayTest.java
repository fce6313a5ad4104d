/*
 * Drives the recharge and VIP screens of a logged-in user: the price shown, the amount or plan
 * chosen in a list dialog, and one payment per way. pay() returns the order string the pay SDK was
 * handed, built as way, product number, amount and user id, joined by colons. payBySms() walks the
 * phone-number dialog and returns the address of the SMS pay page for its query to be checked. A
 * stranger is sent away from both screens.
 */
package com.cyvolio.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolio.pay.sdk.XunleiPay;
import com.cyvolio.reader.R;
import com.cyvolio.reader.Server;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.ui.activity.LoginActivity;
import com.cyvolio.reader.ui.activity.RechangeActivity;
import com.cyvolio.reader.ui.activity.VipActivity;
import com.cyvolio.reader.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks the way, pays and answers the order the pay SDK was handed. */
    private static String pay(Activity screen, int way) {
        screen.findViewById(way).performClick();
        screen.findViewById(R.id.button_pay).performClick();
        // Idling the main looper lets the posted pay work reach the SDK before its last order is
        // read.
        ShadowLooper.idleMainLooper();
        return XunleiPay.lastOrder();
    }

    /** Pays by SMS: a number outside China Mobile is refused, a valid one opens the SMS pay page. */
    private static Uri payBySms(Activity screen) {
        screen.findViewById(R.id.layout_pay_sms).performClick();
        screen.findViewById(R.id.button_pay).performClick();
        AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = (EditText) sms.getWindow().findViewById(R.id.content);
        // The first number is refused with a toast; the second is accepted and starts WebActivity
        // with the pay address in intent_link.
        number.setText("13012345678");
        sms.getWindow().findViewById(R.id.ok).performClick();
        assertEquals("请输入正确的移动手机号", ShadowToast.getTextOfLatestToast());
        number.setText("13812345678");
        sms.getWindow().findViewById(R.id.ok).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        return Uri.parse(web.getStringExtra("intent_link"));
    }

    @Test
    public void payScreensSendAStrangerToLogin() {
        // Without login, each pay screen finishes during setup; the recharge screen also starts
        // LoginActivity.
        RechangeActivity recharge = Robolectric.setupActivity(RechangeActivity.class);
        assertTrue(recharge.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
        VipActivity vip = Robolectric.setupActivity(VipActivity.class);
        assertTrue(vip.isFinishing());
    }

    @Test
    public void rechargeShowsPointPricesTakesTheChosenAmountAndPaysEachWay() {
        AccountTest.logIn("zhou");
        String uid = String.valueOf(ReaderPreferences.UserInfo.getUserId(RuntimeEnvironment.getApplication()));
        RechangeActivity recharge = Robolectric.setupActivity(RechangeActivity.class);
        // The prices come from Server, so the test waits until the label is filled; the preset
        // amount is 500 points.
        Server.await(() -> text(recharge, R.id.textview_point_price).length() > 0);
        assertEquals("1元=100阅读点", text(recharge, R.id.textview_point_price));
        assertEquals("500阅读点", text(recharge, R.id.textview_pay_point_count));

        recharge.findViewById(R.id.relativelayout_choice_count).performClick();
        // Item 1 of the amount dialog is 1000 points; at 100 points per yuan that is 10.0 yuan.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1000阅读点", text(recharge, R.id.textview_pay_point_count));
        assertEquals("10.0元", text(recharge, R.id.textview_pay_money));

        // Recharge orders carry 202 and the point amount 1000; each of the three ways leaves the
        // screen open.
        assertEquals("zfb_jijian:202:1000:" + uid, pay(recharge, R.id.layout_pay_zfb));
        assertFalse(recharge.isFinishing());
        assertEquals("wap:202:1000:" + uid, pay(recharge, R.id.layout_pay_wap));
        assertEquals("weichat:202:1000:" + uid, pay(recharge, R.id.layout_pay_weichat));
        // The SDK is told to answer paid; even then the screen stays open, and the finally block
        // resets the answer for later calls.
        XunleiPay.answerPaidForTest(true);
        try {
            assertEquals("zfb_jijian:202:1000:" + uid, pay(recharge, R.id.layout_pay_zfb));
            assertFalse(recharge.isFinishing());
        } finally {
            XunleiPay.answerPaidForTest(false);
        }

        // An SMS recharge carries biztype 0 and month 100, with the accepted phone number as
        // bankNo.
        Uri sms = payBySms(recharge);
        assertEquals("0", sms.getQueryParameter("biztype"));
        assertEquals("100", sms.getQueryParameter("month"));
        assertEquals("13812345678", sms.getQueryParameter("bankNo"));
    }

    @Test
    public void vipShowsMonthPricesTakesTheChosenPlanAndPaysEachWay() {
        AccountTest.logIn("wu");
        String uid = String.valueOf(ReaderPreferences.UserInfo.getUserId(RuntimeEnvironment.getApplication()));
        VipActivity vip = Robolectric.setupActivity(VipActivity.class);
        Server.await(() -> text(vip, R.id.textview_vip_price).length() > 0);
        // Item 1 of the plan dialog is 3 months for 27 yuan, less than 3 × 10 = 30 at the monthly
        // price.
        assertEquals("10元/月", text(vip, R.id.textview_vip_price));

        vip.findViewById(R.id.relativelayout_pay_month).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("3个月", text(vip, R.id.textview_pay_month));
        assertEquals("27元", text(vip, R.id.textview_pay));

        // VIP orders carry 203 and the month count 3 in place of points.
        assertEquals("zfb_jijian:203:3:" + uid, pay(vip, R.id.layout_pay_zfb));
        assertEquals("wap:203:3:" + uid, pay(vip, R.id.layout_pay_wap));
        assertEquals("weichat:203:3:" + uid, pay(vip, R.id.layout_pay_weichat));
        assertFalse(vip.isFinishing());
        // An SMS VIP payment carries biztype 1, where a recharge carries 0.
        assertEquals("1", payBySms(vip).getQueryParameter("biztype"));
    }
}
