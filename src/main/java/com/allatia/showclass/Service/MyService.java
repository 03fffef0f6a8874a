/*
 * An Android Service that signs a saved user back in when started, and that fetches and caches
 * server data when a bound client asks for it. Each start command runs tokenLogin on a new thread;
 * it turns a stored username and token into fresh member data in a per-user preferences file and
 * refreshes the stored credentials. When a client calls startDownload on the binder, the service
 * starts AbTask items for hot courses and hot search tags, plus the city list unless that list is
 * already cached. Each item's getList posts to the server, parses the JSON and stores the result
 * as a string in the "mechineToken" preferences. The update callbacks are empty, so other code
 * sees results only through those preferences and this service's flag fields.
 */
package com.allatia.showclass.Service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.allatia.showclass.Activity.LoadingActivity;
import com.allatia.showclass.Activity.LoginActivity;
import com.allatia.showclass.Enitity.City;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.Fragment.Fragment1;
import com.allatia.showclass.Util.HttpUtil;
import com.allatia.showclass.Util.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
	public static final String TAG = "MyService";
	/**
	 * The same binder instance is returned for every bind, so every bound client calls
	 * startDownload on this one service.
	 */
	private MyBinder mBinder = new MyBinder(); // 实现与活动的通信
	/**
	 * Holds the latest hot search tags, each as a map with the single key "search_name"; only
	 * getHotSeachLabel fills it.
	 */
	private List<Map<String, Object>> search_List = new ArrayList<Map<String, Object>>(); // 热门搜索标签
	/**
	 * Names the per-user preferences file that tokenLogin writes member data into; tokenLogin also
	 * copies it into "userToken" under the key cacheName.
	 */
	public static String cacheName;
	/**
	 * The keys downTask reads from areaMap, in this order. A letter that is missing from the
	 * response makes getJSONArray throw, which skips the save, so no city list is cached on that
	 * run.
	 */
	private static String[] INITIAL_LIST = new String[] { "A", "B", "C", "D",
			"E", "F", "G", "H", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "W", "X", "Y", "Z" };
	/**
	 * Filled from the "userToken" preferences by tokenLogin; the defaults are "", so these are
	 * never null after a read.
	 */
	String eUsername;
	String token;
	/**
	 * Each of these flags is set to true only after the matching list has been committed to
	 * preferences.
	 */
	Boolean isLoadHotSearch = false;
	boolean isLoadCityOk;
	boolean isLoadHotClassOk = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate() executed");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy() executed");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand() executed");
		// tokenLogin makes a blocking network call, so it gets its own thread; every start command
		// spawns another thread and another login attempt.
		new Thread(new Runnable() {

			@Override
			public void run() {
				tokenLogin();// 获得Token自动登录
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	public class MyBinder extends Binder {
		/**
		 * Starts three independent loads with no ordering between them: hot courses, hot search
		 * tags, and then initStatus on a new thread, which may start the city download.
		 */
		public void startDownload() {
			Log.d(TAG, "startDownload() executed");
			loadHotClassTask();
			getHotSeachLabel();
			// 线程异步加载城市数据
			new Thread(new Runnable() {

				@Override
				public void run() {
					initStatus();
				}
			}).start();

		}
	}

	/**
	 * Resets "isLocation" to false on every call, then downloads cities only if "isLoadCity" is
	 * not yet true. Once downTask has saved the list, later calls skip the network; clearing
	 * "isLoadCity" forces a reload.
	 */
	private void initStatus() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"mechineToken", MODE_PRIVATE); // 初始化手机token信息
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("isLocation", false);
		editor.commit();
		isLoadCityOk = mySharedPreferences.getBoolean("isLoadCity", false);
		if (!isLoadCityOk) {
			downTask();
		}
	}

	/**
	 * Posts the parameters that Util.prepareABTASKparams builds from an empty attribute list, then
	 * flattens content.areaMap into City objects grouped by initial letter.
	 */
	public void downTask() {
		AbLogUtil.prepareLog(LoadingActivity.class); // 添加本地日志
		final AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() { // 添加listener自动执行
					@Override
					public List<?> getList() {
						final String url = "https://api.lessons.example/app/area/allCities.jhtml";
						final HttpPost httpPost = new HttpPost(url);
						List<City> newList = null;
						final List<String> attributes = new ArrayList<String>();
						try {
							httpPost.setEntity(new UrlEncodedFormEntity(Util
									.prepareABTASKparams(attributes), "UTF-8"));
							// execute the HTTP quest and get the response message
							final HttpResponse httpResponse = new DefaultHttpClient()
									.execute(httpPost);
							// On any other status, newList stays null and nothing is stored, so
							// "isLoadCity" stays false and the next startDownload tries again.
							if (httpResponse.getStatusLine().getStatusCode() == 200) // request
																						// successfully
							{
								final String result = EntityUtils
										.toString(httpResponse.getEntity()); // get
																				// the
																				// response
								Log.d("MyService", result);
								JSONObject reply = new JSONObject(result);
								newList = new ArrayList<City>();
								JSONObject content = reply
										.getJSONObject("content"); // 找到content内容
																	// 下面很长一段都是在删选获得城市json指针
								JSONObject areaMap = content
										.getJSONObject("areaMap");
								// Each city's first letter comes from the key it was listed under,
								// not from its name: a city found in areaMap["B"] gets "B".
								for (String initial : INITIAL_LIST) {
									JSONArray initialJA = areaMap
											.getJSONArray(initial);
									for (int j = 0; j < initialJA.length(); j++) {
										JSONObject temp = (JSONObject) initialJA
												.get(j);
										City city = new City();
										city.setId(temp.getInt("id"));
										city.setName(temp.getString("name"));
										city.setFullName(temp
												.getString("fullName"));
										city.setCityId(temp.getLong("cityId"));
										city.setFirstLetter(initial);
										newList.add(city);
									}
								}
								// Saving happens only after every letter has been parsed. If
								// SceneList2String throws IOException, "isLoadCity" stays false
								// and the download is retried later.
								try {
									SharedPreferences mySharedPreferences = getSharedPreferences(
											"mechineToken", MODE_PRIVATE);
									SharedPreferences.Editor mEditor = mySharedPreferences
											.edit();
									String CityList_Result = Util
											.SceneList2String(newList); // 将城市列表转换成String
									mEditor.putString("CITY_LIST",
											CityList_Result); // 将String存入sharedPreferences
									mEditor.putBoolean("isLoadCity", true);
									mEditor.commit();
									isLoadCityOk = true;
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returns null when the request or parsing fails before the list is
						// created; the empty update ignores the value either way.
						return newList;
					}

					@Override
					public void update(List<?> paramList) {
					}
				});
		mAbTask.execute(item);
	}

	// 加载热门课程数据
	public void loadHotClassTask() {
		AbLogUtil.prepareLog(Fragment1.class); // 添加本地日志
		final AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() { // 添加listener自动执行
					@Override
					public List<?> getList() {
						final String url = "https://api.lessons.example/app/common/main.jhtml";
						final HttpPost httpPost = new HttpPost(url);
						final List<String> attributes = new ArrayList<String>();
						List<Product> newList = null;
						try {
							httpPost.setEntity(new UrlEncodedFormEntity(Util
									.prepareABTASKparams(attributes), "UTF-8"));
							// execute the HTTP quest and get the response message
							final HttpResponse httpResponse = new DefaultHttpClient()
									.execute(httpPost);
							if (httpResponse.getStatusLine().getStatusCode() == 200) // request
																						// successfully
							{
								final String result = EntityUtils
										.toString(httpResponse.getEntity()); // get
																				// the
																				// response
								JSONObject reply = new JSONObject(result);
								newList = new ArrayList<Product>();
								JSONObject content = reply
										.getJSONObject("content"); // 找到content内容
																	// 下面很长一段都是在删选获得课程的json指针
								JSONArray productListJA = content
										.getJSONArray("productList");
								// 将jSONArray的Java元素转化到List<Product>中
								for (int i = 0; i < productListJA.length(); i++) {
									JSONObject temp = (JSONObject) productListJA
											.get(i);
									Product product = new Product();
									product.setId(temp.getString("id"));
									product.setName(temp.getString("name"));
									product.setFullName(temp.getString("fullName"));
									// BigDecimal.valueOf uses the double's shortest decimal
									// string, so a price of 19.9 becomes 19.9 rather than the long
									// binary expansion of that double.
									product.setPrice(BigDecimal.valueOf(temp
											.getDouble("price")));
									product.setMarketPrice(BigDecimal.valueOf(temp
											.getDouble("marketPrice")));
									product.setImage(temp.getString("image"));
									// beginDate is read as milliseconds since the epoch. Any
									// missing field in any product throws JSONException, which
									// abandons the whole list and the save.
									product.setBeginDate(new Date(temp
											.getLong("beginDate")));
									product.setTime(temp.getString("time"));
									newList.add(product);
								}
								// An IOException from SceneList2String here falls to the outer
								// catch, so neither "HOT_CLASS_LIST" nor "ishotclass" is written.
								SharedPreferences mySharedPreferences = getSharedPreferences(
										"mechineToken", MyService.MODE_PRIVATE);
								SharedPreferences.Editor editor = mySharedPreferences
										.edit();
								String newList_Result = Util.SceneList2String(newList); // 将课程列表转换成String
								editor.putString("HOT_CLASS_LIST", newList_Result); // 将String存入sharedPreferences
								editor.putBoolean("ishotclass", true);
								editor.commit();
								isLoadHotClassOk = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return newList;
					}

					@Override
					public void update(List<?> paramList) {
					}
				});
		mAbTask.execute(item);
	}

	/**
	 * Requires both HTTP status 200 and a body "code" of "200". The returned list is created up
	 * front, so it is empty rather than null on failure.
	 */
	private void getHotSeachLabel() {
		AbLogUtil.prepareLog(LoadingActivity.class); // 添加本地日志
		final AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() { // 添加listener自动执行
					@Override
					public List<?> getList() {
						final List<String> attributes = new ArrayList<String>();
						final String url = "https://api.lessons.example/app/common/getHotSeachLabel.jhtml";
						final HttpPost httpPost = new HttpPost(url);
						List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>(); // 定义一个List集合承装信息
						try {
							httpPost.setEntity(new UrlEncodedFormEntity(Util
									.prepareABTASKparams(attributes), "UTF-8"));
							// execute the HTTP quest and get the response message
							final HttpResponse httpResponse = new DefaultHttpClient()
									.execute(httpPost);
							if (httpResponse.getStatusLine().getStatusCode() == 200) // request
																						// successfully
							{
								final String result = EntityUtils
										.toString(httpResponse.getEntity()); // get
																				// the
																				// response
								System.out.println("result:" + result); // 将json数据输出方便查看
								JSONObject reply = new JSONObject(result);
								String code = reply
										.getString("code"); // 获得返回的状态码
								if ("200".equals(code)) {
									JSONObject content = reply
											.getJSONObject("content"); // 找到content内容
									JSONArray hotSearch = content
											.getJSONArray("hotSearch");
									// 将jSONArray的元素转化到List<Map>中
									for (int i = 0; i < hotSearch.length(); i++) {
										Map<String, Object> maps = new HashMap<String, Object>();
										// The array element is stored as the raw JSON value,
										// without conversion to a String.
										maps.put("search_name", hotSearch.get(i));
										newList.add(maps);
									}
									// The old tags are cleared once the body reports success, even
									// if the new array is empty. An empty array leaves search_List
									// empty, and the previously stored SCENE_LIST and isLoadHotSearch
									// stay unchanged.
									search_List.clear(); // 把原来集合的数据先全部清空
									if (newList.size() != 0) {
										search_List.addAll(newList);
										try {
											SharedPreferences mySharedPreferences = getSharedPreferences(
													"mechineToken", MODE_PRIVATE);
											SharedPreferences.Editor mEditor = mySharedPreferences
													.edit();
											String search_List_Result = Util
													.SceneList2String(search_List); // 将搜索标签列表转换成String
											mEditor.putString("SCENE_LIST",
													search_List_Result); // 将String存入sharedPreferences
											mEditor.commit();
											isLoadHotSearch = true;
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return newList;
					}

					@Override
					public void update(List<?> paramList) {
					}
				});
		mAbTask.execute(item);
	}

	/**
	 * Calls HttpUtil.httppost and waits for its result string, which is why onStartCommand runs
	 * this on a separate thread.
	 */
	public void tokenLogin() {
		SharedPreferences mSharedPreferences = getSharedPreferences("userToken",
				MODE_PRIVATE);
		eUsername = mSharedPreferences.getString("eUsername", "");
		token = mSharedPreferences.getString("eToken", "");
		// With either value missing, no request is made and the stored login state is left as it
		// is.
		if (token.equals("") || eUsername.equals("")) { // 如果Token没有得到值 直接进入未登录状态
			Log.d(TAG, "no token value");
			return;
		}
		final List<String> attributes = new ArrayList<String>();
		// Parameters are passed as "key=value" strings.
		attributes.add("username=" + eUsername);
		attributes.add("token=" + token);
		String url = "https://api.lessons.example/app/member/tokenLogin.jhtml";

		try {
			String resultR = HttpUtil.httppost(attributes, url,
					Util.prepareABTASKparams(attributes));
			JSONObject result = new JSONObject(resultR);
			Log.d(TAG, "tokenLogin response received");
			String code = result.getString("code"); // 获得返回的状态码
			// Any other code leaves every stored value unchanged.
			if ("200".equals(code)) { // 如果请求成功
				JSONObject getContent = result.getJSONObject("content");
				JSONObject contentinfo = getContent.getJSONObject("member");
				String userId = contentinfo.getString("id");
				String username = contentinfo.getString("username");
				Boolean isEnabled = contentinfo.getBoolean("isEnabled");
				Boolean isLocked = contentinfo.getBoolean("isLocked");
				String name = contentinfo.getString("name");
				String gender = contentinfo.getString("gender");
				String headUrl = contentinfo.getString("headUrl");
				String phone = contentinfo.getString("phone");
				// This local token shadows the field. It is the server's token, and it replaces
				// "eToken" below, so the next start logs in with the newest token.
				String token = contentinfo.getString("token");
				String nickName = contentinfo.getString("nickName");
				String balance = contentinfo.getString("balance");
				// Unlike the other fields, couponCodeSize is read from content itself rather than
				// from member.
				String couponCodeSize = getContent.getString("couponCodeSize");

				// cacheName is static and is set only after a successful login, so it keeps its
				// previous value, or null, until then. For example, user id 42 gives
				// "showClassCache:42". The member screens read it as LoginActivity.cacheName.
				LoginActivity.cacheName = cacheName = "showClassCache:" + userId;// 全局变量赋值 让外部可以调用
				Log.i("MyService userId", userId);
				// Every field is read before any write, so a missing member field throws before
				// cacheName or any preferences change. Because the file is named per user id, each
				// user's data stays in a separate file.
				SharedPreferences mySharedPreferences = getSharedPreferences(
						cacheName, MODE_PRIVATE);
				// 实例化SharedPreferences对象（参数1：存储文件的名称，参数2：文件的打开方式，当文件不存在时，直接创建，如果存在，则直接使用）
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// 实例化SharedPreferences.Editor对象
				editor.putString("userId", userId);
				editor.putString("username", username);
				editor.putBoolean("isEnabled", isEnabled);
				editor.putBoolean("isLocked", isLocked);
				editor.putString("name", name);
				editor.putString("gender", gender);
				editor.putString("headUrl", headUrl);
				editor.putString("phone", phone);
				editor.putString("token", token);
				editor.putString("nickName", nickName);
				editor.putString("balance", balance);
				editor.putBoolean("isload", true); // 如果登录成功了 把isload变成true
				editor.putString("couponCodeSize", couponCodeSize);
				editor.commit();
				// 保存用户id和cacheName
				SharedPreferences mSharedPreferences2 = getSharedPreferences(
						"userToken", MODE_PRIVATE); // 用于存放用户账号、token和缓存文件的命名
				SharedPreferences.Editor mEditor = mSharedPreferences2.edit();
				mEditor.putString("userId", userId);
				mEditor.putString("cacheName", cacheName);
				mEditor.putString("eUsername", username);
				mEditor.putString("eToken", token);
				mEditor.putBoolean("isload", true); // 如果登录成功了 把isload变成true
				mEditor.commit();
			} else {
				Log.d(TAG, "token load faired");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
