/*
 * Binds a list of Review to rows of the evaluation layout, showing review date, course name,
 * content, star rating and student name. Each member's head picture is fetched by
 * volley_ImageRequest with a raw ImageRequest on the adapter's own queue. Before sending, the
 * request tags the ImageView with its URL, so a recycled row only accepts the bitmap for its
 * latest URL. getView depends on the two-argument constructor for the Context and the queue.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Enitity.Review;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.DateTimeUtil;
import com.allatia.showclass.meaning.BitmapCache;

import java.util.List;

public class AllEvalutionAdapter extends BaseAdapter {
	private Context context;
	private List<Review> reviews;
	public static final String SER_KEY = "com.intent.activity.ser";
	private RequestQueue queue;
	private ImageLoader imageLoader;

	/**
	 * Holds only the most recently created request; each call to volley_ImageRequest overwrites
	 * it.
	 */
	private ImageRequest mImageRequest;
	
	/**
	 * Sets only the list; context and queue stay null, so getView needs the two-argument
	 * constructor.
	 */
	public AllEvalutionAdapter(List<Review> reviews) {
		this.reviews = reviews;
		this.notifyDataSetChanged();
	}
	
	public AllEvalutionAdapter(Context context, List<Review> reviews){
		this.context = context;
		this.reviews = reviews;
		this.queue = Volley.newRequestQueue(context);
		this.imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : "+reviews.size());
		return reviews.size();
	}

	@Override
	public Review getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View mView, ViewGroup parent) {
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.evaluation,
					null);
		}
		TextView evaluation_stu_name_textView = (TextView)mView.findViewById(R.id.evaluation_stu_name_textView);
		RatingBar evaluation_ratingBar = (RatingBar)mView.findViewById(R.id.evaluation_ratingBar);
		ImageView member_head_imageView = (ImageView)mView.findViewById(R.id.member_head_imageView);
		TextView review_content_textView = (TextView)mView.findViewById(R.id.review_content_textView);
		TextView evaluation_lesson_textView = (TextView)mView.findViewById(R.id.evaluation_lesson_textView);
		TextView review_time_textView = (TextView)mView.findViewById(R.id.review_time_textView);
		// The date comes from the review's modify date via DateTimeUtil.getFormatDate, without the
		// time.
		review_time_textView.setText(DateTimeUtil.getFormatDate(reviews.get(position).getModifyDate()));
		evaluation_lesson_textView.setText("所学课程:"+reviews.get(position).getProduct().getName());
		review_content_textView.setText(reviews.get(position).getContent());
		// If the score type holds fractions, intValue drops them before rating is set, so 4.7
		// shows as 4 stars.
		evaluation_ratingBar.setRating(reviews.get(position).getScore().intValue());
		evaluation_stu_name_textView.setText("学生:"+reviews.get(position).getMember().getName());
		
		// The head URL is a path relative to the image host and is fetched only when it is
		// non-null and non-empty; otherwise the row shows image_loading, as the layout does.
		if (!(reviews.get(position).getMember().getHeadUrl() == null)&&!reviews.get(position).getMember().getHeadUrl().equals("")) {
			// The relative head path is joined to a fixed image host prefix to form the request
			// URL.
			volley_ImageRequest("http://cdn-images.example/"+reviews.get(position).getMember().getHeadUrl(), member_head_imageView);
        } else {
			// Clearing the tag makes a response still pending for this reused view fail the URL
			// check, so an older head can't overwrite the placeholder.
			member_head_imageView.setTag(null);
			member_head_imageView.setImageResource(R.drawable.image_loading);
		}
		return mView;
	}

	class ViewHolder {
		NetworkImageView img;
	}
	/**
	 * Loads a bitmap into the given view through the adapter's queue. Passing 0 for maximum width
	 * and height decodes the image at full size in ARGB_8888. The view is tagged with its url, so
	 * that a late bitmap for a row since reused is dropped.
	 */
	private void volley_ImageRequest(final String mUrl,final ImageView mImageView){
	    
	    // The tag is set before the request is queued, so the response compares against the URL of
	    // the latest bind.
	    mImageView.setTag(mUrl);
	    mImageRequest = new ImageRequest(mUrl,new Response.Listener<Bitmap>() {

	      @Override
	      public void onResponse(Bitmap response) {
	        // Drops the bitmap if the row has since been bound to another URL or had its tag
	        // cleared.
	        if (mUrl.equals(mImageView.getTag())) {
	          mImageView.setImageBitmap(response);
	        }
	      }
	    }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

	      @Override
	      public void onErrorResponse(VolleyError error) {
	        System.out.println("获取图片失败,所以加载一个默认图片");
	        // On any load error the view shows ic_launcher in place of the head.
	        mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
	      }
	    });
	    // The request is dispatched by the adapter's queue, and Volley delivers both callbacks on
	    // the main thread.
	    queue.add(mImageRequest);
	  }

}
