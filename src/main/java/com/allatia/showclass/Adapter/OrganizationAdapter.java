/*
 * Shows orders as rows of org_item with the product's name, introduction and image, and can offer
 * a button that removes a brand from the user's favourites on the server. Whether the button shows
 * depends on isDelete, given to the four-argument constructor along with userId; that constructor
 * also creates the HTTP helper and the Volley image loader that getView and the delete call use. A
 * delete signs userId and brandId with Util.sign, posts them, and on code "200" drops the matching
 * row from the shared list and redraws. A tap on the row opens BrandActivity with the product id
 * as a long.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Activity.BrandActivity;
import com.allatia.showclass.Activity.MycollectActivity;
import com.allatia.showclass.Enitity.Order;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;
import com.allatia.showclass.meaning.BitmapCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationAdapter extends BaseAdapter{

	private Context context;
	private List<Order> orderlist;
	public final static String SER_KEY = "com.intent.activity.ser";
	MycollectActivity activity = new MycollectActivity();
	private RequestQueue queue;// Volley
	private ImageLoader imageLoader;
	/**
	 * 2 shows the delete button and 1 hides it; any other value leaves the button as the layout or
	 * the recycled row last set it.
	 */
	private int isDelete;
    /**
     * Sent to the server and included in the signed values of each delete request.
     */
    private String userId;

    public OrganizationAdapter(Context context, List<Order> orderlist, int isDelete, String userId){
		this.context = context;
		this.orderlist = orderlist;
		this.isDelete = isDelete;
	    this.userId = userId;
		mAbHttpUtil = AbHttpUtil.getInstance(context);
	    // Applies a timeout of 10000 to every request this helper sends.
	    mAbHttpUtil.setTimeout(10000);
		// Each adapter instance builds its own Volley queue and bitmap cache for its row images.
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue,new BitmapCache());
	}
	
	public OrganizationAdapter(List<Order> orderlist){
		this.orderlist = orderlist;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : "+orderlist.size());
		return orderlist.size();
	}

	@Override
	public Order getItem(int position) {
		return orderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.org_item, null);
		}

		final Product product = orderlist.get(position).getProduct();

		Button delete_brand = (Button) convertView.findViewById(R.id.delete_brand);
		if(isDelete == 2){
            delete_brand.setVisibility(View.VISIBLE);//显示删除按钮
        }else if(isDelete == 1){
            delete_brand.setVisibility(View.GONE);//隐藏删除按钮
        }
		
		delete_brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The product is captured when the row is bound, and the listener is replaced on
				// every bind, so a recycled row deletes the product it now shows.
				del_collectBrand(product.getId());
			}
		});
		TextView org_name = (TextView) convertView.findViewById(R.id.org_name);
		TextView org_advice = (TextView) convertView.findViewById(R.id.org_advice);
		org_name.setText(product.getName());
		org_advice.setText(product.getIntroduction());
		
		ViewHolder holder = new ViewHolder();
		holder.img = (NetworkImageView) convertView.findViewById(R.id.org_imageView);
		convertView.setTag(holder);
		if(null == product.getImage() || "".equals(product.getImage())){
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setImageUrl(null, imageLoader);
		}else{
			holder.img.setDefaultImageResId(R.drawable.image_loading);
	        holder.img.setErrorImageResId(R.drawable.ic_launcher); 
			holder.img.setImageUrl(product.getImage(), imageLoader);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, BrandActivity.class);
				// Long.parseLong throws NumberFormatException if the product id is null or not a
				// decimal number.
				mIntent.putExtra("brandId", Long.parseLong(product.getId()));
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}
    /**
     * Declared after the constructor, but field initializers run before the constructor body, so
     * the null here never overwrites the helper set there.
     */
    private AbHttpUtil mAbHttpUtil = null;
    /*
     * 删除该品牌
     */
    private void del_collectBrand(final String brandId){
        // The signed strings hold the same userId and brandId values that are sent as request
        // parameters below.
        List<String> list = new ArrayList<String>();
        list.add("userId="+userId);
        list.add("brandId="+brandId);
        String target_url = "https://www.lessons.example/app/member/del_favoriteBrand.jhtml";
        String sign = null;
        try {
            // If signing throws, sign stays null and the request is still posted with that null
            // value.
            sign = Util.sign(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AbRequestParams params = new AbRequestParams();
        params.put("userId", userId);
        params.put("brandId", brandId+"");
        params.put("sign", sign);
        mAbHttpUtil.post(target_url, params,new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // Code 200 takes the brand's row off the list; another code shows msg, and a
                    // body without code or msg shows 删除失败.
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if ("200".equals(code)) {
                        // Ids are compared as strings and the loop stops at the first match, so a
                        // second row with the same brand stays in the list.
                        for (int i = 0; i < orderlist.size(); i++) {
                            if (brandId.equals(orderlist.get(i).getProduct().getId())) {
                                orderlist.remove(i);
                                break;
                            }
                        }
                        // Runs even when no row matched, which then only redraws the unchanged
                        // list.
                        notifyDataSetChanged();
                    } else {
                        AbToastUtil.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AbToastUtil.showToast(context, "删除失败，请重试");
                }
            }

            @Override
            public void onStart() {
                // The progress dialog opened here is closed in onFinish.
                AbDialogUtil.showProgressDialog(context, 0, "正在提交...");
            }

            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(context);
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Shows the message of the throwable reported for the failed request.
                AbToastUtil.showToast(context, error.getMessage());
            }
        });
    }

	class ViewHolder { 
        NetworkImageView img; 
    } 

	
	
}
