package com.allatia.showclass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allatia.showclass.Enitity.City;
import com.allatia.showclass.R;

import java.util.Arrays;
import java.util.List;

/**
 * City names grouped by first letter. The first city of each letter shows the letter above it,
 * and the letter bar jumps through the SectionIndexer methods.
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer {
	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	private List<City> list;
	private Context context;

	public CityListAdapter(Context context, List<City> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Shows another list (the filtered one) from now on.
	 */
	public void updateListView(List<City> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public City getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.city_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.letter_tv = (TextView) mView.findViewById(R.id.city_letter_tv);
			mViewHolder.name_tv = (TextView) mView.findViewById(R.id.city_name_tv);
			mView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) mView.getTag();
		}
		City city = list.get(position);
		// 每个字母的第一个城市上方显示该字母
		String letter = city.getFirstLetter();
		if (position == 0 || !letter.equals(list.get(position - 1).getFirstLetter())) {
			mViewHolder.letter_tv.setVisibility(View.VISIBLE);
			mViewHolder.letter_tv.setText(letter);
		} else {
			mViewHolder.letter_tv.setVisibility(View.GONE);
		}
		mViewHolder.name_tv.setText(city.getName());
		return mView;
	}

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	/**
	 * Position of the first city whose first letter is SECTIONS[section], or -1 if there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (SECTIONS[section].equals(list.get(i).getFirstLetter())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index in SECTIONS of the city's first letter, or -1 if it is not A-Z.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return Arrays.asList(SECTIONS).indexOf(list.get(position).getFirstLetter());
	}

	class ViewHolder {
		TextView letter_tv;
		TextView name_tv;
	}

}
