/*
 * Splits a payment result string into key={value} parts and keeps only resultStatus and result.
 * Other keys are skipped, and a key that never appears leaves its field as "".
 */
package cn.obrinex.kznk.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result text the Alipay payment hands back, as "resultStatus={9000};result={...};memo={...}":
 * resultStatus 9000 paid, 8000 being processed, anything else not paid.
 */
public class PayResult {

    /**
     * A value ends at the first "}" that is followed by ";key={" or the end of the text, so braces
     * inside a value survive: "resultStatus={9000};result={a}}" gives 9000 and "a}". DOTALL lets
     * values span lines.
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        // A null input is matched as empty text, so both getters then return "".
        Matcher m = PART.matcher(rawResult == null ? "" : rawResult);
        while (m.find()) {
            if (m.group(1).equals("resultStatus")) {
                resultStatus = m.group(2);
            } else if (m.group(1).equals("result")) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
