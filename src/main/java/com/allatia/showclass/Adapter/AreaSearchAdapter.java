/*
 * Lists Area names in areas_b_item rows and marks the row whose name equals seletedName with a
 * light grey background and blue text. Every other row gets a white background and grey text.
 * onChanged replaces the selected name and calls notifyDataSetChanged, so the visible rows redraw
 * with the new mark. getView needs the context that only the three-argument constructor sets.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatia.showclass.Enitity.Area;
import com.allatia.showclass.R;

import java.util.List;

public class AreaSearchAdapter extends BaseAdapter {
	private List<Area> areas;
	private Context context;
	private String seletedName;

	/**
	 * Sets only the list, and context stays null, so getView cannot inflate or look up colours for
	 * an adapter built this way.
	 */
	public AreaSearchAdapter(List<Area> areas) {
		this.areas = areas;
		notifyDataSetChanged();
	}

	public AreaSearchAdapter(Context context, List<Area> areas,
			String seletedName) {
		this.seletedName = seletedName;
		this.context = context;
		this.areas = areas;
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : " + areas.size());
		return areas.size();
	}

	@Override
	public Area getItem(int i) {
		return areas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View mView, ViewGroup viewGroup) {
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.areas_b_item,
					null);
		}
		TextView area_tv = (TextView) mView.findViewById(R.id.area_tv);
		area_tv.setText(areas.get(i).getName());
		// The area's name must be non-null. A null seletedName matches no row, so nothing is
		// marked.
		if (areas.get(i).getName().equals(this.seletedName)) {
			area_tv.setBackgroundColor(Color.rgb(242, 242, 242));
			area_tv.setTextColor(Color.rgb(51, 181, 229));
		} else {
			// Both colours are set in each branch, so a recycled row that was marked does not keep
			// its highlight.
			area_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			area_tv.setTextColor(Color.rgb(107, 107, 107));
		}
		return mView;
	}

	public void onChanged(String seletedName) {
		this.seletedName = seletedName;
		this.notifyDataSetChanged();
	}

}
