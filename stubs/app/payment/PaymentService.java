package payment;

/**
 * STAND-IN for the payment provider that CheckBuyActivity pays through; the real service can't be
 * had here. It takes no money and answers unpaid, unless a test's own call to setPaid made it
 * answer paid.
 */
public final class PaymentService {

	private static boolean paid = false;

	private PaymentService() {
	}

	/**
	 * For tests only.
	 */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/**
	 * Pays the sum for the quantity ordered by the buyer; true when the payment went through.
	 */
	public static boolean pay(String buyer, int quantity, double sum) {
		return paid;
	}
}
