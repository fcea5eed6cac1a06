/*
 * Passes failures on unchanged. On success it stamps the detail with the order's version, records
 * it through PayRecorder and forwards a new success result that carries the detail.
 */
package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

public final class PayDetailHandler implements Task {
	private final Task next;

	private final PayWay orderInfo;

	public PayDetailHandler(Task next, PayWay orderInfo) {
		this.next = next;
		this.orderInfo = orderInfo;
	}

	public void onResult(SdkResult result) {
		if (!result.success) {
			next.onResult(result);
			return;
		}
		PayWayDetail detail = (PayWayDetail) result.data;
		detail.version = orderInfo.version;
		PayRecorder.record(detail);
		next.onResult(SdkResult.success(detail));
	}
}
