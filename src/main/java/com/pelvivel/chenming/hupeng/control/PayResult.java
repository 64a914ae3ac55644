package com.pelvivel.chenming.hupeng.control;

import android.text.TextUtils;

/**
 * 支付宝支付结果: parses the result text of the payment SDK,
 * "resultStatus={9000};memo={...};result={...}". "9000" means paid and "8000" that the result is
 * still being confirmed; anything else is a failure.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            }
        }
    }

    /**
     * The text between "key={" and the last "}".
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
