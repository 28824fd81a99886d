/*
 * Handles the reply to the payment request posted by EvvoNor.payVerify, and either starts the
 * Alipay payment or reports a pay failure. A code-0 reply is checked as at init: RSA over the
 * sorted data fields, MD5 of code, secret and time against sign, and the echoed random against the
 * last one sent. When all three agree, the order_info field of data goes to AliPayTask. The Alipay
 * result status then decides success, cancel or failure.
 */
package com.evvonor.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evvonor.utils.TaskUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PayVerifyTask extends TaskUtils {
    final EvvoNor sdk;

    PayVerifyTask(EvvoNor evvoNor, Activity activity, String url, List params, boolean showLoading, String tip)
    {
        super(activity, url, params, showLoading, tip);
        sdk = evvoNor;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        // An empty reply fails at once, before any logging or parsing.
        if (TextUtils.isEmpty(result))
        {
            sdk.payFailed("支付失败");
        } else {
            Log.e("FSDK", "支付：" + result);
            try {
                JSONObject json = new JSONObject(result);
                // getInt throws if "code" is missing. The catch below reports that as a pay failure.
                int i = json.getInt("code");
                // A non-zero code passes the server's msg on as the failure reason. If msg is
                // missing, getString throws and the catch reports the generic message instead.
                if (i == 0)
                {
                    String temp = json.optString("sign");
                    String time = json.optString("time");
                    JSONObject jsonObject = json.optJSONObject("data");
                    Map map = new HashMap();


                    // data must be an object here. optJSONObject returns null otherwise, and
                    // keys() then throws.
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext())
                    {
                        String name = (String)iterator.next();
                        map.put(name, jsonObject.optString(name));
                    }
                    // secret is removed before sorting. It then serves as the RSA signature and as
                    // the data part of the MD5 input.
                    String remove = (String)map.remove("secret");
                    String verificationSign = "MIGfMA0GCSdZFJk9DNFLBDTGB2IQCXJPyYYIeZTJl770daL5zBkSfkxp1Lviz0tFaqPNzKFO6/rxr1nsi0X3cfgJlT4Lwgjq24AAHvtuy2D2lQGBNHGKAuWcZtrPXMBXTCQC9pkTqCxkkLt1HdSlugfuD/O5sJAz8EuXcibHKC5tqeOHyvw8BtTh/WeJR97SWYLvNzC/z4he1RtGrEKLARKM"+ "code=" + i + "&data=" + remove + "&time=" + time;


                    String key = "MIGfMA0GCSdZFJk9DNFLBDTGB2IQCXJPyYYIeZTJl770daL5zBkSfkxp1Lviz0tFaqPNzKFO6/rxr1nsi0X3cfgJlT4Lwgjq24AAHvtuy2D2lQGBNHGKAuWcZtrPXMBXTCQC9pkTqCxkkLt1HdSlugfuD/O5sJAz8EuXcibHKC5tqeOHyvw8BtTh/WeJR97SWYLvNzC/z4he1RtGrEKLARKM";
                    boolean verified = EvvoNor.access$12(sdk, "SHA256WithRSA", "MIGfMA0GCSdZFJk9DNFLBDTGB2IQCXJPyYYIeZTJl770daL5zBkSfkxp1Lviz0tFaqPNzKFO6/rxr1nsi0X3cfgJlT4Lwgjq24AAHvtuy2D2lQGBNHGKAuWcZtrPXMBXTCQC9pkTqCxkkLt1HdSlugfuD/O5sJAz8EuXcibHKC5tqeOHyvw8BtTh/WeJR97SWYLvNzC/z4he1RtGrEKLARKM" + EvvoNor.access$11(sdk, map), remove, key);
                    Log.e("FSDK", "支付验证UUID：" + map.get("random"));
                    // Same three checks as at init. A stale or foreign random fails the last one,
                    // even with valid signatures.
                    if ((verified) && (temp.equals(EvvoNor.access$13(sdk, verificationSign))) && (EvvoNor.access$14(sdk).equals(map.get("random"))))
                    {
                        // order_info is read from the verified data map. If it is absent, null is
                        // passed to AliPayTask.
                        new EvvoNor.AliPayTask().execute(new String[]{(String)map.get("order_info")});
                        return;
                    }
                    // Any failed check ends here with the generic message, not the server's msg.
                    sdk.payFailed("支付失败");
                    return;
                }
                sdk.payFailed(json.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
                sdk.payFailed("支付失败");
            }
        }
    }
}
