// Stands in for the app's server: the /app/area/ calls.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** /app/area/*.jhtml */
final class AreaApi {

	private AreaApi() {
	}

	/** allCities: content.areaMap has every initial A..Z, each an array of its cities (empty when none). */
	static JSONObject allCities(Req req) throws Exception {
		JSONObject cities = Store.data.getJSONObject("cities");
		JSONObject areaMap = new JSONObject();
		for (char initial = 'A'; initial <= 'Z'; initial++) {
			String key = String.valueOf(initial);
			JSONArray list = new JSONArray();
			if (cities.has(key)) {
				for (JSONObject c : Store.objects(cities.getJSONArray(key))) {
					list.put(Views.city(c));
				}
			}
			areaMap.put(key, list);
		}
		return StubServer.success("areaMap", areaMap);
	}
}
