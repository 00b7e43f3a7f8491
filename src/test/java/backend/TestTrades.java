/*
 * Adds one trade map straight to Backend.trades while holding a lock on Backend.class, and returns
 * it. The id joins a yyyyMMddHHmmss timestamp with the list size plus one, so trades recorded in
 * the same second still differ; with two trades already stored, the new id ends in 3.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Test helper: records a trade in the backend now, with the fields a payment records, until the
 * tests can take a real payment first.
 */
public class TestTrades {

	public static Map<String, Object> record(String amount, String asn, String tradeStatus) {
		synchronized (Backend.class) {
			Date now = new Date();
			Map<String, Object> trade = Backend.obj("id",
					new SimpleDateFormat("yyyyMMddHHmmss").format(now) + (Backend.trades.size() + 1),
					"amount", amount, "asn", asn,
					"recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now),
					"tradeStatus", tradeStatus, "isResearch", "0", "csMethod", Integer.valueOf(0));
			Backend.trades.add(trade);
			return trade;
		}
	}
}
