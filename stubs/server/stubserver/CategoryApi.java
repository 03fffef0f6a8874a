// Stands in for the app's server: the /app/productcategory/ calls.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** /app/productcategory/*.jhtml */
final class CategoryApi {

	private CategoryApi() {
	}

	/**
	 * defualt_category: content.categoryList = the next four interest categories (isDefault in the
	 * seed). Each call moves on by four and wraps around, so "换一批" shows another four.
	 */
	static JSONObject defualtCategory(Req req) throws Exception {
		List<JSONObject> interest = new ArrayList<JSONObject>();
		for (JSONObject c : Store.categories) {
			if (c.optBoolean("isDefault", false)) {
				interest.add(c);
			}
		}
		JSONArray categoryList = new JSONArray();
		int n = Math.min(4, interest.size());
		for (int i = 0; i < n; i++) {
			categoryList.put(Views.defaultCategory(interest.get((Store.interestStart + i) % interest.size())));
		}
		if (!interest.isEmpty()) {
			Store.interestStart = (Store.interestStart + n) % interest.size();
		}
		return StubServer.success("categoryList", categoryList);
	}
}
