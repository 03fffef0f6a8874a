// Stands in for the app's server: the calls of search, categories, areas (issue 5).
package stubserver;

final class SearchApi {

	private SearchApi() {
	}

	static void routes() {
	}
}
