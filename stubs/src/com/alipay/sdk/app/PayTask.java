// Stand-in for the Alipay SDK (not served): a billing service that can't be had; every payment answers unpaid (status 4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Always 4000 with no payment screen; Alipay's SDK answers 9000 on a successful payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付服务不可用");
        return result;
    }
}
