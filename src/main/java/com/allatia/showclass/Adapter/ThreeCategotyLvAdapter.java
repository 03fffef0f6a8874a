/*
 * Lists category names as rows of three_category_lv_item and highlights the row whose name equals
 * seletedName with a white background, giving the others listView_color. onChanged sets a new
 * selected name and redraws, which moves the highlight. Matching is by name, so every row with
 * that name is highlighted.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatia.showclass.Enitity.ProductCategory;
import com.allatia.showclass.R;

import java.util.List;

public class ThreeCategotyLvAdapter extends BaseAdapter{

	private Context context;
	private List<ProductCategory> productCategories;
	/**
	 * getView calls equals on this name, so it must be non-null before rows are drawn.
	 */
	private String seletedName;
	public ThreeCategotyLvAdapter(List<ProductCategory> productCategories){
		this.productCategories = productCategories;
		this.notifyDataSetChanged();
	}
	
	public ThreeCategotyLvAdapter(Context context, List<ProductCategory> productCategories , String seletedName){
		this.seletedName = seletedName;
		this.context = context;
		this.productCategories = productCategories;
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : "+productCategories.size());
		return productCategories.size();
	}

	@Override
	public ProductCategory getItem(int position) {
		return productCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.three_category_lv_item, null);
		}
		
		TextView f1_tv = (TextView) convertView.findViewById(R.id.f1_tv);

		f1_tv.setText(productCategories.get(position).getName());
		// Both branches set a color, so a recycled row never keeps the highlight of the row it
		// showed before.
		if(seletedName.equals(productCategories.get(position).getName())){
			f1_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
		}else {
			f1_tv.setBackgroundColor(context.getResources().getColor(R.color.listView_color));
		}
		return convertView;
	}

	/**
	 * Stores the new name and redraws, so only rows with this name end up white.
	 */
	public void onChanged(String name) {
		this.seletedName  = name;
		this.notifyDataSetChanged();
	}
	
}
