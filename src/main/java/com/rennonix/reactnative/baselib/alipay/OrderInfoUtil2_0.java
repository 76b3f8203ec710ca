/*
 * Builds and signs the request text for the Alipay app payment call alipay.trade.app.pay. The
 * caller turns the JavaScript bill into the public parameter map with buildOrderParamMap, then
 * passes that same map to buildOrderParam for the URL-encoded pairs and to getSign for the
 * signature pair. The two use different forms of the values: buildOrderParam encodes values in map
 * order, while getSign signs raw values in sorted key order.
 */
package com.rennonix.reactnative.baselib.alipay;

import android.util.Base64;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 app 支付请求参数：alipay.trade.app.pay
 */
public class OrderInfoUtil2_0 {

    /**
     * 公共参数，订单的各项放进 biz_content
     */
    public static Map<String, String> buildOrderParamMap(ReadableMap bill, String appId) throws JSONException {
        JSONObject bizContent = new JSONObject();
        ReadableMapKeySetIterator it = bill.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            // Each bill entry is read as a string and copied under its own key, raw, so "a&b=c 订单"
            // stays as it is here; encoding happens only in buildOrderParam.
            bizContent.put(key, bill.getString(key));
        }
        // A product_code sent in the bill is kept; the default goes in only when the bill has
        // none.
        if (!bizContent.has("product_code")) {
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        params.put("sign_type", "RSA");
        // The pattern has no zone, so the time is written in the device's default time zone.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        // The whole bill becomes one JSON string, so biz_content counts as a single parameter both
        // when encoding and when signing.
        params.put("biz_content", bizContent.toString());
        return params;
    }

    /**
     * key=value 用 & 连接，value 做 UTF-8 的 URL 编码
     */
    public static String buildOrderParam(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // A HashMap gives the pairs in no fixed order, which is fine here because only getSign
        // needs a sorted order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            // Only values are URL-encoded and keys are written as they are. For example, "a&b=c"
            // becomes a%26b%3Dc, so a value can't split its pair or add a new one.
            sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * 按 key 排序、原值用 & 连接后以 SHA1withRSA 签名，返回 sign=URL 编码后的 base64 签名
     *
     * @param rsaKey PKCS#8 格式、base64 编码的私钥；读不出时抛出异常
     */
    public static String getSign(Map<String, String> map, String rsaKey) throws GeneralSecurityException, UnsupportedEncodingException {
        List<String> keys = new ArrayList<>(map.keySet());
        // Sorting in natural String order gives app_id, biz_content, charset, method and so on, so
        // the signed text doesn't depend on the map's iteration order.
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            if (content.length() > 0) content.append("&");
            // Values go in raw, not URL-encoded. For {app_id=2016, method=m}, the signed text is
            // app_id=2016&method=m.
            content.append(key).append("=").append(map.get(key));
        }
        PrivateKey privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKey);
        signature.update(content.toString().getBytes("UTF-8"));
        // NO_WRAP keeps the signature on one line, so no newline gets into the encoded value.
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        // The base64 text may contain +, / and =, which URLEncoder turns into %2B, %2F and %3D, so
        // the result can be appended as one more query pair.
        return "sign=" + URLEncoder.encode(sign, "UTF-8");
    }
}
