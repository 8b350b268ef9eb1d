/*
 * Shows a dialog with two text fields, filled from a JSON string, and passes the entered values
 * back to the script side through SDKWrapper. One shared instance holds the context. vinit must
 * give it an Activity before alipayInput runs, because alipayInput casts that context.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.note7g.cspb.R;

public class JAlipay {
    private Context context=null;

    /**
     * Created on the first getInstance call. alipayInput reads the context from it.
     */
    private static JAlipay mInstance;
    public static JAlipay getInstance(){
        if(mInstance == null){
            mInstance = new JAlipay();
        }
        return  mInstance;
    }
    public JAlipay(){
    }

    /**
     * The JSON must contain input1 and input2, even as empty strings, because their equals calls
     * would throw on a missing key. The other keys may be absent.
     */
    public static void alipayInput(final String json){
        final Activity activity = (Activity) JAlipay.getInstance().context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = JSON.parseObject(json);
                String title = jsonObject.getString("title");
                String desc = jsonObject.getString("desc");
                String input1 = jsonObject.getString("input1");
                String input2 = jsonObject.getString("input2");
                String hint1 = jsonObject.getString("hint1");
                String hint2 = jsonObject.getString("hint2");
                String cancel = jsonObject.getString("cancel");
                String confirm = jsonObject.getString("confirm");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
                builder.setTitle(title).setMessage(desc).setPositiveButton(confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fields come from the R.layout.sd view given to setView, so they
                            // are looked up through the dialog.
                            AlertDialog aDialog = (AlertDialog)dialog;
                            EditText et1 = (EditText)aDialog.findViewById(R.id.input1);
                            EditText et2 = (EditText)aDialog.findViewById(R.id.input2);

                            JSONObject jso = new JSONObject();
                            // The first field becomes alipayId and the second alipayName. For
                            // example, entries "a" and "b" send {"alipayId":"a","alipayName":"b"}
                            // to n7calltojs.
                            jso.put("alipayId",et1.getText().toString());
                            jso.put("alipayName",et2.getText().toString());
                            String code = jso.toString();
                            SDKWrapper.n7jlog("JAlipay:OpenAuthTask.Callback:------>  code:"+code);
                            SDKWrapper.n7calltojs("n7alipay_cash.alipayInputed",code);
                        }
                    })
                .setNegativeButton(cancel, null);
                builder.setView(R.layout.sd);
                AlertDialog dialog =  builder.create();
                dialog.show();

                // Looked up after show, once the setView layout is part of the dialog.
                EditText et1 = (EditText)dialog.findViewById(R.id.input1);
                EditText et2 = (EditText)dialog.findViewById(R.id.input2);
                et1.setHint(hint1);
                et2.setHint(hint2);
                // Only non-empty values prefill a field; an empty string leaves the hint visible.
                if(!input1.equals("")){
                    et1.setText(input1);
                }
                if(!input2.equals("")){
                    et2.setText(input2);
                }
            }
        });
    }
    public void vinit(Context context){
        SDKWrapper.n7jlog("JAlipay:vinit:");
        this.context = context;
    }


}
