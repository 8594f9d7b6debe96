package com.nornenix.javascript;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2; resultStatus is "9000" paid, "8000" in process,
 * "4000"/"6001"/"6002" failed or cancelled.
 */
public class PayResult {
	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
