/*
 * Tests the Alipay account dialog that the game's script opens. Setup starts the app, clears the
 * bridge's static record of evaluated scripts, and opens the dialog with a blank account and a
 * prefilled name. The tests check the text shown. Confirming must send exactly one script call
 * carrying both fields, and cancelling must send none.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.note7g.cspb.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JAlipayTest {

    /**
     * Confirming must evaluate a call to this script function with a single string argument.
     */
    private static final String PREFIX = "n7alipay_cash.alipayInputed(";

    private AlertDialog dialog;

    @Before
    public void startAppAndAsk() {
        Robolectric.setupActivity(AppActivity.class);
        // sEvaluated is static and survives between tests, so it is emptied before each one.
        Cocos2dxJavascriptJavaBridge.sEvaluated.clear();
        JAlipay.alipayInput("{\"title\":\"提现\",\"desc\":\"填写支付宝账号\",\"input1\":\"\",\"input2\":\"张三\","
                + "\"hint1\":\"支付宝账号\",\"hint2\":\"真实姓名\",\"cancel\":\"取消\",\"confirm\":\"确定\"}");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmSendsBothFieldsToTheScript() {
        EditText account = (EditText) dialog.findViewById(R.id.input1);
        EditText name = (EditText) dialog.findViewById(R.id.input2);
        assertEquals("填写支付宝账号", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("支付宝账号", account.getHint().toString());
        assertEquals("真实姓名", name.getHint().toString());
        assertEquals("", account.getText().toString());
        assertEquals("张三", name.getText().toString());

        account.setText("zhangsan@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Cocos2dxJavascriptJavaBridge.sEvaluated.size());
        String script = Cocos2dxJavascriptJavaBridge.sEvaluated.get(0);
        assertTrue(script, script.startsWith(PREFIX) && script.endsWith(");"));
        // Strips the prefix and the closing ");" and parses the JSON string literal. That gives
        // back the JSON text built on the Java side, which is parsed again for its keys.
        String arg = (String) JSON.parse(script.substring(PREFIX.length(), script.length() - 2));
        JSONObject sent = JSON.parseObject(arg);
        assertEquals("zhangsan@example.com", sent.getString("alipayId"));
        // The name keeps its prefilled value, since only the account was typed.
        assertEquals("张三", sent.getString("alipayName"));
    }

    @Test
    public void cancelSendsNothing() {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Cocos2dxJavascriptJavaBridge.sEvaluated.isEmpty());
    }
}
