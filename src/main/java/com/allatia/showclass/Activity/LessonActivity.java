/*
 * Lists the courses of one brand. The Brand object arrives as a Serializable extra, and its
 * product list and name go into AllLessonAdapter. When there are no products, the list is hidden
 * and an empty-state panel is shown instead. Each onResume copies the stored login flag from the
 * "userToken" preferences into the static isload, where other classes can read it.
 */
package com.allatia.showclass.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.Adapter.AllLessonAdapter;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.R;

import java.util.ArrayList;
import java.util.List;

public class LessonActivity extends AbActivity {

  /**
   * Static, so every instance shares one value. It is overwritten from preferences on each
   * onResume.
   */
  public static Boolean isload = false;
  private List<Product> mProducts = new ArrayList<Product>();
  public static String TAG = LessonActivity.class.getSimpleName();
  private ListView listView1;
  private AllLessonAdapter mAllLessonAdapter;
  private TextView actionbar_name_textview;
  private ImageView backImageView;
  private ProgressBar actionbar_progress;
  private LinearLayout nothing_LL;

  private Brand mBrand = new Brand();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alllesson);
    // Replaces the default Brand and can be null when the extra is absent. In that case mProducts
    // keeps its empty list.
    mBrand = (Brand) getIntent().getSerializableExtra("com.BrandActivity.ser");

    if (null != mBrand) {
      mProducts = mBrand.getProducts();
    }

    findView();
  }

  private void findView() {
    backImageView = (ImageView) findViewById(R.id.backImageView);
    backImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
    actionbar_name_textview.setText("全部课程");
    nothing_LL = (LinearLayout) findViewById(R.id.nothing_LL);
    listView1 = (ListView) findViewById(R.id.listView1);
    // The brand name passed is null when no Brand was received.
    mAllLessonAdapter = new AllLessonAdapter(getApplicationContext(), mProducts, null != mBrand ? mBrand.getName() : null);
    listView1.setAdapter(mAllLessonAdapter);
    // getProducts may return null or an empty list, and either case shows the empty-state panel.
    if (mProducts == null || mProducts.size() == 0) {
      listView1.setVisibility(View.GONE);
      nothing_LL.setVisibility(View.VISIBLE);
    }
    actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
    // Nothing loads on this screen, so the toolbar progress bar is hidden at once.
    actionbar_progress.setVisibility(View.GONE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    initStatus();

  }

  private void initStatus() {
    // 登录状态
    SharedPreferences mySharedPreferences = getApplication().getSharedPreferences("userToken", MODE_PRIVATE);
    // Defaults to false when the flag was never stored.
    isload = mySharedPreferences.getBoolean("isload", false);
  }

}
