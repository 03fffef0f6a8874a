// Stand-in for the online payment service, which can't be had here: no payment ever goes through, so every call answers unpaid.
package payment;

import android.content.Context;

public class PayService {

	/**
	 * Asks to pay amount for the order orderSn. Answers true only when the payment went through;
	 * without the real service it always answers false and marks nothing paid.
	 */
	public static boolean pay(Context context, String orderSn, double amount) {
		return false;
	}
}
