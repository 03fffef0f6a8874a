/*
 * Lets the user pick a city and saves the choice to the "mechineToken" shared preferences before
 * closing the screen. onCreate builds a header row with the located city and three fixed hot-city
 * buttons, then sets up the city list. It then starts the location lookup, a hot-city fetch and a
 * city-list load; the two loads run as background tasks whose update callbacks refill the lists.
 * list holds the full city list and listB holds the rows currently offered for clicks; the search
 * box rebuilds listB by filtering or by reloading. The location client is created only when no
 * location is stored yet, and the lifecycle methods start and stop it.
 */
package com.allatia.showclass.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbCharacterParser;
import com.ab.util.AbLogUtil;
import com.ab.view.sample.AbLetterFilterListView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.allatia.showclass.Adapter.CityListAdapter;
import com.allatia.showclass.Enitity.City;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * 
 * 城市列表界面
 *
 */
public class CityListActivity extends AbActivity{
	
	public static final String TAG = CityListActivity.class.getSimpleName();
    /**
     * Keys read in this order from the server's areaMap in downTask; each parsed city gets its key
     * as first letter. I, U and V are not in the list, so they are never requested. A key missing
     * from the reply makes getJSONArray throw, which ends parsing and skips the cache write.
     */
    private static String[] INITIAL_LIST = {  
        "A","B","C","D","E","F","G","H","J","K","L",  
        "M","N","O","P","Q","R","S","T","W","X","Y","Z"  
        };

	//**************************视图***************************
	private TextView actionbar_name_textview;
	//返回
	private ImageView backImageView;
	//刷新进度条
	private ProgressBar actionbar_progress;
	//gps城市
	private TextView GPSCityName;
	//gps进度
	private ProgressBar city_progress;
	//gps等待
    private LinearLayout city_gps_loading;
	
	//**************************数据***************************
    //判断GPS地址监听
    private Boolean isLocation;
    //GPS地址
    private String localCity;
    //城市列表数据
	private List<City> list = null;
	//城市列表数据（包含检索）
	private List<City> listB = new ArrayList<City>();
	//热门城市列表数据
	private List<City> hotlist = null;
	//城市列表
	private ListView mListView = null;
	//检索
	private EditText mSearchEditText = null;
	//城市列表适配器
	private CityListAdapter mCityListAdapter = null;


    //**************************GPS***************************
	
    //定位client
    LocationClient mLocClient;
    //定位监听
    public MyLocationListenner myListener = new MyLocationListenner();
    //判断定位是否第一次
    boolean isFirstLoc = true;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.city_list);
		
    	actionbar_name_textview=(TextView) findViewById(R.id.actionbar_name_textview);
    	actionbar_name_textview.setText(getResources().getString(R.string.changeCity));
    	backImageView = (ImageView) findViewById(R.id.backImageView);
    	backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CityListActivity.this.finish();
			}
		});
    	actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);


		// Inflated without a parent so the ListView can take it as a header row through
		// addHeaderView.
		View headerView = LayoutInflater.from(this).inflate(R.layout.city_header, null);
		//热门城市：杭州
		headerView.findViewById(R.id.Button04).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each hot-city button writes a fixed code and name and sets isLocation false. On
				// the next opening, inisCityGPS therefore ignores the stored city and starts a new
				// location lookup.
				SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("isLocation", false);
				editor.putString("localCityCode", "927");
				editor.putString("localCity", "杭州市");
				editor.commit();
				CityListActivity.this.finish();
			}
		});
		//热门城市：上海
		headerView.findViewById(R.id.Button05).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("isLocation", false);
				editor.putString("localCityCode", "792");
				editor.putString("localCity", "上海市");
				editor.commit();
				CityListActivity.this.finish();
				
			}
		});
		//热门城市：深圳
		headerView.findViewById(R.id.Button06).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("isLocation", false);
				editor.putString("localCityCode", "1971");
				editor.putString("localCity", "深圳市");
				editor.commit();
				CityListActivity.this.finish();
				
			}
		});
		//GPS城市：未定位时默认杭州
		headerView.findViewById(R.id.city_gps_loading).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isLocation is the stored flag read in inisCityGPS, and isFirstLoc turns false
				// once the listener has handled (and stored) a fix. The defaults are written only
				// when neither a stored nor a new fix is there; the screen closes in every case.
				if(!isLocation&&isFirstLoc){
					SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putBoolean("isLocation", false);
					editor.putString("localCityCode", "927");
					editor.putString("localCity", "杭州市");
					editor.commit();
				}
				CityListActivity.this.finish();
			}
		});
		GPSCityName=(TextView) headerView.findViewById(R.id.GPSCityName);
		city_progress=(ProgressBar) headerView.findViewById(R.id.city_progress);
		
		mListView = (ListView)findViewById(R.id.listView);
		//设置 HeaderView ,注意一定要在setAdapter之前加入
		mListView.addHeaderView(headerView);
		//设置排序和过滤列表
		AbLetterFilterListView letterListView =
				(AbLetterFilterListView)findViewById(R.id.letterView);
		
        mSearchEditText = (EditText) findViewById(R.id.editText);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        list = new ArrayList<City>();
        hotlist = new ArrayList<City>();

        mCityListAdapter = new CityListAdapter(this, list);
        mListView.setAdapter(mCityListAdapter);
        
        //城市列表点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//位置0为HeaderView
				if(position < 1){
					return;
				}
				SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("isLocation", false);
				// The stored code is the City id as a string, the same key the hot-city buttons
				// write with fixed values.
				editor.putString("localCityCode",String.valueOf(listB.get(position-1).getId()));
				editor.putString("localCity", listB.get(position-1).getName());
				editor.commit();
				CityListActivity.this.finish();
			}
		});

        // Runs after GPSCityName and city_progress are bound, because it writes to both of them
        // right away.
        inisCityGPS();
        
        //获取热门城市列表
        getHotCityTask();
        
        //获取城市列表
        downTask();
        
        //城市检索
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Reads the field rather than s and trims it, so input of only spaces counts as
                // empty. Empty input calls downTask, which reloads from the cache and restores
                // both list and listB to the full set.
                String filterStr = mSearchEditText.getText().toString().trim();
                int filterLenth = filterStr.length();
                if(filterLenth > 0 ){
                    filterData(filterStr);
                }else{
                    downTask();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }
            public void afterTextChanged(Editable s) {
            }
        });
        
        //搜索城市
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Returns true only for the search action or Enter, which consumes the event after
                // hiding the keyboard; other actions return false and keep their default handling.
                boolean rlt = false;
                // 点击搜索的时候隐藏软键盘
                if(actionId==EditorInfo.IME_ACTION_SEARCH||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus() .getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    rlt = true;
                }
                return rlt;
            }
        });
	}
	
	/**
	 * 初始化GPS
	 */
    private  void inisCityGPS() {
		// With no stored location, the header shows the default name while the client requests
		// fixes every 1000 ms. The listener replaces that name on the first fix.
		SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", MODE_PRIVATE);
		isLocation = mySharedPreferences.getBoolean("isLocation", false);
    	if(!isLocation){
    		GPSCityName.setText("杭州市");
    		//gps定位服务
            //定位初始化
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000);
            option.setAddrType("all");
            mLocClient.setLocOption(option);
            mLocClient.start();
		}else{
			// A stored location is shown as it is and the spinner is hidden; mLocClient stays
			// null, so onResume and onPause leave location alone.
			city_progress.setVisibility(View.GONE);
			localCity= mySharedPreferences.getString("localCity", "杭州市");
			GPSCityName.setText(localCity);
		}
	}

    /**
     * 
     * 获取热门城市列表
     */
    public void getHotCityTask() {
        // getList runs off the UI thread and returns null on a non-200 status or any caught
        // exception; update then clears hotlist and adds the results only when non-null.
        AbLogUtil.prepareLog(CityListActivity.class);
        //创建AbTask
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        //设置监听者
        item.setListener(new AbTaskListListener(){
            
            @Override
            public List<?> getList() {
                List<City> newList = null;
                List<String> attributes = new ArrayList<String>();
                String url = "http://www.service.example/app/area/hotCity.jhtml";
                String sign = null;
                new Util();
                try {
					// The signature is computed over an empty attribute list. If encoding fails,
					// sign stays null and is still posted as the "sign" parameter.
					sign = Util.sign(attributes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		        HttpPost httpPost = new HttpPost(url);
		        List<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("sign", sign));
		        //设置参数
		        try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if(httpResponse.getStatusLine().getStatusCode() == 200){
				        //取得服务器返回结果
						String result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("result:"+result);
						JSONObject reply = new JSONObject(result);
						// The list is created before parsing, so a JSONException partway through
						// returns the cities added up to that point.
						newList = new ArrayList<City>();
						JSONObject content = reply.getJSONObject("content");
						JSONArray hotCitiesJA = content.getJSONArray("hotCities");
						for(int i=0; i<hotCitiesJA.length(); i++){
							JSONObject temp = (JSONObject)hotCitiesJA.get(i);
							City city = new City();
							city.setId(temp.getInt("id"));
							city.setName(temp.getString("name"));
							city.setFullName(temp.getString("fullName"));
							city.setCityId(temp.getLong("cityId"));
							newList.add(city);
						}
					}
				
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

                return newList;
            }
            
            @Override
            public void update(List<?> paramList) {
                hotlist.clear();
                if(paramList != null){
                    hotlist.addAll((List<City>)paramList);
                }
            }
        });

        //在任务队列中执行此任务
        mAbTask.execute(item);  

    }
    /**
     * Reads the serialized list that downTask caches under "CITY_LIST"; any of the caught
     * exceptions yields null, which makes downTask fetch from the network.
     */
    private List<City> get_city_List(){
		SharedPreferences mySharedPreferences = getApplication().getSharedPreferences("mechineToken", MODE_PRIVATE);
		String liststr = mySharedPreferences.getString("CITY_LIST", "");
        List<City> newList = null;
		try {
			newList = (List<City>)Util.String2SceneList(liststr);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        return newList;
    }
    /**
     * 
     * 下载数据（优先读取本地缓存的城市列表）
     */
    public void downTask() {
        AbLogUtil.prepareLog(CityListActivity.class);
        //创建AbTask
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        //设置监听者
        item.setListener(new AbTaskListListener(){
            
            @Override
            public List<?> getList() {
                // The cache is used whenever it holds at least one city; only a null or empty
                // result leads to the network request below.
                List<City> newList = get_city_List();
                if(newList==null||newList.size()==0){
                    List<String> attributes = new ArrayList<String>();
                    String url = "http://www.service.example/app/area/allCities.jhtml";
                    String sign = null;
                    new Util();
                    try {
    					sign = Util.sign(attributes);
    				} catch (UnsupportedEncodingException e) {
    					e.printStackTrace();
    				}
    		        HttpPost httpPost = new HttpPost(url);
    		        List<NameValuePair> params = new ArrayList<NameValuePair>();
    		        params.add(new BasicNameValuePair("sign", sign));
    		        //设置参数
    		        try {
    					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
    					if(httpResponse.getStatusLine().getStatusCode() == 200){
    				        //取得服务器返回结果
    						String result = EntityUtils.toString(httpResponse.getEntity());
    						System.out.println("result:"+result);
    						JSONObject reply = new JSONObject(result);
    						// Cities are appended letter by letter in INITIAL_LIST order, so the
    						// returned list is grouped by first letter without any further sort.
    						newList = new ArrayList<City>();
    						JSONObject content = reply.getJSONObject("content");
    						JSONObject areaMap = content.getJSONObject("areaMap");
    						for(String initial:INITIAL_LIST){
    						JSONArray initialJA = areaMap.getJSONArray(initial);
							for(int i=0; i<initialJA.length(); i++){
								JSONObject temp = (JSONObject)initialJA.get(i);
								City city = new City();
								city.setId(temp.getInt("id"));
								city.setName(temp.getString("name"));
								city.setFullName(temp.getString("fullName"));
								city.setCityId(temp.getLong("cityId"));
								city.setFirstLetter(initial);
								newList.add(city);
							}
    						}
							// Reached only after every letter has parsed, so only a complete list
							// is written to the cache. The next call of downTask, including the
							// one made when the search box is cleared, then reads it without a
							// request.
							SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", MODE_PRIVATE);
    						SharedPreferences.Editor edit = mySharedPreferences.edit();
    						String CityList_Result = Util.SceneList2String(newList);
    						edit.putString("CITY_LIST", CityList_Result);
    						edit.putBoolean("isLoadCity", true);
    						edit.commit();
    					
    					}
    				
    				} catch (ClientProtocolException e) {
    					e.printStackTrace();
    				} catch (IOException e) {
    					e.printStackTrace();
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
                
                }
                return newList;
            }
            
            @Override
            public void update(List<?> paramList) {
                // Both lists are cleared first, so a null result leaves the screen with no city
                // rows. On success listB mirrors list, so the indices used by the click handler
                // match the unfiltered rows.
                list.clear();
                listB.clear();
                if(paramList != null){
                    list.addAll((List<City>)paramList);
                    listB.addAll(list);
                    actionbar_progress.setVisibility(View.GONE);
                    mCityListAdapter.updateListView(list);
                }
            }
        });

        //在任务队列中执行此任务
        mAbTask.execute(item);  

    }
    
    /**
     * 为ListView填充数据
     * @param array
     * @return
     */
    private List<City> filledData(String [] array){
        // Each name gets the upper-cased first character of its pinyin spelling as its letter, or
        // "#" when that is not A–Z; for example, a spelling starting with "h" gives "H". The list
        // is then sorted by City's natural ordering.
        List<City> newList = new ArrayList<City>();
        for(int i=0;i<array.length;i++){
            City city = new City();
            city.setName(array[i]);
            String pinyin = AbCharacterParser.getInstance().getSelling(array[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
            	city.setFirstLetter(sortString.toUpperCase());
            }else{
            	city.setFirstLetter("#");
            }
            newList.add(city);
        }
        //根据a-z进行排序
        Collections.sort(newList);
        return newList;
    }
    
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */  
    private void filterData(String filterStr){
        // A city matches when its name contains filterStr or its pinyin spelling starts with it.
        // For example, "杭" matches "杭州市" by substring, and typing "hang" matches through the
        // spelling. An empty filter matches nothing, although onTextChanged never passes one.
        AbCharacterParser characterParser = AbCharacterParser.getInstance();
        List<City> filterDateList = new ArrayList<City>();
        
        if(!TextUtils.isEmpty(filterStr)){
            for(City city:list){
                String name = city.getName();
                if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)
                		){
                    filterDateList.add(city);
                }
            }
        }
        // listB receives the matches before the sort below, while the adapter gets the sorted
        // copy.
        listB.clear();
        listB.addAll(filterDateList);
        
        // 根据a-z进行排序
        Collections.sort(filterDateList);
        mCityListAdapter.updateListView(filterDateList);
    }

	@Override
	protected void onResume() {
        // The client exists only when inisCityGPS found no stored location; it is restarted here
        // if onPause stopped it.
        if (mLocClient != null&&!mLocClient.isStarted()){
        	mLocClient.start();
        }
        super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the client whether or not it is running; onPause has usually stopped it already.
		super.onDestroy();
		if (mLocClient != null)
			mLocClient.stop();
	}

	@Override
	protected void onPause() {
        // Stops location requests while the screen is hidden, so fixes arrive only in the
        // foreground.
        if (mLocClient != null&&mLocClient.isStarted()){
            mLocClient.stop();
        }
        super.onPause();
	}
	
    /**
     * 
     * 定位监听，首次定位时显示并保存所在城市信息
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Later fixes, which arrive every scan span, are ignored. The first fix shows the
            // city, stores the full address with isLocation true, and hides the spinner. The next
            // opening then shows this stored city without a lookup, and the GPS header click keeps
            // it instead of writing the defaults.
            if (isFirstLoc) {
                isFirstLoc = false;
                GPSCityName.setText(location.getCity());
				SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("isLocation", true);
				editor.putFloat("localLatitude", (float) location.getLatitude());
				editor.putFloat("localLongitude", (float) location.getLongitude());
				editor.putString("localCityCode", location.getCityCode());
				editor.putString("localProvince", location.getProvince());
				editor.putString("localCity", location.getCity());
				editor.putString("localDistrict", location.getDistrict());
				editor.putString("localStreet", location.getStreet());
				editor.commit();
                city_progress.setVisibility(View.GONE);
            }
        }

		public void onReceivePoi(BDLocation poiLocation) {
		}
    }
	
}
