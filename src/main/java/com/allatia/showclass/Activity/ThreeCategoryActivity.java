/*
 * Lets the user pick a subcategory, then one of its child categories, under the category whose id
 * and name arrive in the intent. onCreate reads the extras, then findView binds the two adapters
 * to the shared lists lvCategories and gvCategories. Only after that does loadTask fetch the
 * children for the list. Its update step fills the list, selects the first entry and calls
 * loadSecongdTask, which fills the grid for that entry from a SharedPreferences cache or from the
 * same signed POST endpoint. Tapping a list row repeats the grid load for that row, and tapping a
 * grid cell opens SearchActivity.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.allatia.showclass.Adapter.ThreeCategoryGvAdapter;
import com.allatia.showclass.Adapter.ThreeCategotyLvAdapter;
import com.allatia.showclass.Enitity.ProductCategory;
import com.allatia.showclass.Fragment.Fragment1;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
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

public class ThreeCategoryActivity extends AbActivity {
	
	public static final String TAG = ThreeCategoryActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.three_category);
		// Falls back to 3 when the caller sends no categoryId, the same value the field starts
		// with.
		categoryId = getIntent().getIntExtra("categoryId", 3);
		categoryName = getIntent().getStringExtra("categoryName");
		// findView has to run before loadTask, because the update callbacks use the adapters and
		// the progress bar that findView creates.
		findView();
		loadTask();
	}

	private void findView() {
		actionbar_name_textview = (TextView)findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText(categoryName);
		backImageView = (ImageView)findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		actionbar_progress = (ProgressBar)findViewById(R.id.actionbar_progress);
		
		three_category_lv = (ListView) findViewById(R.id.three_category_lv);
		// The adapter is handed the same lvCategories instance, so clear and addAll in loadTask's
		// update change what it shows. seletedName is still "" at this point.
		mThreeCategotyLvAdapter = new ThreeCategotyLvAdapter(getApplicationContext(), lvCategories, seletedName);
		three_category_lv.setAdapter(mThreeCategotyLvAdapter);
		three_category_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("lv position:"+position);
				
				// The tapped row's name is stored and passed to the adapter for its selection
				// state. The grid is then reloaded for that row's id, so tapping the same row
				// again reloads the grid, usually from the cache.
				seletedName = lvCategories.get(position).getName();
				mThreeCategotyLvAdapter.onChanged(seletedName);
				loadSecongdTask(lvCategories.get(position).getId());
			}
		});
		three_category_gv = (GridView) findViewById(R.id.three_category_gv);
		mThreeCategoryGvAdapter = new ThreeCategoryGvAdapter(getApplicationContext(), gvCategories);
		three_category_gv.setAdapter(mThreeCategoryGvAdapter);
		three_category_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
                Intent mIntent = new Intent();  
                mIntent.setClass(getApplicationContext(), SearchActivity.class);  
                // SearchActivity receives the grid item's name under "threeKey" and its long id
                // under "categoryId".
                mIntent.putExtra("threeKey", gvCategories.get(position).getName());  
                mIntent.putExtra("categoryId", gvCategories.get(position).getId()); 
                startActivity(mIntent);
			}
		});
	}
	
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	private ListView three_category_lv;
	private GridView three_category_gv;
	private ThreeCategotyLvAdapter mThreeCategotyLvAdapter;
	private ThreeCategoryGvAdapter mThreeCategoryGvAdapter;
	private int categoryId = 3;
	private String categoryName = "";
	private List<ProductCategory> lvCategories = new ArrayList<ProductCategory>();
	private List<ProductCategory> gvCategories = new ArrayList<ProductCategory>();
	private String seletedName = "";//当前选择的三级分类
	private ProgressBar actionbar_progress;
	
    /**
     * Fetches the direct children of categoryId for the list. getList builds and returns the list,
     * and AbTask hands that return value to update.
     */
    private void loadTask() {
        AbLogUtil.prepareLog(Fragment1.class);

        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListListener(){

			@Override
			public List<?> getList() {
				
				List<ProductCategory> newList = new ArrayList<ProductCategory>();
				List<String> attributes = new ArrayList<String>(); 
				// The sign is computed over "categoryId=<id>" (for example "categoryId=3"), the
				// same value posted as the categoryId parameter, so the two must stay in step.
				attributes.add("categoryId="+categoryId);
				String url = "http://www.courses.example/app/productcategory/children.jhtml";
				String sign = null;
				Util mUtil = new Util();
				try {
					// If signing throws, sign stays null and the request is still sent with it.
					sign = mUtil.sign(attributes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				HttpPost httpPost = new HttpPost(url);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("categoryId", String.valueOf(categoryId)));
				params.add(new BasicNameValuePair("sign", sign));
				
				HttpResponse httpResponse;
				String result = "";
				
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					httpResponse = new DefaultHttpClient().execute(httpPost);
					// Only an HTTP 200 reply is parsed. Any other status returns the empty
					// newList.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("result:"+result);
						JSONObject reply = new JSONObject(result);
						String code = reply.getString("code");
						// The reply's "code" field is compared as the string "200". Any other code
						// also yields an empty list.
						if ("200".equals(code)) {
							JSONObject content = reply.getJSONObject("content");
							JSONArray productCategory1R = content.getJSONArray("children");
							// Each child contributes id, name and modifyDate, read as epoch
							// milliseconds. A missing key throws JSONException and ends the loop,
							// and the entries added before it are still returned.
							for (int i = 0; i < productCategory1R.length(); i++) {
								JSONObject productCategory1RJO = productCategory1R.getJSONObject(i);
								ProductCategory productCategory1 = new ProductCategory();
								productCategory1.setId(productCategory1RJO.getLong("id"));
								productCategory1.setModifyDate(new Date(productCategory1RJO.getLong("modifyDate")));
								productCategory1.setName(productCategory1RJO.getString("name"));
								newList.add(productCategory1);
							}							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Every failure path ends here with a non-null list, possibly empty.
				return newList;
			}

			@Override
			public void update(List<?> paramList) {
				List<ProductCategory> newList = (List<ProductCategory>) paramList;
				lvCategories.clear();
				// With an empty result the list data is cleared, no entry is selected and no grid
				// load starts.
				if (newList.size() != 0) {
					lvCategories.addAll(newList);
					// The first entry is selected automatically, so the grid shows its children
					// without a tap.
					seletedName = lvCategories.get(0).getName();
					mThreeCategotyLvAdapter.onChanged(seletedName);
					loadSecongdTask(lvCategories.get(0).getId());
				}
			}});
        
        mAbTask.execute(item);
    }
    
    /**
     * The parameter categoryId shadows the field, so the request and the cache key use the
     * selected list entry's Long id, not the activity's id. The progress bar stays visible until
     * update hides it.
     */
    private void loadSecongdTask(final Long categoryId) {
    	actionbar_progress.setVisibility(View.VISIBLE);
        AbLogUtil.prepareLog(Fragment1.class);

        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListListener(){

			@Override
			public List<?> getList() {

				List<ProductCategory> newList = new ArrayList<ProductCategory>();
				// Cache entries live in "CATEGORY_LIST_ACHE" under "category"+id, for example id
				// 12 gives "category12". The literal string "null" is the default that marks a
				// missing entry.
				SharedPreferences mySharedPreferences = getSharedPreferences("CATEGORY_LIST_ACHE", MODE_PRIVATE);
				String resultSP = mySharedPreferences.getString("category"+String.valueOf(categoryId), "null");
				if (!"null".equals(resultSP)) {
					try {
						// If deserializing throws, newList stays the empty list and no network
						// fallback is tried.
						newList = Util.String2SceneList(resultSP);
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					List<String> attributes = new ArrayList<String>(); 
					attributes.add("categoryId="+String.valueOf(categoryId));
					String url = "http://www.courses.example/app/productcategory/children.jhtml";
					String sign = null;
					Util mUtil = new Util();
					try {
						sign = mUtil.sign(attributes);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					HttpPost httpPost = new HttpPost(url);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("categoryId", String.valueOf(categoryId)));
					params.add(new BasicNameValuePair("sign", sign));
					
					HttpResponse httpResponse;
					String result = "";
					
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						httpResponse = new DefaultHttpClient().execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(httpResponse.getEntity());
							System.out.println("result:"+result);
							JSONObject reply = new JSONObject(result);
							String code = reply.getString("code");
							if ("200".equals(code)) {
								JSONObject content = reply.getJSONObject("content");
								JSONArray productCategory1R = content.getJSONArray("children");
								for (int i = 0; i < productCategory1R.length(); i++) {
									JSONObject productCategory1RJO = productCategory1R.getJSONObject(i);
									ProductCategory productCategory1 = new ProductCategory();
									productCategory1.setId(productCategory1RJO.getLong("id"));
									productCategory1.setModifyDate(new Date(productCategory1RJO.getLong("modifyDate")));
									productCategory1.setName(productCategory1RJO.getString("name"));
									// Grid entries also carry grade and image, which the list
									// entries from loadTask do not.
									productCategory1.setGrade(productCategory1RJO.getInt("grade"));
									productCategory1.setImage(productCategory1RJO.getString("image"));
									newList.add(productCategory1);
									
									// cache the list under this category id once it is whole
									if (i == productCategory1R.length() - 1) {
										// This runs only at the last index, so an empty children
										// array writes no cache entry and the next call goes to
										// the network again. A JSONException partway through also
										// leaves nothing cached.
										SharedPreferences.Editor editor1 = getSharedPreferences("CATEGORY_LIST_ACHE",
												MODE_PRIVATE).edit();
										String newList_Result = Util.SceneList2String(newList);
										editor1.putString("category"+String.valueOf(categoryId), newList_Result);
										// commit writes synchronously, before getList returns.
										editor1.commit();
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
					}
				}
				return newList;
			}

			@Override
			public void update(List<?> paramList) {
				List<ProductCategory> newList = (List<ProductCategory>) paramList;
				// The grid data is cleared on every result, so an empty or failed load empties the
				// grid.
				gvCategories.clear();
				if (newList.size() != 0) {
					gvCategories.clear();
					gvCategories.addAll(newList);
				}
				// The adapter is refreshed and the progress bar hidden on every path, including
				// empty results.
				mThreeCategoryGvAdapter.refresh(gvCategories);
				actionbar_progress.setVisibility(View.GONE);
			}});
        
        mAbTask.execute(item);
    }
    
}
