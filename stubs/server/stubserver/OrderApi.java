// Stands in for the app's server: the calls of order confirmation, students, coupons, orders (issue 7).
package stubserver;

final class OrderApi {

	private OrderApi() {
	}

	static void routes() {
	}
}
