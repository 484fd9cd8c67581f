/*
 * Feeds the photo wall grid. It shows at most the first four photos of the list it is given,
 * reuses each cell through a ViewHolder, and loads each picture with the shared image loader while
 * a progress bar is visible.
 */
package com.solrifen.njau.activity.userdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.PhotoList;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户详情照片墙 Adapter
 */
public class UserDetailPhotoWallAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private List<PhotoList> photoList = new ArrayList<PhotoList>();
    private Context context;
    private DisplayImageOptions options ;

    private ImageLoader imageLoader ;
    
    public UserDetailPhotoWallAdapter(Context context,List<PhotoList> photoList,ImageLoader imageLoader , DisplayImageOptions options) {
        super();
        this.context = context;
        // Holds the caller's list itself, with no copy, so changes made to that list appear on the
        // next redraw.
        this.photoList = photoList;
        this.options = options;
        this.imageLoader = imageLoader;
        mInflater = LayoutInflater.from(context);
    }

    /** 最多显示4张照片 */
    public int getCount() {
        // Caps the cell count at four: six photos give 4 and three give 3, so getItem and getView
        // are only asked for positions below that cap.
        return photoList.size()<=4?photoList.size():4;
    }

    public Object getItem(int position) {
        return photoList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // A recycled view carries its holder in the tag, so the child lookups run once per cell
        // instead of on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(2130903325, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.photo);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if(photoList.get(position).getPhotoUrl().length()>0){
        	holder.iv.setBackgroundResource(R.drawable.user_photowall);
        	// The progress bar is captured in a final local so the listener callbacks can show it
        	// when loading starts and hide it on completion, failure or cancellation.
        	final ProgressBar progress = holder.progressBar;
        	imageLoader.displayImage(photoList.get(position).getPhotoUrl(), holder.iv, -1, options, new SimpleImageLoadingListener(){
        		@Override
        		public void onLoadingStarted(String imageUri, View view) {
        			progress.setVisibility(View.VISIBLE);
        		}
        		@Override
        		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        			progress.setVisibility(View.GONE);
        		}
        		@Override
        		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        			progress.setVisibility(View.GONE);
        		}
        		@Override
        		public void onLoadingCancelled(String imageUri, View view) {
        			progress.setVisibility(View.GONE);
        		}
        	});
        }else{
        	// An empty URL cancels any load still running for this recycled ImageView and clears
        	// its image, so a photo from an earlier position cannot appear in this cell.
        	imageLoader.cancelDisplayTask(holder.iv);
        	holder.iv.setImageDrawable(null);
        	holder.progressBar.setVisibility(View.GONE);
        }
          
        return convertView;
    }

    class ViewHolder {
        private ImageView iv;
        private ProgressBar progressBar;
    }

}
