/*
 * Checks the Alipay order helper from three sides. The parameter map and its encoded form must
 * round-trip. getSign's output must verify against the raw sorted pairs with a freshly generated
 * key pair. PayUtils.alipay must reject when the key the app is configured with can't sign.
 */
package com.rennonix.reactnative.baselib.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.facebook.react.bridge.WritableNativeMap;
import com.ixdavik.contact.Harness;
import com.ixdavik.contact.Harness.Answer;
import com.rennonix.reactnative.baselib.reactnative.common.PayUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoUtil2_0Test {

    @Test
    public void alipayRejectsWhenTheShippedPlaceholderKeyCannotSign() throws Exception {
        WritableNativeMap bill = new WritableNativeMap();
        bill.putString("subject", "会员");
        bill.putString("total_amount", "0.01");
        Answer answer = new Answer();
        // Goes through the app's own PayUtils module, so the key is whatever the app is configured
        // with; the rejection code is expected as the string "-1".
        Harness.module(Harness.start(), PayUtils.class).alipay(bill, answer);
        Object[] rejected = answer.await();
        assertEquals("reject", rejected[0]);
        assertEquals("-1", rejected[1]);
    }

    @Test
    public void getSignSignsTheSortedRawPairs() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Generated on each run; the private half's getEncoded form is PKCS#8, the format getSign
        // decodes.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Map<String, String> params = new HashMap<>();
        params.put("method", "alipay.trade.app.pay");
        // The value contains a space and &, which the signed text must keep raw.
        params.put("biz_content", "{\"subject\":\"会员 & 礼物\"}");
        params.put("app_id", "2016");
        String sign = OrderInfoUtil2_0.getSign(params, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));
        assertTrue(sign.startsWith("sign="));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        // The expected signed text has keys in sorted order (app_id, biz_content, method) and
        // values unencoded.
        verifier.update("app_id=2016&biz_content={\"subject\":\"会员 & 礼物\"}&method=alipay.trade.app.pay".getBytes("UTF-8"));
        // Drops the five characters of "sign=", URL-decodes the rest, then base64-decodes it to
        // get the raw signature bytes.
        assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), Base64.DEFAULT)));
    }

    @Test
    public void theOrderCarriesTheBillInBizContentAndEncodesEachValue() throws Exception {
        WritableNativeMap bill = new WritableNativeMap();
        // The value mixes &, =, a space and non-ASCII text to show that encoding keeps each pair
        // separate.
        bill.putString("out_trade_no", "a&b=c 订单");
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(bill, "2016");
        JSONObject bizContent = new JSONObject(params.get("biz_content"));
        assertEquals("a&b=c 订单", bizContent.getString("out_trade_no"));
        // The bill has no product_code, so the default should have been filled in.
        assertEquals("QUICK_MSECURITY_PAY", bizContent.getString("product_code"));
        assertEquals("alipay.trade.app.pay", params.get("method"));

        Map<String, String> decoded = new HashMap<>();
        for (String pair : OrderInfoUtil2_0.buildOrderParam(params).split("&")) {
            // Splitting each pair on = works only because values are encoded, leaving exactly one
            // = per pair; the decoded map must then equal the original.
            String[] kv = pair.split("=");
            decoded.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals(params, decoded);
    }
}
