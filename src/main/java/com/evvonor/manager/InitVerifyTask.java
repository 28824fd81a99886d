/*
 * Turns the reply to the init request posted by EvvoNor.updateVersion into onInitSuccess or
 * onInitFailed on the init listener. A reply with code 0 succeeds only when three checks all pass:
 * the RSA check, the MD5 match against the sign field, and the echoed random. Any other reply is
 * reported as a failure. Empty or non-JSON replies fail with a fixed message. Non-zero codes and
 * failed checks also show a Toast.
 */
package com.evvonor.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evvonor.utils.TaskUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server response to the init verification request and reports the outcome through
 * EvvoNor.
 */
class InitVerifyTask extends TaskUtils {
    final EvvoNor sdk;

    InitVerifyTask(EvvoNor evvoNor, Activity activity, String url, List params, boolean showLoading, String tip)
    {
        super(activity, url, params, showLoading, tip);
        sdk = evvoNor;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        Log.e("FSDK", "初始化：" + result);
        if (TextUtils.isEmpty(result))
        {
            EvvoNor.access$10(sdk, "返回数据为空");
            return;
        }
        JSONObject jsonTemp = null;
        try {
            jsonTemp = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            EvvoNor.access$10(sdk, "返回数据错误");
            return;
        }
        // optInt gives 0 when code is missing or not a number, so such a reply still takes the
        // verification path.
        int temp = jsonTemp.optInt("code");
        if (temp == 0)
        {
            String sign = jsonTemp.optString("sign");
            String time = jsonTemp.optString("time");
            JSONObject data = jsonTemp.optJSONObject("data");
            Map params = new HashMap();
            // data must be an object here. optJSONObject returns null otherwise, and keys() then
            // throws.
            Iterator iterator = data.keys();
            while (iterator.hasNext())
            {
                String name = (String)iterator.next();
                params.put(name, data.optString(name));
            }
            // secret is taken out before the map is sorted and joined. It then serves as the
            // signature for the RSA check and as the data part of the MD5 input.
            String secret = (String)params.remove("secret");
            String verifyStr = "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG"+"code="+temp+"&data="+secret+"&time="+time;
            boolean verified = EvvoNor.access$12(sdk, "SHA256WithRSA", "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG" + EvvoNor.access$11(sdk, params), secret, "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG");
            Log.e("FSDK", "初始化UUID：" + params.get("random"));
            // All three checks must pass. The random comparison rejects any reply that does not
            // echo the value from the latest verifyParams call.
            if ((verified) && (sign.equals(EvvoNor.access$13(sdk, verifyStr))) && (EvvoNor.access$14(sdk).equals(params.get("random"))))
            {
                EvvoNor.access$15(sdk);
                return;
            }
            Toast.makeText(EvvoNor.access$16(sdk), "验证未通过", Toast.LENGTH_LONG).show();
            EvvoNor.access$10(sdk,"验证未通过");
            return;
        }
        String msg = jsonTemp.optString("msg");
        // For a non-zero code, the server's msg is both shown and passed on as the failure reason.
        Toast.makeText(EvvoNor.access$16(sdk), msg, Toast.LENGTH_LONG).show();
        EvvoNor.access$10(sdk, msg);
    }
}
