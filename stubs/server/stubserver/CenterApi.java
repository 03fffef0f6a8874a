// Stands in for the app's server: the calls of the member centre (issue 8).
package stubserver;

final class CenterApi {

	private CenterApi() {
	}

	static void routes() {
	}
}
