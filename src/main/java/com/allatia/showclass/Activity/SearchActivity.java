/*
 * Runs a course or brand search against a server and shows the results in a pull-to-refresh list,
 * with dropdown popups for mode, sort order, area and filters. The isBrand flag picks the adapter
 * on the shared ListView, the task pair that refreshTask and loadMoreTask start, and the detail
 * screen opened on item tap. Popups, the price and date screens (through onActivityResult) and the
 * search box only write fields such as orderType, townId, minPrice, time and the search text. Each
 * background task reads those fields when it builds its signed form POST. A refresh resets its
 * page counter and replaces the list, a footer load advances the counter and appends, and the area
 * list is cached in preferences under a key built from the city code.
 */
package com.allatia.showclass.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.allatia.showclass.Adapter.AreaSearchAdapter;
import com.allatia.showclass.Adapter.BrandAdapter;
import com.allatia.showclass.Adapter.LessonAdapter;
import com.allatia.showclass.Enitity.Area;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Compuse;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.Enitity.Promotion;
import com.allatia.showclass.Fragment.Fragment1;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Conver;
import com.allatia.showclass.Util.Util;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pull-to-refresh view's callbacks: a header pull runs refreshTask and a footer pull
 * runs loadMoreTask, each routed by isBrand to the lesson or brand variant.
 */
public class SearchActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener,
		AbPullToRefreshView.OnHeaderRefreshListener{

	public static final String TAG=SearchActivity.class.getSimpleName();
	/**
	 * Number of leading entries of name shown in the sort popup: 5 in lesson mode, 3 in brand
	 * mode. pop_rank reads it, so it must be set before pop_rank runs and must never exceed
	 * name.length. Being static, it is shared across instances, and onDestroy sets it back to 5.
	 */
	private static int rankCount = 5;
	/**
	 * Set on every resume by initStatus from the boolean "isload" in the "userToken" preferences.
	 */
	public static Boolean isload=false;
	private Button pop_btn,rank_btn,area_btn,filtrate_btn;
	private ImageView back_ima,search_ima,edit_delete_imageView;
	private	TextView search_lesson,search_org;
	private	View view;
	/**
	 * Starts at 1, so the first filter popup highlights the unlimited row until a price or date
	 * row is tapped.
	 */
	private int filtrateRow=1;
	/**
	 * Label of the chosen area, passed to AreaSearchAdapter and updated through its onChanged so
	 * the list can mark the current row.
	 */
	private String seletedName = "";
	private EditText search_ed;
	private ListView rank_lv;
	private LinearLayout old_line,ne_line,filtrate_LL,nothingSearch_line;
	private PopupWindow pop,pop_rank,pop_area,pop_filtrate;
	private AreaSearchAdapter mAdapter;
	/**
	 * Seeded from the "threeKey" extra, but every request task overwrites it with the search box
	 * text before building its parameters, so the box is what the server sees.
	 */
	private String keyword;
	/**
	 * Server sort key sent in every request. The sort popup maps each label to one value, and mode
	 * switches and onDestroy return it to "scoreDesc".
	 */
	private String orderType="scoreDesc";
	/**
	 * Town filter sent with every request. 0 is the id of the default area entry, and picking that
	 * entry restores this initial value.
	 */
	private Long townId=0L;
	/**
	 * Read once from the "categoryId" extra (default 0) and sent only by the lesson tasks.
	 */
	private Long categoryId=0L;
	/**
	 * Filled only when the date screen returns time 5, and read only when time is 5.
	 */
	private Date beginDate,endDate;
	/**
	 * Display text for the price row of the filter popup; an empty string shows the default label
	 * instead.
	 */
	private String price="";
	/**
	 * From the "promotionId" extra. A nonzero value starts a search from onCreate and adds a
	 * promotionId field to both the signature list and the form of every request; 0 leaves the
	 * field out.
	 */
	private Long promotionId=0L;
	/**
	 * Scratch field the brand parsing loops assign a new Brand to for each JSON element before
	 * adding it to the page list.
	 */
	private Brand brand;
	/**
	 * When promotionId is nonzero, true opens the screen in brand mode and false in lesson mode.
	 */
	private Boolean isToBrand=false;

	private BrandAdapter myAdapter;
	private LessonAdapter myLAdapter;
	/**
	 * Backing list of the area adapter. Index 0 is always the default entry with id 0; server
	 * areas follow it.
	 */
	private List<Area> mAreas=new ArrayList<Area>();
	/**
	 * Rows of the sort popup, each a map whose "username" key holds one label. pop_rank clears and
	 * refills it, and the popup's dismiss listener clears it again.
	 */
	private List<HashMap<String, String>> sList = new ArrayList<HashMap<String, String>>();
	/**
	 * Sort labels in display order. The sort popup shows only the first rankCount of them, so
	 * brand mode gets the first three; the click handler maps each label to an orderType value.
	 */
	private String[] name = { "综合排序", "离我最近","人气由高到低","价格由高到低","销量由高到低" };
	/**
	 * Gate footer loads: when a flag is false the matching load-more task skips the request and
	 * returns an empty list. refreshTask sets both to true, and each lesson response replaces
	 * ishasMore with the server's hasMore.
	 */
	private Boolean ishasMore=false,isBrandhasMore=false;
	/**
	 * 1-based lesson page. The refresh task sets it to 1; each footer load increments it before
	 * requesting, so the first footer load asks for page 2.
	 */
	private int pageNumber=1;
	/**
	 * Brand counterpart of pageNumber: refreshBrandTask sets it to 1 and loadMoreBrandTask
	 * increments it first.
	 */
	private int BpageNumber=1;
	/**
	 * rankPosition holds the index last picked in the rank list; mode switches set it back to 0.
	 */
	private int rankPosition=0;
	/**
	 * Chooses the adapter on mListView, which task pair runs, and whether an item tap opens
	 * BrandActivity with mBrand or LessonInfoActivity with mProducts.
	 */
	private Boolean isBrand=false;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	/**
	 * Backing list of BrandAdapter. The brand refresh clears and refills it; the brand footer load
	 * appends to it.
	 */
	private List<Brand> mBrand=new ArrayList<Brand>();
	
	/**
	 * Rows of the hot-search grid, each a map with a "search_name" key; filled by getSearch_List.
	 */
	private List<Map<String, Object>> search_List = new ArrayList<Map<String,Object>>();
	/**
	 * Fallback grid entries used when no stored search list is found.
	 */
	private String[] search_name={ "秀课", "外语", "留学", "街舞"};
	private GridView gv_search;
	private ListAdapter listAdapter;
	private ProgressBar rank_btn_progress,area_btn_progress,filtrate_btn_progress;
	/**课程列表*/
	private  List<Product> mProducts=new ArrayList<Product>();
	/**
	 * Price bounds sent by both lesson tasks. The unlimited filter row restores the defaults 0 and
	 * 99999999.
	 */
	private int minPrice=0,maxPrice=99999999;
	/**
	 * class_time is display text for the date row; dateLimit is sent when time is neither 0 nor 5.
	 */
	private String class_time="",dateLimit="";
	/**
	 * Date filter selector: 0 sends no date fields, 5 sends beginDate and endDate, and any other
	 * value sends dateLimit. It is also passed to ClassTimeActivity as the "time" extra.
	 */
	private int time=0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 100:
			// Both handled branches read data.getExtras() without a null check, so the returning
			// screen must supply an Intent for these codes.
			Bundle bundle = data.getExtras();
			price = bundle.getString("price");
			minPrice = bundle.getInt("minPrice");
			maxPrice = bundle.getInt("maxPrice");
			Log.i("qqqqqq",price);
			// Starts the header spinner, then runs the query with the new price bounds in
			// whichever mode isBrand selects.
			mAbPullToRefreshView.headerRefreshing();
			refreshTask();
			break;
		case 200:
			Bundle bundle1 = data.getExtras();
			class_time = bundle1.getString("class_time");
			time = bundle1.getInt("time");
			dateLimit = bundle1.getString("dateLimit");
			if (time != 0) {
				// Only time 5 parses explicit dates through Conver.ConverToDate. A parse failure
				// is printed and leaves the earlier beginDate and endDate in place.
				if (time==5) {
					try {
						beginDate = Conver.ConverToDate(bundle1.getString("beginDate"));
						endDate = Conver.ConverToDate(bundle1.getString("endDate"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					dateLimit = bundle1.getString("dateLimit");
				}
			}
			Log.i("wwwww",class_time);
			mAbPullToRefreshView.headerRefreshing();
			refreshTask();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		//切换软键盘状态
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Toggles the soft keyboard when the screen opens; the no-keyword branch below forces it
		// shown as well.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

		Intent i = getIntent();

		keyword = i.getStringExtra("threeKey");
		categoryId=i.getLongExtra("categoryId", 0);
		promotionId=i.getLongExtra("promotionId", 0);
		isToBrand=i.getBooleanExtra("isToBrand", false);

		//获取ListView对象
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.search_view);
		mListView = (ListView) findViewById(R.id.search_lv);
		//设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources()
				.getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.
				getResources().getDrawable(R.drawable.progress_circular));

		// Both adapters are created once over the long-lived lists. Switching mode only swaps
		// which one the ListView uses, so tasks must change the lists in place rather than replace
		// them.
		myAdapter = new BrandAdapter(this,mBrand);
		myLAdapter=new LessonAdapter(getApplicationContext(),mProducts);
		mListView.setAdapter(myLAdapter);

		ini();
		// A promotion link skips the hot-search panel (old_line) and opens the result panel
		// (ne_line) directly, in the mode chosen by isToBrand, then queries.
		if(promotionId!=0){
			if (!isToBrand){
				stoggleToLesson();
				mListView.setAdapter(myLAdapter);
				isBrand=false;
			}else {
				stoggleToBrand();
				mListView.setAdapter(myAdapter);
				isBrand=true;
			}
			old_line.setVisibility(View.GONE);
			ne_line.setVisibility(View.VISIBLE);
			mAbPullToRefreshView.headerRefreshing();
			refreshTask();
		}
	
	// Checked independently of the promotion branch. When both extras are present this branch also
	// runs and leaves the screen in lesson mode.
	if(keyword!=null){
			// Set before stoggleToLesson starts a refresh, whose task overwrites the field keyword
			// with the box's text.
			search_ed.setText(keyword);
			stoggleToLesson();
			Editable etext = search_ed.getText();
			//将光标移动到文本末尾，防止在填充后，光标跑到前面
			Selection.setSelection(etext, etext.length());
			mListView.setAdapter(myLAdapter);
			isBrand=false;
			old_line.setVisibility(View.GONE);
			ne_line.setVisibility(View.VISIBLE);
			mAbPullToRefreshView.headerRefreshing();
			refreshTask();
		} else {
			// With no preset keyword the screen stays on the hot-search panel: the grid is filled
			// and the keyboard is shown for typing.
			getSearch_List();
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			listAdapter  = new SimpleAdapter(this,search_List,
					R.layout.gv_search_item,
					new String[]{"search_name"},
					new int[]{R.id.search_name_gv});
			gv_search.setAdapter(listAdapter);
		//热门搜索项单击监听
			gv_search.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
										int position, long arg3) {
					// hideKeyboard returns false when the input method is not active on the box;
					// the window's soft input mode is then set to hidden instead.
					if(!hideKeyboard())
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					// The tapped entry becomes the query text, because every request task reads
					// the box rather than a separate field.
					search_ed.setText(search_List.get(position).get("search_name").toString());

					Editable etext = search_ed.getText();
					//将光标移动到文本末尾，防止在填充后，光标跑到前面

					Selection.setSelection(etext, etext.length());
					mListView.setAdapter(myLAdapter);
					// initLesson switches to lesson mode without starting the spinner, so
					// headerRefreshing is called explicitly below before the query.
					initLesson();
					old_line.setVisibility(View.GONE);
					ne_line.setVisibility(View.VISIBLE);
					mAbPullToRefreshView.headerRefreshing();
					refreshTask();
				}
			});
		}
		
		// pop builds the mode dropdown once. pop_rank and pop_filtrate run here and are rebuilt
		// again on each open by Click so their contents match the current state.
		pop();
		getAreaData();
		pop_rank();
		pop_area();
		pop_filtrate();

		// The tapped position indexes whichever list backs the current adapter, so it relies on
		// isBrand matching the adapter on mListView.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent mIntent = new Intent();
				if (isBrand) {
					mIntent.setClass(getApplicationContext(), BrandActivity.class);
					//传递品牌ID到品牌详情界面
					mIntent.putExtra("brandId",mBrand.get(arg2).getId());
				} else {
					mIntent.setClass(getApplicationContext(), LessonInfoActivity.class);
					mIntent.putExtra("productId",mProducts.get(arg2).getId());
				}
				startActivity(mIntent);
			}
		});
	}
	//获取搜索记录列表
	private void  getSearch_List(){
		//获取缓存中的SCENE_LIST值
		String liststr = getApplication().getSharedPreferences("mechineToken", Context.MODE_PRIVATE).getString("SCENE_LIST", "");
		try {
			search_List = Util.String2SceneList(liststr);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(search_List.size()==0){
			for (int i = 0; i < search_name.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("search_name", search_name[i]);
				search_List.add(map);
			}
		}
	}
	/**
	 * Binds every view the screen uses and wires their listeners. The search, back, mode, sort,
	 * area and filter controls all share Click, which switches on the view id; the clear button,
	 * the text watcher and the IME action get their own listeners.
	 */
	private void ini(){
		nothingSearch_line = (LinearLayout) findViewById(R.id.nothingSearch_line);

		gv_search = (GridView) findViewById(R.id.gv_search);
		//获取老界面对象
		old_line = (LinearLayout) findViewById(R.id.old_line);
		//获取新界面对象
		ne_line = (LinearLayout) findViewById(R.id.new_line);
		//获取搜索框对象
		search_ed = (EditText) findViewById(R.id.search_ed);
		//		获取搜索Button对象
		search_ima = (ImageView) findViewById(R.id.search_ima);

		search_ima.setOnClickListener(new Click());
		//获取返回Button对象
		back_ima = (ImageView) findViewById(R.id.back_ima);
		back_ima.setOnClickListener(new Click());
		//获取下拉列表Button对象
		pop_btn = (Button) findViewById(R.id.pop_btn);
		pop_btn.setOnClickListener(new Click());

		rank_btn = (Button) findViewById(R.id.rank_btn);
		rank_btn.setOnClickListener(new Click());
		//获取区域下拉列表对象
		area_btn = (Button) findViewById(R.id.area_btn);
		area_btn.setOnClickListener(new Click());

		filtrate_btn = (Button) findViewById(R.id.filtrate_btn);
		filtrate_LL = (LinearLayout) findViewById(R.id.filtrate_LL);
		filtrate_btn.setOnClickListener(new Click());


		rank_btn_progress=(ProgressBar) findViewById(R.id.rank_btn_progress);
		area_btn_progress=(ProgressBar) findViewById(R.id.area_btn_progress);
		filtrate_btn_progress=(ProgressBar) findViewById(R.id.filtrate_btn_progress);

		//删除输入文字按钮
		edit_delete_imageView = (ImageView) findViewById(R.id.edit_delete_imageView);
		edit_delete_imageView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clearing the text fires EditChangedListener, which hides this clear
						// button again.
						search_ed.setText("");
						search_ed.setSelection(search_ed.getText().length());
					}
				});

		// Shows a search action on the keyboard. The editor listener submits on that action or on
		// an Enter key event, and returns true only then, marking the event as handled.
		search_ed.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_ed.addTextChangedListener(new EditChangedListener());
		//监听键盘事件
		search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (null != event && KeyEvent.KEYCODE_ENTER == event
						.getKeyCode())) {
					// hide
					if(!hideKeyboard())
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					// 搜索
					old_line.setVisibility(View.GONE);
					ne_line.setVisibility(View.VISIBLE);
					mAbPullToRefreshView.headerRefreshing();
					refreshTask();
					return true;
				} else {
					return false;
				}
			}
		});
	}
	private void hideProgressBar() {
		// Called when a refresh finishes. It hides all three spinners, whichever one was shown.
		rank_btn_progress.setVisibility(View.INVISIBLE);
		area_btn_progress.setVisibility(View.INVISIBLE);
		filtrate_btn_progress.setVisibility(View.INVISIBLE);
	}
	/**
	 * Acts only when the input method is active for search_ed. Focus is moved to the box so
	 * getCurrentFocus gives a window token to hide from, and restartInput resets the box's input
	 * connection. Returns true if it hid the keyboard; callers otherwise set the window's soft
	 * input mode to hidden.
	 */
	private boolean hideKeyboard() {
		boolean b = false;
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive(search_ed)) {
			search_ed.requestFocus();
			// 隐藏键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			inputMethodManager.restartInput(search_ed);
			b = true;
		}
		return b;
	}
	//下拉列表按钮单击监听
	@SuppressLint("InflateParams") private void pop(){
		// Mode dropdown. Tapping its root view outside the two choices closes it.
		view = getLayoutInflater().inflate(R.layout.lesson_or_org, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		search_lesson = (TextView) view.findViewById(R.id.search_lesson);
		search_org = (TextView) view.findViewById(R.id.search_org);

		pop.setOutsideTouchable(false);
		pop.setFocusable(true);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// Lesson choice: switches mode, resets the sort label, rankPosition and orderType to the
		// first entry, and swaps in the lesson adapter.
		search_lesson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stoggleToLesson();

				rank_btn.setText("综合排序");
				rankPosition=0;
				orderType="scoreDesc";
				pop.dismiss();
				isBrand=false;
				mListView.setAdapter(myLAdapter);
				mAbPullToRefreshView.headerRefreshing();
			}
		});
		// Brand choice runs the same steps as stoggleToBrand inline. rankCount is set before
		// pop_rank so the rebuilt sort list has three entries.
		search_org.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop_btn.setText("机构");
				rankCount=3;
				filtrate_LL.setVisibility(View.GONE);
				Log.i("ao", rankCount+"");
				rank_btn.setText("综合排序");
				rankPosition=0;
				orderType="scoreDesc";
				pop_rank();
				pop.dismiss();
				isBrand=true;
				mListView.setAdapter(myAdapter); 
				mAbPullToRefreshView.headerRefreshing();
			}
		});
	}

	private void stoggleToLesson(){
		// Sets lesson state and rebuilds the sort popup with all five entries. Unlike
		// stoggleToBrand it leaves the sort label, rankPosition and orderType as they are; callers
		// that need the reset do it themselves.
		pop_btn.setText("课程");
		rankCount=5;
		isBrand=false;
		filtrate_LL.setVisibility(View.VISIBLE);
		Log.i("ak", rankCount+"");
		mAbPullToRefreshView.headerRefreshing();
		pop_rank();
	}
	/**
	 * Brand-mode counterpart of stoggleToLesson: three sort entries, filter bar hidden, and the
	 * sort label, rankPosition and orderType reset to the first entry.
	 */
	private void stoggleToBrand(){
		pop_btn.setText("机构");
		rankCount=3;
		isBrand=true;
		filtrate_LL.setVisibility(View.GONE);
		Log.i("ao", rankCount+"");
		rank_btn.setText("综合排序");
		rankPosition=0;
		orderType="scoreDesc";
		pop_rank();
		mAbPullToRefreshView.headerRefreshing();
	}
	//初始化为课程搜索
	private void initLesson(){
		// Same state as stoggleToLesson but without starting the header spinner, for callers that
		// start it themselves.
		pop_btn.setText("课程");
		rankCount=5;
		isBrand=false;
		filtrate_LL.setVisibility(View.VISIBLE);
		pop_rank(); 
	}

	//排序下拉列表

	@SuppressLint("InflateParams") private void pop_rank(){
		// Rebuilt on each call because the row count depends on rankCount. sList is cleared, then
		// filled with name[0] to name[rankCount-1]; for example, rankCount 3 gives the first three
		// labels and drops the price and sales entries.
		view = getLayoutInflater().inflate(R.layout.ranks, null);
		pop_rank = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		pop_rank.setBackgroundDrawable(new BitmapDrawable());

		pop_rank.setOutsideTouchable(false);
		pop_rank.setFocusable(true);

		sList.clear();

		rank_lv = (ListView) view.findViewById(R.id.rank_lv);

		for (int i = 0; i < rankCount; i++) {
			Log.i("ap", rankCount+"");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", name[i]);
			sList.add(map);
		}

		ListAdapter listAdapter = new SimpleAdapter(this,
				sList, R.layout.ranks_item,
				new String[] { "username" },
				new int[] { R.id.rank_tv });
		rank_lv.setAdapter(listAdapter);

		// Rows are a prefix of name, so the clicked position indexes name directly. Each label
		// matches exactly one of the checks below, which sets orderType before the new query runs.
		rank_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rank_btn.setText(name[position]);
				rankPosition=position;
				if("综合排序".equals(name[position])){
					orderType="scoreDesc";
				}
				if("离我最近".equals(name[position])){
					orderType="distanceAsc";
				}
				if("人气由高到低".equals(name[position])){
					orderType="memberCountDesc";
				}
				if("价格由高到低".equals(name[position])){
					orderType="priceDesc";
				}
				if("销量由高到低".equals(name[position])){
					orderType="salesDesc";
				}
				pop_rank.dismiss();
				// The sort spinner stays visible until the refresh's update calls hideProgressBar.
				rank_btn_progress.setVisibility(View.VISIBLE);

				mAbPullToRefreshView.headerRefreshing();
				refreshTask();
			}
		});

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_rank.dismiss();
			}
		});
		// Undoes what Click does on opening: gray text and gray arrow instead of blue. sList is
		// also cleared.
		pop_rank.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

				rank_btn.setTextColor(Color.rgb(107, 107, 107));

				@SuppressWarnings("deprecation")
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_zkgray);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				rank_btn.setCompoundDrawables(null, null, drawable, null);
				sList.clear();
			}
		});
	}

	//区域弹出列表
	@SuppressLint("InflateParams") private void pop_area(){
		// Area popup, built once. A default entry with id 0 is added to mAreas so picking it sets
		// townId back to 0. The adapter keeps a reference to mAreas, so the area task's update can
		// refill the list in place.
		view = getLayoutInflater().inflate(R.layout.areas, null);
		pop_area = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		pop_area.setBackgroundDrawable(new BitmapDrawable());

		pop_area.setOutsideTouchable(false);
		pop_area.setFocusable(true);

		ListView listView = (ListView) view.findViewById(R.id.area_lv);
		//加入默认值：不限区域
		Area defaultArea = new Area();
		defaultArea.setId(0L);
		defaultArea.setName("不限区域");
		mAreas.add(defaultArea);
		seletedName = mAreas.get(0).getName();
		mAdapter=new AreaSearchAdapter(getApplicationContext(), mAreas,seletedName);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A pick sets the button label and the adapter's highlighted name, stores the area
				// id as townId, then queries again with it.
				area_btn.setText(mAreas.get(position).getName());
				seletedName = mAreas.get(position).getName();
				mAdapter.onChanged(seletedName);
				townId=mAreas.get(position).getId();

				pop_area.dismiss();
			area_btn_progress.setVisibility(View.VISIBLE);
				mAbPullToRefreshView.headerRefreshing();
				refreshTask();
			}
		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_area.dismiss();
			}
		});

		pop_area.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

				area_btn.setTextColor(Color.rgb(107, 107, 107));

				@SuppressWarnings("deprecation")
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_zkgray);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				area_btn.setCompoundDrawables(null, null, drawable, null);
			}
		});
	}
	private void getAreaData(){
		// Loads the child areas of the city code stored under "localCityCode" (default "179"). On
		// a worker task it first tries the serialized list cached under "cityOb+" plus the code.
		// Only if that is null or empty does it POST the code and isGPS flag with a signature.
		// update then rebuilds mAreas on top of the default entry.
		SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken",
				Activity.MODE_PRIVATE);
		//定位城市代码
		final String code=mySharedPreferences.getString("localCityCode", "179");
		final Boolean isGPS=mySharedPreferences.getBoolean("isLocation", false);
		//也可以不需要再次设置
		AbLogUtil.prepareLog(Fragment1.class);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			List<Area> newList = new ArrayList<Area>();
			@Override
			public List<?> getList() {
				// For example, code "179" reads the cache key "cityOb+179"; a missing or
				// unreadable entry yields null or an empty list and falls through to the network
				// request.
				newList=get_city_dirtect_list("cityOb+"+code);
				
				if (newList==null||newList.size()==0) {
					String url = "https://www.lessons.example/app/area/findChildrenByCode.jhtml";
					List<String> attributes = new ArrayList<String>();
					attributes.add("code=" + code);
					attributes.add("isGPS=" + String.valueOf(isGPS));
					String sign = null;
					new Util();
					try {
						// The signature is computed over the same name=value pairs that go into
						// the form; if signing throws, sign stays null and the request is still
						// sent.
						sign = Util.sign(attributes);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace(); 
					}
					HttpPost httpPost = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();  
					params.add(new BasicNameValuePair("code", code));
					params.add(new BasicNameValuePair("isGPS", String.valueOf(isGPS)));
					params.add(new BasicNameValuePair("sign", sign));
					newList = new ArrayList<Area>();
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
						HttpClient httpclient = new DefaultHttpClient();
						HttpResponse httpResponse = httpclient.execute(httpPost);
						// Any HTTP status other than 200, or an exception below, returns the empty
						// list created above, so update shows only the default entry.
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(httpResponse.getEntity());
							System.out.println("result:"+result);
							JSONObject reply=new JSONObject(result);
							String resultCode=reply.getString("code");
							// The body's own "code" field must also be "200" before
							// "content.children" is parsed.
							if("200".equals(resultCode)){
								JSONObject content=reply.getJSONObject("content");
								
								JSONArray children=content.getJSONArray("children");
								
								for (int i=0;i<children.length();i++) {
									JSONObject temp=children.getJSONObject(i);
									Area area=new Area();
									area.setId(temp.getLong("id"));
									area.setModifyDate(new Date(temp.getLong("modifyDate")));
									area.setName(temp.getString("name"));
									area.setFullName(temp.getString("fullName"));
									// A JSON null areaId comes back from getString as the text
									// "null" and is stored as -1.
									area.setAreaId("null".equals(temp.getString("areaId"))? -1 : temp.getLong("areaId"));
									newList.add(area);
								}
								//初始化SharedPreferences
								SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken",
										Activity.MODE_PRIVATE); 
								//实例化SharedPreferences.Editor对象
								SharedPreferences.Editor edit = mySharedPreferences.edit();
								// The cache is written only after a complete parse, so a failed
								// fetch is retried the next time the screen opens.
								String CityList_Result = Util.SceneList2String(newList);
								edit.putString("cityOb+"+code, CityList_Result);
								edit.commit();
							}
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return newList;
			}

			@Override 
			public void update(List<?> paramList) {
				// mAreas is rebuilt rather than appended to, so repeated loads keep exactly one
				// default entry at index 0.
				mAreas.clear();
				//加入默认值：不限区域
				Area defaultArea = new Area();
				defaultArea.setId(0L);
				defaultArea.setName("不限区域");
				mAreas.add(defaultArea);

				newList=(List<Area>) paramList;
				if (newList.size()!=0) {
					// addAll copies the references into mAreas, so clearing newList afterwards
					// leaves the areas in place.
					mAreas.addAll(newList);
					mAdapter.notifyDataSetChanged();
					newList.clear();
				}
			}
		});
		mAbTask.execute(item);
	}

	
	private List<Area> get_city_dirtect_list(String cityCache){
		// Returns the deserialized list from preferences, or null if deserialization throws any of
		// the listed exceptions.
		String liststr = getApplication().getSharedPreferences("mechineToken", Context.MODE_PRIVATE).getString(cityCache, "");
		try {
			return Util.String2SceneList(liststr);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressLint("InflateParams") private void pop_filtrate(){
		// Rebuilt on each open from Click, so the row texts reflect the current price and
		// class_time, and the highlight follows filtrateRow.
		view = getLayoutInflater().inflate(R.layout.popfiltrate, null);
		pop_filtrate = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pop_filtrate.setBackgroundDrawable(new BitmapDrawable());

		pop_filtrate.setOutsideTouchable(false);
		pop_filtrate.setFocusable(true);

		RelativeLayout class_begin = (RelativeLayout) view.findViewById(R.id.class_begin);
		RelativeLayout pricRange = (RelativeLayout) view.findViewById(R.id.pricRange);

		final TextView unlimited_tv = (TextView) view.findViewById(R.id.unlimited_tv);
		final TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		final TextView tv_day = (TextView) view.findViewById(R.id.tv_day);

		if (price.equals("")) {
			tv1.setText("价格区间: 不限");
		} else {
			tv1.setText(price);
		}
		if (class_time.equals("")) {
			tv_day.setText("开课日期: 不限");
		} else {
			tv_day.setText(class_time);
		}

		// filtrateRow marks the highlighted row: 1 for the unlimited row, 2 for price range, 3 for start
		// date.
		if (filtrateRow==1) {
			unlimited_tv.setTextColor(Color.rgb(51, 181, 229));
			unlimited_tv.setBackgroundColor(Color.rgb(242, 242, 242));
			tv1.setTextColor(Color.rgb(107, 107, 107));
			pricRange.setBackgroundColor(Color.WHITE);
			tv_day.setTextColor(Color.rgb(107, 107, 107));
			class_begin.setBackgroundColor(Color.WHITE);
		} else if(filtrateRow==2){
			tv1.setTextColor(Color.rgb(51, 181, 229));
			pricRange.setBackgroundColor(Color.rgb(242, 242, 242));
			unlimited_tv.setTextColor(Color.rgb(107, 107, 107));
			unlimited_tv.setBackgroundColor(Color.WHITE);
			tv_day.setTextColor(Color.rgb(107, 107, 107));
			class_begin.setBackgroundColor(Color.WHITE);
		}else if(filtrateRow==3){
			tv_day.setTextColor(Color.rgb(51, 181, 229));
			class_begin.setBackgroundColor(Color.rgb(242, 242, 242));
			unlimited_tv.setTextColor(Color.rgb(107, 107, 107));
			unlimited_tv.setBackgroundColor(Color.WHITE);
			tv1.setTextColor(Color.rgb(107, 107, 107));
			pricRange.setBackgroundColor(Color.WHITE);
		}

		pricRange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filtrateRow=2;
				// Opens the price screen with request code 20. onActivityResult ignores request
				// codes and reads the result code instead.
				startActivityForResult(new Intent(SearchActivity.this, PriceRangeActivity.class), 20);
				filtrate_btn_progress.setVisibility(View.VISIBLE);
				pop_filtrate.dismiss();
			}
		});
		class_begin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filtrateRow=3;
				// Opens the date screen with request code 40 and hands it the current time value
				// as the "time" extra.
				Intent intent = new Intent(SearchActivity.this,ClassTimeActivity.class);
				intent.putExtra("time", time);
				startActivityForResult(intent, 40);
				pop_filtrate.dismiss();
			}
		});
		unlimited_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets price bounds, labels and time to their defaults. beginDate, endDate and
				// dateLimit are left as they are but unused, since time 0 sends no date fields.
				filtrateRow=1;
				pop_filtrate.dismiss();
				minPrice=0;
				maxPrice=99999999;
				price="";
				class_time="";
				time=0;
				
				mAbPullToRefreshView.headerRefreshing();
				refreshTask();
			}
		});

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_filtrate.dismiss();
			}
		});

		pop_filtrate.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

				filtrate_btn.setTextColor(Color.rgb(107, 107, 107));

				@SuppressWarnings("deprecation")
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_zkgray);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				filtrate_btn.setCompoundDrawables(null, null, drawable, null);
			}
		});
	}

	//下拉刷新和上拉加载的方法
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Header pull: reruns the current query from the first page.
		refreshTask();
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}
	/**
	 * Marks both modes as having more pages, runs the refresh task for the current mode, then
	 * hides the keyboard or falls back to hiding it through the window mode.
	 */
	public void refreshTask() {
		ishasMore=true;
		isBrandhasMore=true;
		if (isBrand) {
			refreshBrandTask();
		}else {
			refreshLessonTask();
		}
		if(!hideKeyboard())
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	/**
	 * Footer pull: fetches the next page for the current mode and appends it.
	 */
	public void loadMoreTask() {
		if (isBrand) {
			loadMoreBrandTask();
		}else{
			loadMoreLessonTask();
		}

	}
	/**
	 * Fetches page 1 of brand results. The worker builds a signed POST from the box text,
	 * orderType, the page, townId and an optional promotionId. A JSON null "content" returns an
	 * empty list, which shows the nothing-found panel. A non-200 status or any exception returns
	 * null, which leaves the list empty.
	 */
	private void refreshBrandTask(){
		BpageNumber=1;
		//也可以不需要再次设置
		AbLogUtil.prepareLog(SearchActivity.class);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			List<Brand> olist=null;
			@Override
			public List<?> getList() {
				keyword=search_ed.getText().toString();
				String url = "https://www.lessons.example/app/brand/search.jhtml";
				List<String> attributes = new ArrayList<String>();
				attributes.add("keyword=" + keyword);
				attributes.add("orderType=" + orderType);
				attributes.add("pageNumber=" + BpageNumber);
				attributes.add("townId=" + townId);
				if(promotionId!=0){
				   attributes.add("promotionId=" + promotionId);
				}

				String sign = null;
				new Util();
				try {
					sign = Util.sign(attributes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				params.add(new BasicNameValuePair("keyword", keyword));
				params.add(new BasicNameValuePair("orderType", orderType));
				params.add(new BasicNameValuePair("townId", townId.toString()));
				params.add(new BasicNameValuePair("pageNumber", String.valueOf(BpageNumber)));
				if(promotionId!=0){
				   params.add(new BasicNameValuePair("promotionId", String.valueOf(promotionId)));
				}
				params.add(new BasicNameValuePair("sign", sign));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("result:"+result);
						JSONObject reply=new JSONObject(result);
						// getString returns the text "null" for a JSON null, so this test catches
						// a response with no content before getJSONObject would throw.
						if("null".equals(reply.getString("content"))){
							return new ArrayList<Brand>();
						}
						JSONObject contentinfo=reply.getJSONObject("content");

						isBrandhasMore=false;
						JSONArray brandListJA=contentinfo.getJSONArray("brandList");
						olist= new ArrayList<Brand>();
						for (int i=0;i<brandListJA.length();i++) {
							brand=new Brand();
							JSONObject brandTemp=(JSONObject) brandListJA.get(i);
							brand.setId(brandTemp.getLong("id"));
							brand.setName(brandTemp.getString("name"));
							brand.setLogo(brandTemp.getString("logo"));
							brand.setScore(brandTemp.getInt("score"));
							brand.setLabel(brandTemp.getString("label"));

							JSONArray promotionsJA=brandTemp.getJSONArray("promotions");
							List<Promotion> promotions=new ArrayList<Promotion>();
							for (int j=0;j<promotionsJA.length();j++) {
								JSONObject object=(JSONObject) promotionsJA.get(j);
								Promotion promotion=new Promotion();
								promotions.add(promotion);
							}
							brand.setPromotions(promotions);

							JSONArray compusesJA=brandTemp.getJSONArray("compuses");
							List<Compuse> compuses = new ArrayList<Compuse>();
							for (int j=0;j<compusesJA.length();j++) {
								Compuse compuse=new Compuse();
								JSONObject schoolName=(JSONObject) compusesJA.get(j);

								compuse.setName(schoolName.getString("name"));
								compuses.add(compuse);
								brand.setCompuses(compuses);
							}
							olist.add(brand);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return olist;
			}

			@Override
			public void update(List<?> paramList) {
				// Clears mBrand first. A null result (failed request) therefore leaves an empty
				// list with the panels as they were, an empty result switches to the nothing-found
				// panel, and a non-empty result shows the list. In every case the spinners are
				// hidden and the header refresh is finished.
				AbLogUtil.d(SearchActivity.class, "返回", true);
				List<Brand> newList=(List<Brand>) paramList;

				mBrand.clear();
				myAdapter.notifyDataSetChanged();
				if (newList != null && newList.size() == 0) {
					myAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.GONE);
					nothingSearch_line.setVisibility(View.VISIBLE);
					newList.clear();

				}
				if (newList != null && newList.size() > 0) {
					mBrand.addAll(newList);
					myAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
					nothingSearch_line.setVisibility(View.GONE);
					newList.clear();
				}
				hideProgressBar();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
		mAbTask.execute(item);
	}
	/**
	 * Fetches page 1 of lesson results. The date fields come first: time 0 sends none, time 5
	 * sends beginDate and endDate, other values send dateLimit. They are followed by keyword,
	 * orderType, price bounds, townId, page, categoryId and an optional promotionId, plus the
	 * signature over the same pairs.
	 */
	private void refreshLessonTask(){
		pageNumber=1;
		//也可以不需要再次设置
		AbLogUtil.prepareLog(SearchActivity.class);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			List<Product> newlist=null;
			@Override
			public List<?> getList() {
				keyword=search_ed.getText().toString();
				List<String> attributes = new ArrayList<String>();
				if(time != 0){
					if (time==5) {
						attributes.add("beginDate="+String.valueOf(beginDate));
						attributes.add("endDate="+String.valueOf(endDate));
					}else{
						attributes.add("dateLimit=" + dateLimit);
					}
				}

				String url = "https://www.lessons.example/app/product/search.jhtml";
				attributes.add("keyword=" + keyword);
				attributes.add("orderType=" + orderType);
				attributes.add("minPrice="+ minPrice);
				attributes.add("maxPrice="+ maxPrice);
				attributes.add("pageNumber=" + pageNumber);
				attributes.add("townId=" + townId);
				attributes.add("categoryId=" + categoryId);
				if(promotionId!=0){
				   attributes.add("promotionId=" + promotionId);
				}

				String sign = null;
				new Util();
				try {
					sign = Util.sign(attributes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				if(time != 0){
					if (time==5) {
						params.add(new BasicNameValuePair("beginDate", beginDate.toString()));
						params.add(new BasicNameValuePair("endDate", endDate.toString()));
					}else{
						params.add(new BasicNameValuePair("dateLimit", dateLimit));
					}
				}
				params.add(new BasicNameValuePair("keyword", keyword));
				params.add(new BasicNameValuePair("orderType", orderType));
				params.add(new BasicNameValuePair("minPrice", String.valueOf(minPrice)));
				params.add(new BasicNameValuePair("maxPrice", String.valueOf(maxPrice)));

				params.add(new BasicNameValuePair("townId", townId.toString()));
				params.add(new BasicNameValuePair("pageNumber", String.valueOf(pageNumber)));
				params.add(new BasicNameValuePair("categoryId", categoryId.toString()));
				if(promotionId!=0){
				   params.add(new BasicNameValuePair("promotionId", String.valueOf(promotionId)));
				}
				params.add(new BasicNameValuePair("sign", sign));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("result:"+result);
						JSONObject contentR=new JSONObject(result);
						JSONObject contentinfo = contentR.getJSONObject("content");
						// The server's hasMore is kept in ishasMore, so the next footer load sends
						// a request only while it is true.
						ishasMore = contentinfo.getBoolean("hasMore");
						newlist = new ArrayList<Product>();
						JSONArray productListR=contentinfo.getJSONArray("productList");
						for(int i=0;i<productListR.length();i++){
							JSONObject temp=productListR.getJSONObject(i);
							Product productTemp=new Product();
							productTemp.setId(temp.getString("id"));
							productTemp.setModifyDate(new Date(temp.getLong("modifyDate")));
							productTemp.setName(temp.getString("name"));
							productTemp.setFullName(temp.getString("fullName"));
							// Prices arrive as JSON numbers, read as double, and are wrapped with
							// BigDecimal.valueOf.
							productTemp.setPrice(BigDecimal.valueOf(temp.getDouble("price")));
							productTemp.setMarketPrice(BigDecimal.valueOf(temp.getDouble("marketPrice")));
							productTemp.setImage(temp.getString("image"));

							JSONObject brandTemp=temp.getJSONObject("brand");
							productTemp.setBrandName(brandTemp.getString("name"));
							productTemp.setBrandFullName(brandTemp.getString("fullName"));

							Compuse compuse = new Compuse();
							JSONObject compuseTemp=temp.getJSONObject("compuse");
							compuse.setId(compuseTemp.getString("id"));
							compuse.setName(compuseTemp.getString("name"));
							compuse.setAddress(compuseTemp.getString("address"));
							// Coordinates that arrive as JSON null are stored as 0.
							compuse.setLongitude("null".equals(compuseTemp.getString("longitude"))? 0 : compuseTemp.getDouble("longitude"));
							compuse.setLatitude("null".equals(compuseTemp.getString("latitude"))? 0 : compuseTemp.getDouble("latitude"));
							productTemp.setCompuse(compuse);

							JSONArray promotionsJA=temp.getJSONArray("validPromotions");
							List<Promotion> promotions=new ArrayList<Promotion>();
							for(int k=0;k<promotionsJA.length();k++){
								JSONObject promotionsJO=promotionsJA.getJSONObject(k);
								Promotion mpPromotion=new Promotion();
								mpPromotion.setId(promotionsJO.getLong("id"));
								mpPromotion.setModifyDate(new Date(promotionsJO.getLong("modifyDate")));
								mpPromotion.setName(promotionsJO.getString("name"));
								mpPromotion.setTitle(promotionsJO.getString("title"));
								mpPromotion.setBeginDate(new Date(promotionsJO.getLong("beginDate")));
								mpPromotion.setEndDate(new Date(promotionsJO.getLong("endDate")));
								mpPromotion.setMinimumQuantity(promotionsJO.getInt("minimumQuantity"));
								mpPromotion.setMaximumQuantity(promotionsJO.getInt("maximumQuantity"));
								mpPromotion.setMinimumPrice(BigDecimal.valueOf(promotionsJO.getDouble("minimumPrice")));
								mpPromotion.setMaximumPrice(BigDecimal.valueOf(promotionsJO.getDouble("maximumPrice")));
								mpPromotion.setIsCouponAllowed(promotionsJO.getBoolean("isCouponAllowed"));
								promotions.add(mpPromotion);
							}
							productTemp.setPromotions(promotions);

							productTemp.setState(temp.getString("state"));
							productTemp.setMaxStuCount(temp.getInt("stock"));
							// sales and reviewCount that arrive as JSON null become 0.
							productTemp.setHaveSignCount("null".equals(temp.getString("sales"))? 0 : temp.getInt("sales"));
							productTemp.setArrange(temp.getString("arrange"));
							productTemp.setReviewCount("null".equals(temp.getString("reviewCount"))? 0 : temp.getInt("reviewCount"));
							productTemp.setTime(temp.getString("time"));

							// beginDate arrives as epoch milliseconds; a JSON null leaves it null. A
							// non-numeric value ends the loop in the JSONException handler.
							productTemp.setBeginDate("null".equals(temp.getString("beginDate"))? null : new Date(temp.getLong("beginDate")));
							productTemp.setSuitableCrowd(temp.getString("suitableCrowd"));
							productTemp.setTeachingTarget(temp.getString("teachingTarget"));
							productTemp.setRetreatRule(temp.getString("retreatRule"));

							newlist.add(productTemp);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return newlist;
			}

			@Override
			public void update(List<?> paramList) {
				AbLogUtil.d(SearchActivity.class, "返回", true);
				List<Product> newList=(List<Product>) paramList;

				mProducts.clear();
				if (newList == null || newList.size() == 0) {
					myLAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.GONE);
					nothingSearch_line.setVisibility(View.VISIBLE);
				}
				if (newList != null && newList.size() > 0) {
					mProducts.addAll(newList);
					myLAdapter.onChanged(mProducts);
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
					nothingSearch_line.setVisibility(View.GONE);
					newList.clear();
				}
				hideProgressBar();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});

		mAbTask.execute(item);
	} 
	
	

	/**
	 * Fetches and appends the next lesson page. pageNumber is incremented before the check, so
	 * after a refresh the first footer load asks for page 2. When ishasMore is false no request is
	 * made and an empty list returns; for example, if page 2 reports hasMore false, the next pull
	 * moves the counter to 3 and appends nothing.
	 */
	private void loadMoreLessonTask(){
		//也可以不需要再次设置
		AbLogUtil.prepareLog(SearchActivity.class);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			List<Product> newlist=null;
			@Override
			public List<?> getList() {
				pageNumber++;
				if (!ishasMore) {
					newlist=new ArrayList<Product>();
				}else {
					keyword=search_ed.getText().toString();
					List<String> attributes = new ArrayList<String>();
					if(time != 0){
						if (time==5) {
							attributes.add("beginDate="+String.valueOf(beginDate));
							attributes.add("endDate="+String.valueOf(endDate));
						}else{
							attributes.add("dateLimit=" + dateLimit);
						}
					}

					String url = "https://www.lessons.example/app/product/search.jhtml";
					attributes.add("keyword=" + keyword);
					attributes.add("pageNumber=" + pageNumber);
					attributes.add("orderType=" + orderType);
					attributes.add("townId=" + townId);
					attributes.add("categoryId=" + categoryId);
					attributes.add("minPrice="+ minPrice);
					attributes.add("maxPrice="+ maxPrice);
					if(promotionId!=0){
					   attributes.add("promotionId=" + promotionId);
					}


					String sign = null;
					new Util();
					try {
						sign = Util.sign(attributes);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					HttpPost httpPost = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					if(time != 0){
						if (time==5) {
							params.add(new BasicNameValuePair("beginDate", beginDate.toString()));
							params.add(new BasicNameValuePair("endDate", endDate.toString()));
						}else{
							params.add(new BasicNameValuePair("dateLimit", dateLimit));
						}
					}
					params.add(new BasicNameValuePair("keyword", keyword));
					params.add(new BasicNameValuePair("orderType", orderType));
					params.add(new BasicNameValuePair("minPrice", String.valueOf(minPrice)));
					params.add(new BasicNameValuePair("maxPrice", String.valueOf(maxPrice)));
					params.add(new BasicNameValuePair("townId", townId.toString()));
					params.add(new BasicNameValuePair("pageNumber", String.valueOf(pageNumber)));
					params.add(new BasicNameValuePair("categoryId", categoryId.toString()));
					if(promotionId!=0){
					   params.add(new BasicNameValuePair("promotionId", String.valueOf(promotionId)));
					}
					params.add(new BasicNameValuePair("sign", sign));
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpClient httpclient = new DefaultHttpClient();
						HttpResponse httpResponse = httpclient.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(httpResponse.getEntity());
							System.out.println("result:"+result);
							JSONObject contentR=new JSONObject(result);
							JSONObject contentinfo = contentR.getJSONObject("content");
							ishasMore = contentinfo.getBoolean("hasMore");
							newlist = new ArrayList<Product>();
							JSONArray productListR=contentinfo.getJSONArray("productList");
							for(int i=0;i<productListR.length();i++){
								JSONObject temp=productListR.getJSONObject(i);
								Product productTemp=new Product();
								productTemp.setId(temp.getString("id"));
								productTemp.setModifyDate(new Date(temp.getLong("modifyDate")));
								productTemp.setName(temp.getString("name"));
								productTemp.setFullName(temp.getString("fullName"));
								productTemp.setPrice(BigDecimal.valueOf(temp.getDouble("price")));
								productTemp.setMarketPrice(BigDecimal.valueOf(temp.getDouble("marketPrice")));
								productTemp.setImage(temp.getString("image"));

								JSONObject brandTemp=temp.getJSONObject("brand");
								productTemp.setBrandName(brandTemp.getString("name"));
								productTemp.setBrandFullName(brandTemp.getString("fullName"));

								Compuse compuse = new Compuse();
								JSONObject compuseTemp=temp.getJSONObject("compuse");
								compuse.setId(compuseTemp.getString("id"));
								compuse.setName(compuseTemp.getString("name"));
								compuse.setAddress(compuseTemp.getString("address"));
								compuse.setLongitude("null".equals(compuseTemp.getString("longitude"))? 0 : compuseTemp.getDouble("longitude"));
								compuse.setLatitude("null".equals(compuseTemp.getString("latitude"))? 0 : compuseTemp.getDouble("latitude"));
								productTemp.setCompuse(compuse);

								JSONArray promotionsJA=temp.getJSONArray("validPromotions");
								List<Promotion> promotions=new ArrayList<Promotion>();
								for(int k=0;k<promotionsJA.length();k++){
									JSONObject promotionsJO=promotionsJA.getJSONObject(k);
									Promotion mpPromotion=new Promotion();
									mpPromotion.setId(promotionsJO.getLong("id"));
									mpPromotion.setModifyDate(new Date(promotionsJO.getLong("modifyDate")));
									mpPromotion.setName(promotionsJO.getString("name"));
									mpPromotion.setTitle(promotionsJO.getString("title"));
									mpPromotion.setBeginDate(new Date(promotionsJO.getLong("beginDate")));
									mpPromotion.setEndDate(new Date(promotionsJO.getLong("endDate")));
									mpPromotion.setMinimumQuantity(promotionsJO.getInt("minimumQuantity"));
									mpPromotion.setMaximumQuantity(promotionsJO.getInt("maximumQuantity"));
									mpPromotion.setMinimumPrice(BigDecimal.valueOf(promotionsJO.getDouble("minimumPrice")));
									mpPromotion.setMaximumPrice(BigDecimal.valueOf(promotionsJO.getDouble("maximumPrice")));
									mpPromotion.setIsCouponAllowed(promotionsJO.getBoolean("isCouponAllowed"));
									promotions.add(mpPromotion);
								}
								productTemp.setPromotions(promotions);

								productTemp.setState(temp.getString("state"));
								productTemp.setMaxStuCount(temp.getInt("stock"));
								productTemp.setHaveSignCount("null".equals(temp.getString("sales"))? 0 : temp.getInt("sales"));
								productTemp.setArrange(temp.getString("arrange"));
								productTemp.setReviewCount("null".equals(temp.getString("reviewCount"))? 0 : temp.getInt("reviewCount"));
								productTemp.setTime(temp.getString("time"));

								productTemp.setBeginDate("null".equals(temp.getString("beginDate"))? null : new Date(temp.getLong("beginDate")));
								productTemp.setSuitableCrowd(temp.getString("suitableCrowd"));
								productTemp.setTeachingTarget(temp.getString("teachingTarget"));
								productTemp.setRetreatRule(temp.getString("retreatRule"));

								newlist.add(productTemp);
							}

						}}
				catch (JSONException e) {
					e.printStackTrace();
				}catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
				return newlist;
			}

			@Override
			public void update(List<?> paramList) {

				AbLogUtil.d(SearchActivity.class, "返回", true);
				
				List<Product> newList=(List<Product>) paramList;
				
				// Appends without clearing, so an empty or failed page leaves the shown list
				// unchanged. Only the footer is finished here; the sort, area and filter spinners
				// are left to the refresh path.
				if (newList == null || newList.size() == 0) {
					myLAdapter.notifyDataSetChanged();
				}
				if (newList != null && newList.size() > 0) {
					mProducts.addAll(newList);
					myLAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
					nothingSearch_line.setVisibility(View.GONE);
					newList.clear();
				}
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
		mAbTask.execute(item);
	}
	/**
	 * Brand counterpart of loadMoreLessonTask. BpageNumber is incremented first and isBrandhasMore
	 * gates the request, which sends keyword, orderType, townId and an optional promotionId with
	 * their signature, and appends the parsed brands.
	 */
	private void loadMoreBrandTask(){
		//也可以不需要再次设置
		AbLogUtil.prepareLog(SearchActivity.class);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			List<Brand> olist=null;
			@Override
			public List<?> getList() {
				BpageNumber++;
				if (!isBrandhasMore) {
					olist=new ArrayList<Brand>();
				}else {
					keyword=search_ed.getText().toString();
					String url = "https://www.lessons.example/app/brand/search.jhtml";
					List<String> attributes = new ArrayList<String>();
					attributes.add("keyword=" + keyword);
					attributes.add("orderType=" + orderType);
					attributes.add("townId=" + townId);
					if(promotionId!=0){
					   attributes.add("promotionId=" + promotionId);
					}

					String sign = null;
					new Util();
					try {
						sign = Util.sign(attributes);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					HttpPost httpPost = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(new BasicNameValuePair("keyword", keyword));
					params.add(new BasicNameValuePair("orderType", orderType));
					params.add(new BasicNameValuePair("townId", townId.toString()));
					if(promotionId!=0){
					   params.add(new BasicNameValuePair("promotionId", String.valueOf(promotionId)));
					}
					params.add(new BasicNameValuePair("sign", sign));
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
						HttpClient httpclient = new DefaultHttpClient();
						HttpResponse httpResponse = httpclient.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(httpResponse.getEntity());
							System.out.println("result:"+result);
							JSONObject reply=new JSONObject(result);
							// A JSON null "content" returns an empty list, so nothing is appended.
							if("null".equals(reply.getString("content"))){
							 	   return new ArrayList<Brand>();
							}
							JSONObject contentinfo=reply.getJSONObject("content");

							JSONArray brandListJA=contentinfo.getJSONArray("brandList");
							olist=new ArrayList<Brand>();
							for (int i=0;i<brandListJA.length();i++) {
								brand=new Brand();
								JSONObject brandTemp=(JSONObject) brandListJA.get(i);
								brand.setId(brandTemp.getLong("id"));
								brand.setName(brandTemp.getString("name"));
								brand.setLogo(brandTemp.getString("logo"));
								brand.setScore(brandTemp.getInt("score"));
								brand.setLabel(brandTemp.getString("label"));

								JSONArray promotionsJA=brandTemp.getJSONArray("promotions");
								List<Promotion> promotions=new ArrayList<Promotion>();
								for (int j=0;j<promotionsJA.length();j++) {
									JSONObject object=(JSONObject) promotionsJA.get(j);
									Promotion promotion=new Promotion();
									promotions.add(promotion);
								}
								brand.setPromotions(promotions);

								JSONArray compusesJA=brandTemp.getJSONArray("compuses");
								List<Compuse> compuses = new ArrayList<Compuse>();
								for (int j=0;j<compusesJA.length();j++) {
									Compuse compuse=new Compuse();
									JSONObject schoolName=(JSONObject) compusesJA.get(j);
									compuse.setName(schoolName.getString("name"));
									compuses.add(compuse);
									brand.setCompuses(compuses);
								}
								olist.add(brand);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return olist;
			}

			@Override
			public void update(List<?> paramList) {
				AbLogUtil.d(SearchActivity.class, "返回", true);
				// Appends to mBrand only when the page has entries; the footer spinner is finished
				// in every case.
				List<Brand> newList=(List<Brand>) paramList;
				if (newList == null || newList.size() == 0) {
					myAdapter.notifyDataSetChanged();
				}
				if (newList != null && newList.size() > 0) {
					mBrand.addAll(newList);
					myAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
					nothingSearch_line.setVisibility(View.GONE);
					newList.clear();
				}

				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
		mAbTask.execute(item);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		rankCount = 5;
		orderType = "scoreDesc";
	}
	@Override
	protected void onResume() {
		super.onResume();

		initStatus();
		refreshTask();
	}
	/***
	 * 初始化
	 */
	private void initStatus(){
		// Copies the "isload" flag from the "userToken" preferences into the static field; the
		// default is false.
		SharedPreferences mySharedPreferences = getSharedPreferences("userToken",
				Activity.MODE_PRIVATE);
		isload=mySharedPreferences.getBoolean("isload", false);
	}
	/**
	 * Shared click handler that switches on the view id. Each dropdown turns its button text and
	 * arrow blue before showing, and the popup's dismiss listener turns them gray again.
	 */
	class Click implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_ima:
				// Same submit path as the keyboard search action: switch to the result panel, hide
				// the keyboard, then query.
				old_line.setVisibility(View.GONE);
				ne_line.setVisibility(View.VISIBLE);
				if(!hideKeyboard())
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				mAbPullToRefreshView.headerRefreshing();
				refreshTask();
				break;

			case R.id.back_ima:
				if(!hideKeyboard())
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				finish();
				break;

			case R.id.pop_btn:
				// The mode button toggles its dropdown open and closed.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {

					pop.showAsDropDown(v);
				}
				break;

			case R.id.rank_btn:
				// Rebuilt before showing so the entry count matches the current mode through
				// rankCount.
				pop_rank();
				rank_btn.setTextColor(Color.rgb(51, 181, 229));

				@SuppressWarnings("deprecation")
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_zkblue);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				rank_btn.setCompoundDrawables(null, null, drawable, null);
				pop_rank.showAsDropDown(v);
				break;

			case R.id.area_btn:
				Log.i("hrk", "do");
				area_btn.setTextColor(Color.rgb(51, 181, 229));

				@SuppressWarnings("deprecation")
				Drawable drawable3 = getResources().getDrawable(
						R.drawable.icon_zkblue);
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
						drawable3.getMinimumHeight());
				area_btn.setCompoundDrawables(null, null, drawable3, null);
				// Unlike the sort and filter popups, the area popup is not rebuilt, so mAreas and
				// the current selection carry over between openings.
				pop_area.showAsDropDown(v);
				break;

			case R.id.filtrate_btn:
				// Rebuilt before showing so the price and date texts and the highlighted row are
				// current.
				pop_filtrate();
				filtrate_btn.setTextColor(Color.rgb(51, 181, 229));

				@SuppressWarnings("deprecation")
				Drawable drawable4 = getResources().getDrawable(
						R.drawable.icon_zkblue);
				drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
						drawable4.getMinimumHeight());
				filtrate_btn.setCompoundDrawables(null, null, drawable4, null);
				pop_filtrate.showAsDropDown(v);
				break;
			default:
				break;
			}
		}

	}
	/**
	 * 监听编辑框内容变化，控制删除按钮的显示
	 *
	 */
	class EditChangedListener implements TextWatcher {
		/**
		 * 编辑框的内容发生改变之前的回调方法
		 *
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}
		/**
		 * 编辑框的内容正在发生改变时的回调方法
		 *
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// INVISIBLE rather than GONE keeps the clear button's space in the layout, so the box
			// does not shift as its text appears and disappears.
			if (s.length() > 0) {
				edit_delete_imageView.setVisibility(View.VISIBLE);

			} else {
				edit_delete_imageView.setVisibility(View.INVISIBLE);
			}
		}
		/**
		 * 编辑框的内容发生改变之后的回调方法
		 *
		 */
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
