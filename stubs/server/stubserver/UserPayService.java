// Stand-in for EDHTTPInterface2.0/UserPayService (top-ups), one case per request type.
package stubserver;

import java.util.HashMap;
import java.util.Map;

public class UserPayService {
	/** Orders handed out (type 3): userName by trade number. */
	static final Map<String, String> orders = new HashMap<>();
	/** Recorded payments (type 1): yuan by trade number. */
	static final Map<String, Integer> payments = new HashMap<>();
	private static int lastOrder;

	static void reset() {
		orders.clear();
		payments.clear();
		lastOrder = 0;
	}

	static synchronized String handle(StubServer.Req r) throws Exception {
		String user = r.p("userName");
		switch (r.type()) {
		case "3": { // a new order: 1 with its trade number, -1 unknown user
			if (!State.users.containsKey(user)) {
				return LoginService.result(-1, "用户不存在");
			}
			String tradeNo = String.format("P%08d", ++lastOrder);
			orders.put(tradeNo, user);
			return LoginService.result(1, tradeNo);
		}
		case "1": { // record the payment of the user's own, unpaid order: 1, else -1
			String tradeNo = r.p("paycode");
			int money = r.i("money", 0);
			if (user == null || !user.equals(orders.get(tradeNo)) || payments.containsKey(tradeNo) || money <= 0) {
				return LoginService.result(-1, "支付确认失败");
			}
			payments.put(tradeNo, money);
			System.out.println("PAYMENT " + tradeNo + " " + user + " " + money + " yuan");
			return LoginService.result(1, "");
		}
		case "2": { // balance: 1 with the sum of the user's recorded payments, -1 unknown user
			if (!State.users.containsKey(user)) {
				return LoginService.result(-1, "用户不存在");
			}
			int sum = 0;
			for (Map.Entry<String, Integer> p : payments.entrySet()) {
				sum += user.equals(orders.get(p.getKey())) ? p.getValue() : 0;
			}
			return LoginService.result(1, String.valueOf(sum));
		}
		default:
			return null;
		}
	}
}
