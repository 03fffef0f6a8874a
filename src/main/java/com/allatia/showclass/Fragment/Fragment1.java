/*
 * Builds the home screen: it binds its views, shows up to six hot lessons from a serialized list
 * kept in the "mechineToken" preferences, and fetches four featured categories from the server
 * with a signed POST. onViewCreated attaches a Click listener to the tappable views and starts
 * both loads. In each load, getList builds a list, and its update copies that list into the shared
 * products or categoryLists field and then draws it into the image and text slots. Click reads
 * those same two lists by position at the moment of the tap. onResume refreshes the city label
 * from preferences.
 */
package com.allatia.showclass.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.allatia.showclass.Activity.CityListActivity;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Activity.SearchActivity;
import com.allatia.showclass.Activity.ThreeCategoryActivity;
import com.allatia.showclass.Enitity.CategoryList;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.DateTimeUtil;
import com.allatia.showclass.Util.Util;
import com.zbar.lib.CaptureActivity;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

/**
 * 第一页所用的 节码 界面 
 * **/
public class Fragment1 extends Fragment {

	public static final String TAG = Fragment1.class.getSimpleName();

	private ImageView imageButton2, search_ima;

	private TextView cityTextView;

	private TextView home_foreign_language_textView;
	private TextView home_university_textView;
	private ImageView HotLesson_iamgeView1;
	private ImageView HotLesson_iamgeView2;
	private ImageView HotLesson_iamgeView3;
	private ImageView HotLesson_iamgeView4;
	private ImageView HotLesson_iamgeView5;
	private ImageView HotLesson_iamgeView6;
	private TextView goaborld_textView, more_lesson_textView, home_junior_high_textView, home_preschool_primary_textView,
			home_art_sports_textView, home_skill_interest_textView, home_more_categaore_textView;

	/**
	 * Hot lessons in display order: element i belongs to slot i+1. Only refreshTask's update
	 * writes it; showHotLessonInfo and the HotLesson click cases read it by index.
	 */
	private List<Product> products;

	private ImageView intest_ImageView1, intest_ImageView2, intest_ImageView3, intest_ImageView4;

	private TextView intest_TextView1, intest_TextView2, intest_TextView3, intest_TextView4, get_another_intest_textView;

	/**
	 * The featured categories behind the four intest slots. Only loadIntestTask's update replaces
	 * them; showIntestInfo and the intest click cases read them by index.
	 */
	private List<CategoryList> categoryLists;

	/**
	 * Set by initCityStatus from preferences, falling back to 杭州市 when nothing has been saved
	 * under localCity.
	 */
	private String localCity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; all view binding happens in onViewCreated once this view
		// exists.
		View layoutView = inflater.inflate(R.layout.fragment1, null);

		return layoutView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		imageButton2 = (ImageView) view.findViewById(R.id.imageButton2);
		// Each view gets its own Click instance; Click dispatches on view id, so which instance
		// handles a tap does not matter.
		imageButton2.setOnClickListener(new Click());

		HotLesson_iamgeView1 = (ImageView) view.findViewById(R.id.HotLesson_iamgeView1);
		HotLesson_textview1 = (TextView) view.findViewById(R.id.HotLesson_textview1);

		HotLesson_iamgeView2 = (ImageView) view.findViewById(R.id.HotLesson_iamgeView2);
		HotLesson_textview2 = (TextView) view.findViewById(R.id.HotLesson_textview2);

		HotLesson_iamgeView3 = (ImageView) view.findViewById(R.id.HotLesson_iamgeView3);
		HotLesson_textview3 = (TextView) view.findViewById(R.id.HotLesson_textview3);

		HotLesson_iamgeView4 = (ImageView) view.findViewById(R.id.HotLesson_iamgeView4);
		HotLesson_textview4 = (TextView) view.findViewById(R.id.HotLesson_textview4);

		HotLesson_iamgeView5 = (ImageView) view.findViewById(R.id.HotLesson_iamgeView5);
		HotLesson_textview5 = (TextView) view.findViewById(R.id.HotLesson_textview5);

		HotLesson_iamgeView6 = (ImageView) view.findViewById(R.id.HotLesson_iamgeView6);
		HotLesson_textview6 = (TextView) view.findViewById(R.id.HotLesson_textview6);

		intest_ImageView1 = (ImageView) view.findViewById(R.id.intest_ImageView1);
		intest_ImageView2 = (ImageView) view.findViewById(R.id.intest_ImageView2);
		intest_ImageView3 = (ImageView) view.findViewById(R.id.intest_ImageView3);
		intest_ImageView4 = (ImageView) view.findViewById(R.id.intest_ImageView4);

		intest_TextView1 = (TextView) view.findViewById(R.id.intest_TextView1);
		intest_TextView2 = (TextView) view.findViewById(R.id.intest_TextView2);
		intest_TextView3 = (TextView) view.findViewById(R.id.intest_TextView3);
		intest_TextView4 = (TextView) view.findViewById(R.id.intest_TextView4);

		goaborld_textView = (TextView) view.findViewById(R.id.goaborld_textView);
		goaborld_textView.setOnClickListener(new Click());

		home_university_textView = (TextView) view.findViewById(R.id.home_university_textView);
		home_university_textView.setOnClickListener(new Click());

		home_foreign_language_textView = (TextView) view.findViewById(R.id.home_foreign_language_textView);
		home_foreign_language_textView.setOnClickListener(new Click());

		home_preschool_primary_textView = (TextView) view.findViewById(R.id.home_preschool_primary_textView);
		home_preschool_primary_textView.setOnClickListener(new Click());

		home_junior_high_textView = (TextView) view.findViewById(R.id.home_junior_high_textView);
		home_junior_high_textView.setOnClickListener(new Click());

		home_art_sports_textView = (TextView) view.findViewById(R.id.home_art_sports_textView);
		home_art_sports_textView.setOnClickListener(new Click());

		home_skill_interest_textView = (TextView) view.findViewById(R.id.home_skill_interest_textView);
		home_skill_interest_textView.setOnClickListener(new Click());

		home_more_categaore_textView = (TextView) view.findViewById(R.id.home_more_categaore_textView);
		home_more_categaore_textView.setOnClickListener(new Click());
		
		more_lesson_textView=(TextView) view.findViewById(R.id.more_lesson_textView);
		more_lesson_textView.setOnClickListener(new Click());

		cityTextView = (TextView) view.findViewById(R.id.cityTextView);
		cityTextView.setOnClickListener(new Click());

		search_ima = (ImageView) view.findViewById(R.id.search_ima);
		search_ima.setOnClickListener(new Click());

		get_another_intest_textView = (TextView) view.findViewById(R.id.get_another_intest_textView);
		get_another_intest_textView.setOnClickListener(new Click());

		// Both lists must exist before the loads start, because each update clears and refills
		// these objects rather than replacing them.
		products = new ArrayList<>();
		categoryLists = new ArrayList<>();

		// The hot-lesson load reads only local preferences, while loadIntestTask goes to the
		// network. Their updates touch separate lists and slots, so the order in which they finish
		// does not matter.
		refreshTask();

		loadIntestTask();
	}

	@Override
	public void onResume() {
		// Runs on every resume, not only the first, so a localCity value saved while another
		// screen was in front shows on return. cityTextView is already bound because onViewCreated
		// runs before onResume.
		initCityStatus();
		super.onResume();
	}

	private void initCityStatus() {
		// The same preferences file that get_hot_class_List reads the hot-lesson list from.
		SharedPreferences preferences = getActivity().getSharedPreferences("mechineToken",
				Context.MODE_PRIVATE);
		localCity = preferences.getString("localCity", "杭州市");
		cityTextView.setText(localCity);
	}

	public void loadIntestTask() {

		AbLogUtil.prepareLog(Fragment1.class);
		AbTask mAbTask = new AbTask();

		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {

			@Override
			public List<?> getList() {
				// Stays null on a non-200 reply and on each caught failure, so update receives
				// null and keeps the current categories.
				List<CategoryList> newList = null;
				// The attribute list is empty, so the signature covers no request fields, and sign
				// is the only field the request sends.
				List<String> attributes = new ArrayList<String>();

				String url = "http://api.lessons.example/app/productcategory/defualt_category.jhtml";
				String sign = null;

				/*
				 * 利用工具生成 加密字符串
				 */
				Util util = new Util();
				try {
					// If encoding fails, sign stays null and is still added as the sign field
					// below.
					sign = util.sign(attributes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				/*
				 * 向服务器提交post请求,请求默认分类列表
				 */

				HttpPost httpPost = new HttpPost(url);
				// The form body is just the sign pair, encoded as UTF-8.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sign", sign));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// A new client per call. execute blocks until the reply arrives or throws; an
					// IOException here is caught below and the method returns null.
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						/*
						 * 解析 分类列表,给出页面 展示层面
						 */
						String result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("result:" + result);

						JSONObject reply = new JSONObject(result);
						/*
						 * 解析原始数据
						 */
						newList = new ArrayList<CategoryList>();
						// Expects the reply shaped as content.categoryList, an array of objects;
						// getJSONObject and getJSONArray throw JSONException when either key is
						// absent.
						JSONObject content = reply.getJSONObject("content");
						JSONArray categoryListJA = content.getJSONArray("categoryList");

						for (int i = 0; i < categoryListJA.length(); i++) {
							/*
							 * 产生 展示小项
							 */
							JSONObject temp = (JSONObject) categoryListJA.get(i);
							CategoryList categoryList = new CategoryList();
							categoryList.setId(temp.getString("id"));
							categoryList.setName(temp.getString("name"));
							// getBoolean also accepts the strings true and false; any other value
							// throws JSONException.
							categoryList.setIsDefault(temp.getBoolean("isDefault"));
							categoryList.setCreateDate(temp.getString("createDate"));
							categoryList.setImage(temp.getString("image"));
							categoryList.setIndexImage(temp.getString("indexImage"));
							categoryList.setPath(temp.getString("path"));

							newList.add(categoryList);

						}
						return newList;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// a list cut short by a missing field is not shown
					newList = null;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return newList;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void update(List<?> paramList) {
				List<CategoryList> newList = (List<CategoryList>) paramList;

				// A null or empty result keeps the list, so the four slots and their clicks keep
				// showing the previous categories.
				if (newList != null && newList.size() > 0) {

					// Clearing and refilling keeps the same list object that Click reads, so the
					// listeners need no rebinding.
					categoryLists.clear();
					categoryLists.addAll(newList);
					showIntestInfo();

				}
			}

		});

		mAbTask.execute(item);

	}

	private void showIntestInfo() {

		// Draws only when exactly four categories came back, one per slot. For any other count
		// nothing is redrawn, although categoryLists already holds the new list that the slot
		// clicks read by index.
		if (categoryLists.size() == 4) {

			try {
				// Each image is a quarter of the screen width tall; for example, a 1080 px wide
				// screen gives W / 4 = 270 px. One params object is shared by all four images. Any
				// exception, such as getActivity() returning null after the fragment is detached,
				// is swallowed by the empty catch.
				int W = getActivity().getWindowManager().getDefaultDisplay().getWidth();

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						W / 4);

				intest_ImageView1.setLayoutParams(params);
				display1(intest_ImageView1, categoryLists.get(0).getIndexImage());
				intest_TextView1.setText(categoryLists.get(0).getName());
				intest_ImageView1.setOnClickListener(new Click());

				intest_ImageView2.setLayoutParams(params);
				display1(intest_ImageView2, categoryLists.get(1).getIndexImage());
				intest_TextView2.setText(categoryLists.get(1).getName());
				intest_ImageView2.setOnClickListener(new Click());

				intest_ImageView3.setLayoutParams(params);
				display1(intest_ImageView3, categoryLists.get(2).getIndexImage());
				intest_TextView3.setText(categoryLists.get(2).getName());
				intest_ImageView3.setOnClickListener(new Click());

				intest_ImageView4.setLayoutParams(params);
				display1(intest_ImageView4, categoryLists.get(3).getIndexImage());
				intest_TextView4.setText(categoryLists.get(3).getName());
				intest_ImageView4.setOnClickListener(new Click());
			} catch (Exception e) {

			}

		}

	}

	private TextView HotLesson_textview1;
	private TextView HotLesson_textview2;
	private TextView HotLesson_textview3;
	private TextView HotLesson_textview4;
	private TextView HotLesson_textview5;
	private TextView HotLesson_textview6;

	/**
	 * One listener class serves all tappable views, choosing the action by view id. The
	 * position-based cases read products and categoryLists live, so they use whatever those lists
	 * hold when tapped.
	 */
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Only the HotLesson cases use this intent; the other cases start their own.
			Intent mIntent = new Intent();
			switch (v.getId()) {
			case R.id.cityTextView:
				startActivity(new Intent(getActivity(), CityListActivity.class));
				break;

			case R.id.search_ima:
				startActivity(new Intent(getActivity(), SearchActivity.class));
				break;

			case R.id.imageButton2:
				startActivity(new Intent(getActivity(), CaptureActivity.class));
				break;

			// The fixed home categories pass hard-coded ids 1 to 8, with their display names, to
			// ThreeCategoryActivity through toActivity.
			case R.id.goaborld_textView:
				toActivity(3, "出国留学");
				break;
			case R.id.home_university_textView:
				toActivity(6, "大学考试");
				break;
			case R.id.home_foreign_language_textView:
				toActivity(7, "外语培训");
				break;

			case R.id.home_preschool_primary_textView:
				toActivity(4, "学前教育");
				break;
			case R.id.home_junior_high_textView:
				toActivity(5, "初中高中");
				break;

			case R.id.home_art_sports_textView:
				toActivity(1, "艺术体育");
				break;
			case R.id.home_skill_interest_textView:
				toActivity(2, "技能兴趣");

				break;
			case R.id.home_more_categaore_textView:
				toActivity(8, "更多科目");
				break;
				
			case R.id.more_lesson_textView:
				startActivity(new Intent(getActivity(), SearchActivity.class));
				break;

			// 课程 点击 项目
			case R.id.HotLesson_iamgeView1:
				// A HotLesson image gets this listener only in showHotLessonInfo, after products
				// has an element at that index. Index 0 here matches slot 1, and the same pattern
				// holds through index 5 for slot 6.
				mIntent.setClass(getActivity(), LessonInfoActivity.class);
				mIntent.putExtra("productId", products.get(0).getId());
				startActivity(mIntent);
				break;

			case R.id.HotLesson_iamgeView2:
				mIntent.setClass(getActivity(), LessonInfoActivity.class);
				mIntent.putExtra("productId", products.get(1).getId());
				startActivity(mIntent);
				break;

			case R.id.HotLesson_iamgeView3:
				mIntent.setClass(getActivity(), LessonInfoActivity.class);
				mIntent.putExtra("productId", products.get(2).getId());
				startActivity(mIntent);
				break;

			case R.id.HotLesson_iamgeView4:
				mIntent.setClass(getActivity(), LessonInfoActivity.class);
				mIntent.putExtra("productId", products.get(3).getId());
				startActivity(mIntent);
				break;

			case R.id.HotLesson_iamgeView5:
				mIntent.setClass(getActivity(), LessonInfoActivity.class);
				mIntent.putExtra("productId", products.get(4).getId());
				startActivity(mIntent);
				break;

			case R.id.HotLesson_iamgeView6:
				mIntent.setClass(getActivity(), LessonInfoActivity.class);
				mIntent.putExtra("productId", products.get(5).getId());
				startActivity(mIntent);
				break;

			// Sends the same request again; update swaps in the reply only when it is non-empty.
			case R.id.get_another_intest_textView:
				loadIntestTask();
				break;

			case R.id.intest_ImageView1:
				// The category id arrives as a string and is parsed here; Integer.valueOf throws
				// NumberFormatException if it is not numeric. These listeners are set only in
				// showIntestInfo, after four categories were stored.
				toActivity(Integer.valueOf(categoryLists.get(0).getId()), categoryLists.get(0).getName());

				break;

			case R.id.intest_ImageView2:
				toActivity(Integer.valueOf(categoryLists.get(1).getId()), categoryLists.get(1).getName());

				break;

			case R.id.intest_ImageView3:
				toActivity(Integer.valueOf(categoryLists.get(2).getId()), categoryLists.get(2).getName());
				break;

			case R.id.intest_ImageView4:
				toActivity(Integer.valueOf(categoryLists.get(3).getId()), categoryLists.get(3).getName());

				break;
			}
		}

	}

	/**
	 * Starts ThreeCategoryActivity with the extras categoryId (an int) and categoryName. Both the
	 * fixed home categories and the server-sent featured ones use it.
	 */
	private void toActivity(int id, String name) {
		Intent mIntent = new Intent();
		mIntent.setClass(getActivity(), ThreeCategoryActivity.class);
		mIntent.putExtra("categoryId", id);
		mIntent.putExtra("categoryName", name);
		startActivity(mIntent);

	}

	/**
	 * Shows the hot-lesson list stored in preferences, without touching the network. update runs
	 * with whatever get_hot_class_List returned, including null.
	 */
	public void refreshTask() {
		AbLogUtil.prepareLog(Fragment1.class);
		AbTask mAbTask = new AbTask();

		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {

			@Override
			public List<?> getList() {
				return get_hot_class_List();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void update(List<?> paramList) {
				List<Product> newList = (List<Product>) paramList;

				// products is emptied before the null check. A null or empty result therefore
				// leaves it empty, while the six slots keep whatever they last showed, since
				// showHotLessonInfo is not called.
				products.clear();
				if (newList != null && newList.size() > 0) {

					products.addAll(newList);
					showHotLessonInfo();
					// Clears the list returned by the loader after its items were copied; products
					// holds its own references to them.
					newList.clear();
				}
			}

		});

		mAbTask.execute(item);
	}

	@SuppressWarnings("unchecked")
	private List<Product> get_hot_class_List() {
		SharedPreferences preferences = getActivity().getSharedPreferences("mechineToken",
				Context.MODE_PRIVATE);
		String liststr = preferences.getString("HOT_CLASS_LIST", "");
		try {
			return (List<Product>) Util.String2SceneList(liststr);

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Fills slot i+1 for each index i below both six and products.size() whose element is
	 * non-null. For example, three products fill slots 1 to 3 and leave slots 4 to 6 as they were,
	 * without hiding them.
	 */
	private void showHotLessonInfo() {
		if (products.size() == 0) {
			return;
		}

		int W = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		// The same quarter-width height as the featured slots, shared by all six images.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, W / 4);

		// Index 0 exists here because of the size check above; the later slots check the size
		// themselves.
		if (products.get(0) != null) {

			HotLesson_iamgeView1.setLayoutParams(params);
			display1(HotLesson_iamgeView1, products.get(0).getImage());
			// The caption is the formatted begin date, then 开课，共, the lesson count, then 课时.
			String title = DateTimeUtil.getFormatDate2(products.get(0).getBeginDate()) + "开课，共"
					+ products.get(0).getTime() + "课时";
			HotLesson_textview1.setText(title);
			HotLesson_iamgeView1.setOnClickListener(new Click());
			// Slots become visible here; nothing in this class hides them again.
			HotLesson_iamgeView1.setVisibility(View.VISIBLE);
			HotLesson_textview1.setVisibility(View.VISIBLE);
		}
		if (products.size() > 1 && products.get(1) != null) {
			HotLesson_iamgeView2.setLayoutParams(params);
			display1(HotLesson_iamgeView2, products.get(1).getImage());
			String title = DateTimeUtil.getFormatDate2(products.get(1).getBeginDate()) + "开课，共"
					+ products.get(1).getTime() + "课时";
			HotLesson_textview2.setText(title);
			HotLesson_iamgeView2.setOnClickListener(new Click());
			HotLesson_iamgeView2.setVisibility(View.VISIBLE);
			HotLesson_textview2.setVisibility(View.VISIBLE);
		}
		if (products.size() > 2 && products.get(2) != null) {
			HotLesson_iamgeView3.setLayoutParams(params);
			display1(HotLesson_iamgeView3, products.get(2).getImage());

			String title = DateTimeUtil.getFormatDate2(products.get(2).getBeginDate()) + "开课，共"
					+ products.get(2).getTime() + "课时";
			HotLesson_textview3.setText(title);

			HotLesson_iamgeView3.setOnClickListener(new Click());
			HotLesson_iamgeView3.setVisibility(View.VISIBLE);
			HotLesson_textview3.setVisibility(View.VISIBLE);

		}
		if (products.size() > 3 && products.get(3) != null) {
			HotLesson_iamgeView4.setLayoutParams(params);
			display1(HotLesson_iamgeView4, products.get(3).getImage());
			String title = DateTimeUtil.getFormatDate2(products.get(3).getBeginDate()) + "开课，共"
					+ products.get(3).getTime() + "课时";
			HotLesson_textview4.setText(title);
			HotLesson_iamgeView4.setOnClickListener(new Click());
			HotLesson_textview4.setVisibility(View.VISIBLE);
			HotLesson_iamgeView4.setVisibility(View.VISIBLE);

		}

		if (products.size() > 4 && products.get(4) != null) {
			HotLesson_iamgeView5.setLayoutParams(params);
			display1(HotLesson_iamgeView5, products.get(4).getImage());
			String title = DateTimeUtil.getFormatDate2(products.get(4).getBeginDate()) + "开课，共"
					+ products.get(4).getTime() + "课时";
			HotLesson_textview5.setText(title);

			HotLesson_iamgeView5.setOnClickListener(new Click());
			HotLesson_textview5.setVisibility(View.VISIBLE);
			HotLesson_iamgeView5.setVisibility(View.VISIBLE);

		}

		if (products.size() > 5 && products.get(5) != null) {
			HotLesson_iamgeView6.setLayoutParams(params);
			display1(HotLesson_iamgeView6, products.get(5).getImage());
			String title = DateTimeUtil.getFormatDate2(products.get(5).getBeginDate()) + "开课，共"
					+ products.get(5).getTime() + "课时";
			HotLesson_textview6.setText(title);

			HotLesson_iamgeView6.setOnClickListener(new Click());
			HotLesson_textview6.setVisibility(View.VISIBLE);
			HotLesson_iamgeView6.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Creates a new KJBitmap on each call, which loads the image at Url into mImg1.
	 */
	private void display1(ImageView mImg1, String Url) {
		KJBitmap kjb = new KJBitmap();
		kjb.display(mImg1, Url);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
