/*
 * Feeds a list of Photo items to a list or grid view, one brand_photo_item row per photo, each row
 * showing that photo's image. The Context constructor sets up the image loaders; getView inflates
 * a row only when no recycled view is passed in, finds its ImageView and hands the photo's image
 * url to showImageView. showImageView has mAbImageLoader fetch and display the image, capped at
 * 600 by 400. Rows whose url is null or empty start no load. getView and showImageView rely on the
 * context and loader that only the two-argument constructor sets.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Enitity.Photo;
import com.allatia.showclass.R;
import com.allatia.showclass.meaning.BitmapGVCache;

import java.util.List;

public class AllPhotoAdapter extends BaseAdapter
{
    private List<Photo> photos;
    private Context context;
    public static final String SER_KEY = "com.intent.activity.ser";
    private RequestQueue queue;
    private ImageRequest mImageRequest;
    private AbImageLoader mAbImageLoader = null;
    private RequestQueue mRequestQueue;
    private ImageLoader imageLoader;

    /**
     * mAbImageLoader shows image_loading while a fetch runs and image_error on failure, and
     * image_error is also set as its empty image. The Volley queue and the BitmapGVCache-backed
     * imageLoader are built here too, but rows load through mAbImageLoader.
     */
    public AllPhotoAdapter(Context context, List<Photo> photos)
    {
        this.context = context;
        this.photos = photos;
        queue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapGVCache());

        mAbImageLoader = AbImageLoader.newInstance(context);
        mAbImageLoader.setLoadingImage(R.drawable.image_loading);
        mAbImageLoader.setErrorImage(R.drawable.image_error);
        mAbImageLoader.setEmptyImage(R.drawable.image_error);
    }

    /**
     * Only the list is set, so context and mAbImageLoader stay null; notifyDataSetChanged has no
     * observers yet on a freshly built adapter.
     */
    public AllPhotoAdapter(List<Photo> photos)
    {
        this.photos = photos;
        notifyDataSetChanged();
    }


    /**
     * 根据图片下载
     *
     * @param imageView
     *          显示图片的ImageView
     * @param url
     *          图片地址
     *
     */
    public void showImageView(ImageView imageView, String url)
    {
        if(imageView != null && url != null && !"".equals(url))
        {
            // The limits are set on the shared loader before every display, so every call uses 600
            // by 400 whatever an earlier caller set.
            mAbImageLoader.setMaxWidth(600);
            mAbImageLoader.setMaxHeight(400);
            mAbImageLoader.display(imageView, url);
        }
    }

    @Override
    public int getCount() {
        // Runs on every call from the view, and photos must not be null.
        System.out.println("ListView Adapter size : " + photos.size());
        return photos.size();
    }

    @Override
    public Photo getItem(int i) {
        return photos.get(i);

    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow list order rather than the photo.
        return i;

    }
    @Override
    public View getView(int i, View mView, ViewGroup viewGroup) {


        if(mView == null){
            mView = LayoutInflater.from(context).inflate(R.layout.brand_photo_item, null);
        }

        // A fresh holder is made and looked up on every call, recycled view or not, and stored as
        // the row's tag.
        ViewHolder holder = new ViewHolder();

        holder.ima=(ImageView) mView.findViewById(R.id.brand_photo_item_img);
        mView.setTag(holder);

        // Checks the same null or empty url as showImageView, so an empty url never reaches the
        // loader from here.
        if(photos.get(i).getImage() != null && !photos.get(i).getImage().equals(""))
        {
            showImageView(holder.ima,photos.get(i).getImage());
        }


        return mView;

    }
    private void volley_ImageRequest(String mUrl, final ImageView mImageView) {
        // Each call builds a new request queue. The sizes 0, 0 request the bitmap without
        // downscaling, and the error path shows image_loading.
        mRequestQueue = Volley.newRequestQueue(context);
        //创建请求
        mImageRequest = new ImageRequest(mUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        //onResponse返回的就是一个Bitmap对象，这里可以对它进行相应的处理，这里是设置给imageview
                        mImageView.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("获取图片失败,所以加载一个默认图片");
                        mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.image_loading));
                    }
                });
        mRequestQueue.add(mImageRequest);
    }

    /**
     * getView fills only ima, so img stays null.
     */
    class ViewHolder {
        NetworkImageView img;
        ImageView ima;
    }


}
