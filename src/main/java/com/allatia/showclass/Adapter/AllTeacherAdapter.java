/*
 * Shows Teacher items in brand_teacher_item rows with the teacher's name, product category name,
 * years of teaching and photo. getView fills the three texts, then either passes the photo url to
 * volley_ImageRequest or clears the ImageView's tag and shows image_loading. volley_ImageRequest
 * queues a Volley ImageRequest on the adapter's own queue and tags the ImageView with the url, so
 * a bitmap that arrives after the row was reused for another teacher is dropped. getView needs the
 * context that only the two-argument constructor sets.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Enitity.Teacher;
import com.allatia.showclass.R;
import com.allatia.showclass.meaning.BitmapCache;

import java.util.List;

public class AllTeacherAdapter extends BaseAdapter
{
    private List<Teacher> teachers;
    private Context context;
    public static final String SER_KEY = "com.intent.activity.ser";

    private RequestQueue queue;
    private ImageRequest mImageRequest;

    private ImageLoader imageLoader;

    /**
     * The queue and imageLoader are built here; rows load photos through volley_ImageRequest on
     * that queue, not through imageLoader.
     */
    public AllTeacherAdapter(Context context, List<Teacher> teachers)
    {
        this.context = context;
        this.teachers = teachers;
        queue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    /**
     * Sets only the list, so context, queue and imageLoader stay null and getView cannot inflate
     * rows or queue requests for an adapter built this way.
     */
    public AllTeacherAdapter(List<Teacher> teachers)
    {
        this.teachers = teachers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Called often by the view. The list must not be null.
        System.out.println("ListView Adapter size : " + teachers.size());
        return teachers.size();
    }

    @Override
    public Teacher getItem(int i) {
        return teachers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids change if the list is reordered.
        return i;
    }


    @Override
    public View getView(int i, View mView, ViewGroup viewGroup) {



        // A recycled row is reused as is, so every field below is set again for the current
        // teacher.
        if(mView == null){
            mView = LayoutInflater.from(context).inflate(R.layout.brand_teacher_item, null);
        }



        TextView teacher_tv = (TextView) mView.findViewById(R.id.teacher_tv);
        TextView org_tv = (TextView) mView.findViewById(R.id.org_tv);
        TextView exp_tv = (TextView) mView.findViewById(R.id.exp_tv);

        teacher_tv.setText(teachers.get(i).getName());
        // getProductCategory must return a non-null category, or this line throws.
        org_tv.setText(teachers.get(i).getProductCategory().getName());
        // The year count is joined with a fixed suffix, so a teachingyear of 3 shows as "3 年经验".
        exp_tv.setText(teachers.get(i).getTeachingyear() + " 年经验");

        ImageView brandteacher_ima = (ImageView) mView.findViewById(R.id.brandteacher_ima);

        // A null or empty photo url sends no request, and the ImageView shows image_loading, as the
        // layout does.
        if(teachers.get(i).getPhoto() != null && !teachers.get(i).getPhoto().equals(""))
        {
            volley_ImageRequest(teachers.get(i).getPhoto(), brandteacher_ima);
        }
        else
        {
            // Clearing the tag makes any pending response for this view's earlier url fail the tag
            // check in volley_ImageRequest, so it cannot overwrite the placeholder.
            brandteacher_ima.setTag(null);
            brandteacher_ima.setImageResource(R.drawable.image_loading);
        }
        return mView;
    }

    /**
     * Each call adds a request to the adapter's queue. Sizes of 0, 0 mean no downscaling. On error
     * the launcher icon replaces the image. The view is tagged with its url, so that a late bitmap
     * for a row since reused is dropped.
     */
    private void volley_ImageRequest(final String mUrl, final ImageView mImageView) {
        mImageView.setTag(mUrl);
        //创建请求
        mImageRequest = new ImageRequest(mUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        //onResponse返回的就是一个Bitmap对象，这里可以对它进行相应的处理，这里是设置给imageview
                        if (mUrl.equals(mImageView.getTag())) {
                            mImageView.setImageBitmap(response);
                        }
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("获取图片失败,所以加载一个默认图片");
                        // This path does not check the tag, so the icon goes to whatever row the
                        // view shows at that time.
                        mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
                    }
                });
        queue.add(mImageRequest);
    }


    class ViewHolder {
        NetworkImageView img;
    }


}
