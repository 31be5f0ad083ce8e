package com.alipay.sdk.pay.demo;

import android.text.TextUtils;

/**
 * Stand-in for the Alipay SDK demo's PayResult (com.alipay.sdk.pay.demo.PayResult; Alipay's SDK
 * and demo are served by no registry). Splits an Alipay result string
 * "resultStatus={9000};memo={…};result={…}" into its three parts.
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] parts = rawResult.split(";");
		for (String part : parts) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			}
		}
	}

	/** The part between "key={" and the last "}". */
	private static String valueOf(String part, String key) {
		String prefix = key + "={";
		if (!part.startsWith(prefix)) {
			return "";
		}
		int end = part.lastIndexOf("}");
		return end >= prefix.length() ? part.substring(prefix.length(), end) : "";
	}

	/** "9000" paid, "8000" being confirmed, "6001" cancelled, others failed. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
