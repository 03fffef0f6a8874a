/*
 * Shows Brand items in brand_item rows with the name, a promotion badge, label chips, a numeric
 * score with a star string, campus names and a logo. getView rebuilds the label and campus
 * containers on every call, clearing each before adding new TextViews, because a recycled row
 * still holds its earlier children. Logos load through a NetworkImageView bound to an ImageLoader
 * that uses a BitmapCache over the adapter's own Volley queue. getView needs the context, queue
 * and loader that only the two-argument constructor sets.
 */
package com.allatia.showclass.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Compuse;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;
import com.allatia.showclass.meaning.BitmapCache;

import java.util.List;

public class BrandAdapter extends BaseAdapter {
	private List<Brand> brands;
	private Context context;
	public static final String SER_KEY = "com.intent.activity.ser";
	private RequestQueue queue;
	private ImageLoader imageLoader;

	/**
	 * Sets only the list, and context and imageLoader stay null, so getView cannot build rows for
	 * an adapter built this way.
	 */
	public BrandAdapter(List<Brand> brands) {
		this.brands = brands;
		notifyDataSetChanged();
	}

	public BrandAdapter(Context context, List<Brand> brands) {
		this.context = context;
		this.brands = brands;
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : " + brands.size());
		return brands.size();
	}

	@Override
	public Brand getItem(int i) {
		return brands.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is the id, so ids follow list order.
		return i;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int i, View mView, ViewGroup viewGroup) {

		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.brand_item,
					null);
		}

		TextView brand_name = (TextView) mView.findViewById(R.id.brand_name);
		LinearLayout brand_compuse_LL = (LinearLayout) mView
				.findViewById(R.id.brand_compuse_LL);
		TextView brand_score_textView = (TextView) mView
				.findViewById(R.id.brand_score_textView);
		TextView brand_stars_textView = (TextView) mView
				.findViewById(R.id.brand_stars_textView);
		LinearLayout brand_lables_LL = (LinearLayout) mView
				.findViewById(R.id.brand_lables_LL);

		ImageView brand_manjian_imageView = (ImageView) mView
				.findViewById(R.id.brand_manjian_imageView);
		// Shown for a brand with promotions, hidden (as the layout has it) for one without.
		if(brands.get(i).getPromotions().size() != 0)
		{
			brand_manjian_imageView.setVisibility(View.VISIBLE);
		}
		else
		{
			brand_manjian_imageView.setVisibility(View.GONE);
		}

		brand_name.setText(brands.get(i).getName());

		// Clearing first keeps one brand's chips from piling onto a reused row.
		brand_lables_LL.removeAllViews();
		// Only the literal text "null" means no labels; a Java null label would reach split and
		// throw.
		if(!"null".equals(brands.get(i).getLabel()))
		{
			// Labels are split on single spaces, so "math art" becomes two chips, "math" and
			// "art".
			String[] labels = brands.get(i).getLabel().split(" ");
			for(int j=0;j<labels.length;j++)
			{
				TextView lavbesTextView=new TextView(context);
				LinearLayout.LayoutParams lavbesLP = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
				// Padding of 3 by 1 dp and a 5 dp right margin go through Util.dip2px, so the
				// chips keep the same size across screen densities.
				lavbesTextView.setPadding(Util.dip2px(context, 3),
						Util.dip2px(context, 1), Util.dip2px(context, 3), Util.dip2px(context, 1));
				lavbesLP.setMargins(0, 0, Util.dip2px(context, 5), 0);
				lavbesTextView.setLayoutParams(lavbesLP);
				lavbesTextView.setSingleLine();
				lavbesTextView.setTextColor(context.getResources().getColor(R.color.gray));

				lavbesTextView.setTextSize(12);
				lavbesTextView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.all_s_stoke_corners));
				lavbesTextView.setText(labels[j]);
				brand_lables_LL.addView(lavbesTextView);
			}
		}

		// The integer score gets ".0" appended, so 4 shows as "4.0".
		brand_score_textView.setText(brands.get(i).getScore() + ".0");

		// Scores 0 to 5 pick that many filled stars, and any other value shows five empty stars,
		// as 0 does.
		switch(brands.get(i).getScore())
		{
			case 0:
				brand_stars_textView.setText("☆☆☆☆☆ ");
				break;
			case 1:
				brand_stars_textView.setText("★☆☆☆☆ ");
				break;
			case 2:
				brand_stars_textView.setText("★★☆☆☆ ");
				break;
			case 3:
				brand_stars_textView.setText("★★★☆☆ ");
				break;
			case 4:
				brand_stars_textView.setText("★★★★☆ ");
				break;
			case 5:
				brand_stars_textView.setText("★★★★★ ");
				break;
			default:
				brand_stars_textView.setText("☆☆☆☆☆ ");
				break;
		}

		List<Compuse> compuses = brands.get(i).getCompuses();
		// Cleared before rebuilding for the same reason as the label container.
		brand_compuse_LL.removeAllViews();
		TextView compusepTextView = new TextView(context);
		// This single params object goes to the prefix label and to every campus view, so all of
		// them get the same left margin.
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 设置控件间距
		params.setMargins(Util.px2dip(context, 10), 0, 0, 0);
		compusepTextView.setTextColor(context.getResources().getColor(R.color.gray));
		compusepTextView.setTextSize(12);
		compusepTextView.setLayoutParams(params);
		compusepTextView.setText("校区:");
		brand_compuse_LL.addView(compusepTextView);

		// Holds the space-joined names already added, so a campus that appears twice in the list
		// is shown once.
		String reordCompuse = "";
		for (int j = 0; j < compuses.size(); j++) {
			// The name is looked up with indexOf in that running text, so for example a second
			// "东城" after "东城" is skipped.
			if (reordCompuse.indexOf(compuses.get(j).getName()) == -1) {
				TextView compuseTextView = new TextView(context);
				compuseTextView.setTextColor(context.getResources().getColor(
						R.color.gray));
				compuseTextView.setTextSize(12);
				compuseTextView.setLayoutParams(params);
				compuseTextView.setText(compuses.get(j).getName());
				brand_compuse_LL.addView(compuseTextView);
				reordCompuse += compuses.get(j).getName() + " ";
			}
		}

		// A fresh holder is made and stored as the row's tag on every call, recycled view or not.
		ViewHolder holder = new ViewHolder();
		holder.img = (NetworkImageView) mView.findViewById(R.id.brandlogo_ima);

		mView.setTag(holder);

		// The logo is requested only for a non-empty url. image_loading shows while it loads, and
		// ic_launcher shows on error. Without a url the row drops an earlier brand's logo and shows
		// image_loading, as the layout does.
		if (brands.get(i).getLogo() != null
				&& !brands.get(i).getLogo().equals("")) {
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setErrorImageResId(R.drawable.ic_launcher);
			holder.img.setImageUrl(brands.get(i).getLogo(), imageLoader);
		} else {
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setImageUrl(null, imageLoader);
		}

		return mView;
	}

	class ViewHolder {
		NetworkImageView img;
	}
}
