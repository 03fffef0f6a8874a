// Stands in for the app's server: the calls of the institution and lesson pages, coupon claims (issue 6).
package stubserver;

final class BrandApi {

	private BrandApi() {
	}

	static void routes() {
	}
}
