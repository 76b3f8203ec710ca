// Stand-in for Alipay's PayTask, a billing service that is not rebuilt: every order answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "未支付：这里没有支付宝");
        result.put("result", "");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
