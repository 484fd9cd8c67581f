/*
 * Full-screen photo viewer that pages through a list of image URLs, taken either from a
 * "photoList" extra or from a server image-list request made in onCreate. Each page either hands
 * its URL to the image loader or, for GIFs, downloads the file to external storage and plays it in
 * a GifView. One touch listener on the pager routes events to a gesture detector, a scale detector
 * or the pager itself, using shared flags for scaling, pager scrolling and pause. On newer devices
 * large images are shown through a BitmapRegionDecoder: scroll gestures send messages to a
 * background "bitmap" thread, which decodes a sliding window and posts the bitmap back to the main
 * handler. A thumbnail grid activity is started for a result that can jump to a page or close the
 * viewer.
 */
package com.solrifen.njau.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.common.gallery.BitmapHandler;
import com.solrifen.njau.common.gallery.DecodeUtils;
import com.solrifen.njau.common.gallery.SaveBitmapAsync;
import com.solrifen.njau.common.widget.GifView;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.service.gallery.GestureDetector;
import com.solrifen.service.gallery.ImageViewTouch;
import com.solrifen.service.gallery.PagerAdapter;
import com.solrifen.service.gallery.ScaleGestureDetector;
import com.solrifen.service.gallery.ViewPager;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that one handleMessage serves both the main-thread handler and
 * the background "bitmap" thread handler; which thread runs a message depends only on which
 * handler it was sent to.
 */
public class GalleryActivity extends UMActivity implements Handler.Callback,
		View.OnClickListener {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private ViewPager mViewPager;
	private ImagePagerAdapter mPagerAdapter;
	/**
	 * Set in onStop and cleared in onStart; while true, dispatchTouchEvent swallows every touch
	 * and the gesture callbacks return false.
	 */
	private boolean mPaused;
	/**
	 * True from scale begin until 300 ms after scale end; blocks the gesture detector and the
	 * pager paging check in the touch listener.
	 */
	private boolean mOnScale = false;
	/**
	 * Driven by the page change listener; while true, neither the gesture detector nor the scale
	 * detector receives touches.
	 */
	private boolean mOnPagerScoll = false;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	private TextView mTitleNumbers;
	private ImageView mDownLoadImage,mLeftButton,mRightButton;
	private DiscCacheAware mDiscCacheAware;
	private BaseApplication mBaseApplication;
	private HandlerThread mChildThread;
	private Handler mChildHandler, mMainHandler;

	/**
	 * LOAD_CREATE decodes a region and can run on either thread: onScroll sends it to the
	 * background handler, while onLoadingRegionComplete sends it to the main handler for the first
	 * window.
	 */
	private static final int LOAD_CREATE = 1;
	/**
	 * INVALIDATE_CREATE shows a first decoded region and resets the base matrix; INVALIDATE_UPDATE
	 * swaps in a later region and keeps the current matrix.
	 */
	private static final int INVALIDATE_CREATE = 2;
	private static final int INVALIDATE_UPDATE = 3;
	/**
	 * One-based page number shown in the title; the pager item is always mPosition - 1.
	 */
	private int mPosition;
	private BaseApplication base;
	/**
	 * Used only for the title and the grid extras; it comes from the photo list size or from the
	 * server's totalCount.
	 */
	private int mTotalPics = 0;
	private boolean mTieziFlag = false;
	private boolean mEntryFlag=false;
	/**
	 * Thumbnail and large URL lists are filled together, so index i in one matches index i in the
	 * other.
	 */
	private ArrayList<String> mLThumbPicGallerys = new ArrayList<String>();
	private ArrayList<String> mLBigPicGallerys = new ArrayList<String>();
	private  ArrayList<PhotoList> mLPhoto= new ArrayList<PhotoList>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or requesting the window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_pager);
		base=(BaseApplication) getApplication();
		mBaseApplication=(BaseApplication) getApplication();
		// Dismissed in InitView, or on a zero count or parse error in the server response.
		mBaseApplication.showProgressDialog(GalleryActivity.this);
		mDiscCacheAware = mBaseApplication.getDiscCacheAware();
		// RGB_565 uses 2 bytes per pixel instead of 4, and EXACTLY scaling with disc caching lets
		// the download button read the cached file later.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(
						true).cacheOnDisc(true).imageScaleType(
						ImageScaleType.EXACTLY).bitmapConfig(
						Bitmap.Config.RGB_565).displayer(
						new FadeInBitmapDisplayer(300)).postProcessor(
						new BitmapHandler()).build();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mDownLoadImage=(ImageView) findViewById(R.id.image_download);
		mTitleNumbers=(TextView) findViewById(R.id.title_numbers);
		mLeftButton=(ImageView) findViewById(R.id.left);
		mRightButton=(ImageView) findViewById(R.id.right);
			
		mDownLoadImage.setOnClickListener(this);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 40 dp to pixels with rounding; at density 2.0 this gives (int)(80 + 0.5) = 80
		// px of black gap between pages.
		int pageMargin = (int) (40 * dm.density + 0.5f);
		mViewPager.setPageMargin(pageMargin);
		mViewPager.setPageMarginDrawable(new ColorDrawable(0xFF000000));

		// The listener goes on the pager itself, so every touch on the pages passes through the
		// routing logic below.
		setupOnTouchListeners(mViewPager);
		
		Bundle b = getIntent().getExtras();
		
		// The index extra is one-based; with no extra the first page (item 0) is shown.
		mPosition = b.getInt("index", 1);
		// Only the presence of the key matters, not its value.
		if (b.containsKey("TieziFlag")) {
			 mTieziFlag = true;
		} else {
			mTieziFlag = false;
		}
		// With a local photo list, the pager is built right away; otherwise the list arrives in
		// onHttpRequestSuccess under the same URL string.
		if (b.containsKey("photoList")) {
			mLPhoto=(ArrayList<PhotoList>) b.getSerializable("photoList");
			if (b.containsKey("EntryFlag")) {
				 mEntryFlag = true;
			} else {
				mEntryFlag = false;
			}
			 // parsePhotoList calls InitView synchronously, so in this path the adapter already
			 // exists when the saved-state check below runs.
			 parsePhotoList( mLPhoto);
		}else{
			 AjaxParams params = new AjaxParams();
			 params.put("module", b.getString("module"));
			 params.put("id", b.getString("id"));
			 post("/sid/imageViewService/vid/getImageList?", params);
	    }
		LogUtil.getLogger().d(
				 "imageUrls:"+mLPhoto + "  pagerPosition:" + mPosition);

		// A restored position is applied to the pager at once only if the adapter exists;
		// otherwise InitView picks up mPosition later.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt(STATE_POSITION);
			if (mPagerAdapter != null) {
				mTitleNumbers.setText(titlePicNumShow(mPosition).toString());
				mViewPager.setCurrentItem(mPosition-1, false);
			}
		}
      	mChildThread = new HandlerThread("bitmap");

		mChildThread.start();
		mMainHandler = new Handler(this); 
		// Same Handler.Callback on the background looper, so LOAD_CREATE messages sent here decode
		// regions off the UI thread.
		mChildHandler = new Handler(mChildThread.getLooper(), this);
		
	}
	/**
	 * Builds the adapter over mLBigPicGallerys itself, so the pager pages exactly the collected
	 * large URLs.
	 */
	private void InitView(){
		mBaseApplication.dismissProgressDialog();
		mPagerAdapter = new ImagePagerAdapter(mLBigPicGallerys);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mViewPager.setCurrentItem(mPosition-1, false);
		
	}
	/**
	 * Copies large and thumbnail URLs in list order, sets the total, and builds the pager.
	 */
	private void parsePhotoList(ArrayList<PhotoList> photoLists) {
		for (int i = 0, l = photoLists.size(); i < l; i++) {
			mLBigPicGallerys.add(photoLists.get(i).getLargePhotoUrl());
			mLThumbPicGallerys.add(photoLists.get(i).getPhotoUrl());
		}
        mTotalPics = photoLists.size();
        mTitleNumbers.setText(titlePicNumShow(mPosition).toString());
        // With EntryFlag set, the thumbnail grid opens first, over the pager.
        InitView();
        if (mEntryFlag) {
        	test();
		}
	}
    /**
     * Builds prefix, current, "/", total, suffix; for example current 3 of 10 gives the prefix
     * followed by "3/10" and the suffix.
     */
    private String titlePicNumShow(int current){
    	String strbegin="查看原图（";
		String strmid="/";
		String strlast="）";
		return new StringBuilder().append(strbegin).append(current).append(strmid).append(mTotalPics).append(strlast).toString();
    }

   /**
    * Opens the thumbnail grid with request code 1; the page the user picks comes back through
    * onActivityResult.
    */
   private void test() {
		Intent i = new Intent(GalleryActivity.this, GridViewActivity.class);
		i.putStringArrayListExtra("gallery_sub", mLThumbPicGallerys);
		i.putExtra("gallery_count",mTotalPics);
		// Same "entryfalg" key that onClick uses when it opens the grid.
		i.putExtra("entryfalg",mEntryFlag);
		startActivityForResult(i, 1);	
		overridePendingTransition(R.anim.fade_in, R.anim.hold);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the one-based position is kept; the URL lists are rebuilt from the intent or the
		// server.
		outState.putInt(STATE_POSITION, mPosition);
	}

	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	/**
	 * Builds the scale detector only on ECLAIR and later; every use of it below checks the same
	 * version, so it is never touched while null.
	 */
	private void setupOnTouchListeners(View rootView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			mScaleGestureDetector = new ScaleGestureDetector(this,
					new MyOnScaleGestureListener());

		mGestureDetector = new GestureDetector(this,
				new MyGestureListener());

		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// With no current view, for example before the adapter exists, the event is
				// consumed and nothing happens.
				ImageViewTouch img = getCurrentImageView();
				if (img != null) {
					Bitmap bmp = img.mBitmapDisplayed.getBitmap();
					// No bitmap yet (still loading, or cleared after a failure), so all touches go
					// to the pager and the user can still change pages.
					if (bmp == null) {
						try {
							mViewPager.onTouchEvent(event);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Taps, scrolls and double taps are detected only when no pinch and no
						// page drag is in progress.
						if (!mOnScale && !mOnPagerScoll) {
							try {
								mGestureDetector.onTouchEvent(event);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR
								&& !mOnPagerScoll) {
							try {
								mScaleGestureDetector.onTouchEvent(event);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Maps the bitmap bounds to screen space; for example, in a 1080 px view
						// with mapped left -200 and right 1500 the image overflows both edges, so
						// the touch pans it and does not page, while left 0 and right 1080 lets
						// the pager take the event.
						if (!mOnScale) {
							Matrix m = img.getImageViewMatrix();
							RectF bmpRect = new RectF(0, 0, bmp.getWidth(), bmp
									.getHeight());
							m.mapRect(bmpRect);
							// Only let the pager page when the image is not overflowing on both sides
							if (bmpRect.right > img.getWidth() + 0.1
									&& bmpRect.left < -0.1) {

							} else {
								try {
									mViewPager.onTouchEvent(event);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
				}
				// Always consumes the event so the pager's own touch handling does not see it
				// twice.
				return true;
			}
		};

		rootView.setOnTouchListener(onTouchListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true while stopped drops the event without passing it to any view.
		return mPaused ? true : super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Releases the current page's bitmap and view state, then quits the background thread,
		// which drops any pending decode messages.
		ImageViewTouch img = getCurrentImageView();
		if (img != null) {
			img.mBitmapDisplayed.recycle();
			img.clear();
		}
		if (mChildThread != null) {
			mChildThread.quit();
			mChildThread = null;
		}
		super.onDestroy();
	}

	/**
	 * Remembers the last scale and focal point seen during the pinch so that onScaleEnd can clamp
	 * to them.
	 */
	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		public boolean onScale(ScaleGestureDetector detector, float x, float y) {
			ImageViewTouch img = getCurrentImageView();
			if (img != null) {
				// For example, a current scale of 1.5 and a factor of 1.2 give a target of 1.8.
				float postScale = img.getScale() * detector.getScaleFactor();
				currentScale = postScale;
				currentMiddleX = x;
				currentMiddleY = y;

				if (detector.isInProgress()) {
					img.zoomToNoCenter(postScale, x, y);
				}
			}
			return true;
		};

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		};

		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch img = getCurrentImageView();
			if (img != null) {
				Log.d("GalleryActivity", "currentScale: " + currentScale
						+ ", maxZoom: " + img.mMaxZoom);
				// When the pinch ends beyond the limits, it animates back and then sets the
				// clamped value; for example, with max 3 and 4.5 the first call gets the ratio 1.5
				// and 1, then the scale is set to 3.
				if (currentScale > img.mMaxZoom) {
					img.zoomToNoCenterWithAni(currentScale / img.mMaxZoom,
							1f, currentMiddleX, currentMiddleY);
					currentScale = img.mMaxZoom;
					img.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < img.mMinZoom) {
					// Unlike the max branch, this passes the absolute current scale and the
					// minimum, not a ratio.
					img.zoomToNoCenterWithAni(currentScale, img.mMinZoom,
							currentMiddleX, currentMiddleY);
					currentScale = img.mMinZoom;
					img.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else {
					img.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
				}
				img.center(true, true);

				// The flag stays set for 300 ms after the pinch, so trailing touch events are not
				// treated as a scroll or a page drag.
				img.postDelayed(new Runnable() {
					@Override
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		};
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Only region-decoded images have mBitmapOptions set, so only they ask the background
		 * thread to decode a new window; the int casts drop fractions, so a distance of 3.7
		 * becomes 3.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.d("GalleryActivity", "gesture onScroll...");
			if (!mOnScale) {
				if (mPaused)
					return false;
				ImageViewTouch img = getCurrentImageView();
				if (img != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1
								&& img.mBitmapOptions != null) {
							Message m = mChildHandler.obtainMessage(LOAD_CREATE,
									(int) distanceX, (int) distanceY, img);
							m.sendToTarget();
						}
						// Scroll distance is the previous position minus the current one, so it is
						// negated to move the image with the finger.
						img.panBy(-distanceX, -distanceY);

						img.center(true, true);
						img.center(true, true);
			}
		}
			return true;
		}

		public boolean onUp(MotionEvent ev) {
			return super.onUp(ev);
		}

		public boolean onSingleTapConfirmed(MotionEvent event) {
			return true;
		}

		/**
		 * Toggles zoom around the tap point and returns false while paused.
		 */
		public boolean onDoubleTap(MotionEvent event) {
			if (mPaused)
				return false;
			ImageViewTouch img = getCurrentImageView();
			if (img != null) {

				// Images fitted below 1x switch between 1.0 and 3.0 with 2.0 as the threshold;
				// others switch between min and max with their midpoint as the threshold, for
				// example min 1 and max 3 give 2.
				if (img.mBaseZoom < 1.0f) {
					if (img.getScale() > 2.0f) {
						img.zoomTo(1.0f);
					} else {
						img.zoomToPoint(3.0f, event.getX(), event.getY());
					}
				} else {
					if (img.getScale() > (img.mMinZoom + img.mMaxZoom) / 2) {
						img.zoomTo(img.mMinZoom);
					} else {
						img.zoomToPoint(img.mMaxZoom, event.getX(), event.getY());
					}
				}

			}
			return true;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Keyed by page position; getCurrentImageView and the page change listener read the image
		 * view for a page from here.
		 */
		private SparseArray<ImageViewTouch> views = new SparseArray<ImageViewTouch>();
		private SparseArray<GifView> gifviews = new SparseArray<GifView>();
		private ArrayList<String> images;
		private LayoutInflater inflater;

		public ImagePagerAdapter(ArrayList<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return images.size();
		}

		/**
		 * Inflates one page, starts loading its URL and records its views by position before
		 * returning the layout as the page key.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
            final ImageViewTouch imageView = (ImageViewTouch) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			final GifView gifView = (GifView) imageLayout.findViewById(R.id.gif_imageView);
			// Stored so that the download button can find this page's cached file or detect a GIF.
			imageView.mUri=images.get(position);
			// GIF URLs skip the image loader and are downloaded as files to keep their animation.
			if (!ManyUtils.isGif(images.get(position))) {
				imageView.setVisibility(View.VISIBLE);
				gifView.setVisibility(View.GONE);
				// BitmapRegionDecoder exists only from API 10, so the region-decoding loader path
				// is limited to those versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

					mImageLoader.deocderImage(images.get(position),
							imageView, mOptions, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									spinner.setVisibility(View.VISIBLE);
									Log.v("dsd", "-------onLoadingStarted---------");
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									LogUtil.getLogger().d("==++++========1============:"+failReason.getType());
		
									String message = null;
									switch (failReason.getType()) {
									case IO_ERROR:
										message = "Input/Output error";
										break;
									case DECODING_ERROR:
										message = "Image can't be decoded";
										break;
									case NETWORK_DENIED:
										message = "Downloads are denied";
										break;
									case OUT_OF_MEMORY:
										message = "Out Of Memory error";
										break;
									case UNKNOWN:
										message = "Unknown error";
										break;
									}
									
									ImageViewTouch imgView = (ImageViewTouch) view;

									// Clearing the bitmap makes the touch listener send all
									// touches to the pager for this page.
									imgView
											.setImageBitmapResetBase(null, true);
									spinner.setVisibility(View.GONE);
									Toast.makeText(GalleryActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									spinner.setVisibility(View.GONE);
									ImageViewTouch imgView = (ImageViewTouch) view;
									imgView.setImageBitmapResetBase(
											loadedImage, true);
								}

								@Override
								public void onLoadingRegionComplete(String imageUri,
										View view, BitmapRegionDecoder loadedImage) {
									spinner.setVisibility(View.GONE);
									Log.v("dsd", "-------decoder---------:"+loadedImage);
									ImageViewTouch imgView = (ImageViewTouch) view;
									
									int w=loadedImage.getWidth();
									int h=loadedImage.getHeight();
									imgView.mDecoder = loadedImage;
									// The window always spans the full width and starts at the
									// top.
									imgView.mBitmapRect = new Rect();
									imgView.mBitmapRect.left = 0;
									imgView.mBitmapRect.top = 0;
									imgView.mBitmapRect.right = w;
									
									imgView.mBitmapOptions = DecodeUtils
											.getDefaultOptions();
									imgView.mBitmapOptions.inSampleSize = DecodeUtils
											.getSampleSize(w,base.imageWidth);
									
									// Tall images are decoded in a 1280px high window
									if (h>1280) {
										// For example, a 3000 px tall image gets the window 0–1280
										// and is marked unbounded, so vertical scrolls move the
										// window; images 1280 px or shorter use their full height
										// and never move it.
										imgView.mBitmapRect.bottom =1280;
										imgView.mHasHeighthBound=false;
									}else{
										imgView.mBitmapRect.bottom =h;
										imgView.mHasHeighthBound=true;
									}
									// Sent to the main handler, so this first window is decoded on
									// the UI thread; later windows come from scrolls and are
									// decoded on the background thread.
									Message msg = mMainHandler.obtainMessage(
											LOAD_CREATE, 0, 0, imgView);
									msg.sendToTarget();
								}
							});
				}else{
					mImageLoader.displayImage(images.get(position), imageView, mOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}
	
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							LogUtil.getLogger().d("==++++====================:"+failReason.getType());
	
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							
							ImageViewTouch imgView = (ImageViewTouch) view;
	
							imgView
									.setImageBitmapResetBase(null, true);
							spinner.setVisibility(View.GONE);
							Toast.makeText(GalleryActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
	
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							ImageViewTouch imgView = (ImageViewTouch) view;
							imgView.setImageBitmapResetBase(loadedImage,
									true);
						}
					});
				}
			}else{
				imageView.setVisibility(View.GONE);
				gifView.setVisibility(View.VISIBLE);
				downloadFile(images.get(position),spinner,
						gifView);
			}
			
			((ViewPager) view).addView(imageLayout, 0);
			views.put(position, imageView);
			gifviews.put(position, gifView);
			return imageLayout;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no adapter state across configuration changes.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The inflated layout serves as both the page view and its key.
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			LogUtil.getLogger().d("---------------positionpositionposition-------------:"+position);
			ImageViewTouch img = views.get(position);
			if (img != null) {
				img.mBitmapDisplayed.recycle();
				img.clear();
			}
			views.remove(position);
			GifView gifView=gifviews.get(position);
			if (img != null) {
				gifView.unloadGif();
			}
			gifviews.remove(position);
			((ViewPager) container).removeView((View) object);

		}
	}

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		// Re-setting the previous page's bitmap with a base reset returns that page to its
		// unzoomed state.
		public void onPageSelected(int position, int prePosition) {
			ImageViewTouch img = mPagerAdapter.views.get(prePosition);
			if (img != null) {
				img.setImageBitmapResetBase(img.mBitmapDisplayed.getBitmap(),
						true);
			}
			LogUtil.getLogger().d("---------------position-------------:"+position);
		    
			// The pager reports a zero-based position; the title and mPosition use one-based
			// numbers.
			mPosition = position+1;
			mTitleNumbers.setText(titlePicNumShow(mPosition).toString());
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mOnPagerScoll = true;
		}

		public void onPageScrollStateChanged(int state) {
			// 1: dragging, 2: settling
			if (state == 1) {
				mOnPagerScoll = true;
			} else if (state == 2) {
				mOnPagerScoll = false;
			} else {
				// Any other state, such as idle (0), also re-enables the detectors.
				mOnPagerScoll = false;
			}
		}
	};

	private ImageViewTouch getCurrentImageView() {
		// Null until InitView has built the adapter, for example while the server list is still
		// loading.
		return (mPagerAdapter == null) ? null
				: mPagerAdapter.views.get(mViewPager
						.getCurrentItem());
	}

	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.left:
	      finish();
		  break;
	    case R.id.image_download:
	    	
	    	ImageViewTouch img = getCurrentImageView();
	    	// A GIF page has already been written to external storage by downloadFile, so only a
	    	// toast is shown.
	    	if(ManyUtils.isGif(img.mUri)){
	    		Constants.showShortToast(GalleryActivity.this,"图片已经保存 ");
	    	} else{
	    	  SaveBitmapAsync task = new SaveBitmapAsync(GalleryActivity.this);
	          // Other images are saved from the file that the disc cache holds for the page URL.
	          task.execute(mDiscCacheAware.get(img.mUri));
	    	}
		   break;
	    case R.id.right:
		Intent i = new Intent(GalleryActivity.this, GridViewActivity.class);
		// The grid opens only when there is at least one thumbnail.
		if (mLThumbPicGallerys!=null&&mLThumbPicGallerys.size()>0) {
		   i.putStringArrayListExtra("gallery_sub", mLThumbPicGallerys);
		   i.putExtra("gallery_count",mTotalPics);
		   if (mTieziFlag) {
			  i.putExtra("entryfalg", mTieziFlag);
		  }else{
			  i.putExtra("entryfalg",mEntryFlag);
		  }
		   startActivityForResult(i, 1);	
		   overridePendingTransition(R.anim.fade_in, R.anim.hold);
		}
		break;
	  }
  }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.getLogger().d("requestCode:"+requestCode);
		LogUtil.getLogger().d("resultCode:"+resultCode);
		if(2==resultCode){
			if (mEntryFlag) {
				 mLeftButton.setVisibility(View.INVISIBLE);
			}else{
			     mLeftButton.setVisibility(View.VISIBLE);
	        }
			// For example, index 4 gives mPosition 5, which is shown as page 5 and selects pager
			// item 4.
			mPosition = data.getExtras().getInt("index")+1;
			mTitleNumbers.setText(titlePicNumShow(mPosition).toString());
			mViewPager.setCurrentItem(mPosition-1, false);
		}else if(3==resultCode){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LOAD_CREATE:
			// Decode the visible region of a large image, shifting it by the scroll distance
			ImageViewTouch touch = (ImageViewTouch) msg.obj;
			int x = msg.arg1;
			int y = msg.arg2;

			// Accumulates the total scroll offset on the view, alongside the window changes below.
			touch.mScrollX += x;
			touch.mScrollY += y;

			int w=touch.mDecoder.getWidth();
			int h=touch.mDecoder.getHeight();
			Log.v("dsd", "x:"+x+" y:"+y);
			
			Bitmap bt = touch.mBitmapDisplayed.getBitmap();
			// The first decode has no bitmap yet, so it uses the initial window and asks for a
			// base-resetting display.
			if (bt == null) {
				touch.mLoadBitmap = touch.mDecoder.decodeRegion(
						touch.mBitmapRect, touch.mBitmapOptions);
				mMainHandler.obtainMessage(INVALIDATE_CREATE, touch)
						.sendToTarget();
			} else {
				RectF bmpRect = new RectF(0, 0, bt.getWidth(), bt
						.getHeight());
				touch.getImageMatrix().mapRect(bmpRect);
				
				Log.v("dsd", "rectleft:"+bmpRect.left+" rect.top:"+bmpRect.top);
				Log.v("dsd", "rectright:"+bmpRect.right+" rect.bottom:"+bmpRect.bottom);
				Log.v("dsd", "rect.width():"+bmpRect.width()+" rect.height():"+bmpRect.height());
				Log.v("dsd", "touch.mScrollX:"+touch.mScrollX+" touch.mScrollY:"+touch.mScrollY);
				Log.v("dsd", "touch.getLeft:"+touch.getLeft()+" touch.getTop:"+touch.getTop());
				Log.v("dsd", "touch.getRight:"+touch.getRight()+" touch.getBottom:"+touch.getBottom());
				
				// Moves the window by y and pins it at the edges. With h 3000 and window 0–1280: y
				// 50 gives 50–1330; y -30 at the top gives top 0 and bottom 1310, then 1280, so
				// the window stays 0–1280; at 1720–3000 with y 40 the top moves to 1760 and then
				// back to 1720 as the bottom is pinned at 3000.
				if (!touch.mHasHeighthBound) {
					if ((touch.mBitmapRect.top+y)<0) {
						touch.mBitmapRect.top = 0;
						touch.mBitmapRect.bottom=touch.mBitmapRect.bottom-y;
					}else{
						touch.mBitmapRect.top += y;
					}
					
					if ((touch.mBitmapRect.bottom+y)>h) {
						touch.mBitmapRect.bottom = h;
						touch.mBitmapRect.top=touch.mBitmapRect.top-y;
					}else{
						touch.mBitmapRect.bottom += y;
					}
				}
				// Decodes on the calling thread with the sample size set when the decoder arrived.
				touch.mLoadBitmap = touch.mDecoder.decodeRegion(
						touch.mBitmapRect, touch.mBitmapOptions);
			
				mMainHandler.obtainMessage(INVALIDATE_UPDATE, touch)
						.sendToTarget();
			}

			break;

		case INVALIDATE_CREATE:
			Log.v("dsd", "-------------INVALIDATE_CREATE---------------");
			touch = (ImageViewTouch) msg.obj;
			touch.setImageBitmapResetBase(touch.mLoadBitmap, true);
			break;
		case INVALIDATE_UPDATE:
			Log.v("dsd", "-------------INVALIDATE_UPDATE---------------");
			touch = (ImageViewTouch) msg.obj;
			// Replaces only the bitmap, so the user's current zoom and pan stay as they are.
			touch.setImageBitmap(touch.mLoadBitmap);

			break;
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing for
		// these plain handlers.
		return false;
	}
    
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
	   super.onHttpRequestSuccess(obj, url, state, status, data, msg);
	   if (url.equals("/sid/imageViewService/vid/getImageList?")) {
	   // Any state other than "1" closes the viewer.
	   if ("1".equals(state)){
	        try {
	      	    JSONObject jsonObject = new JSONObject (data);
	      	    // totalCount sets the title. The loop stops at totalCount or at the end of "list",
	      	    // whichever comes first.
	      	    int piccount = Integer.parseInt(jsonObject.getString("totalCount").toString());
				LogUtil.getLogger().d("piccount:" + piccount); 
				mTotalPics = piccount;
				mTitleNumbers.setText(titlePicNumShow(mPosition).toString());
				
				// With no pictures, the progress dialog is closed and the pager never gets an
				// adapter.
				if (piccount==0) {
					mBaseApplication.dismissProgressDialog();
					return;
				}
				JSONArray jsonArr = jsonObject.getJSONArray("list");
			    // For example, a totalCount of 10 with 8 list entries adds 8 pages while the title
			    // still shows 10.
			    for ( int i = 0; i < piccount && i < jsonArr.length() ; i ++ ) {
			       JSONObject picJson = jsonArr.getJSONObject(i) ;
			       LogUtil.getLogger().d("mLBigPicGallerys:" + picJson.get("maxUrl").toString());
			       LogUtil.getLogger().d("mLThumbPicGallerys:" + picJson.get("thumbUrl").toString());
			       mLBigPicGallerys.add(picJson.get("maxUrl").toString());
			       mLThumbPicGallerys.add(picJson.get("thumbUrl").toString());
			    }
			   InitView();
			   }catch (Exception e) {
				e.printStackTrace();
				mBaseApplication.dismissProgressDialog();
			   }
	        } else{
	   	       finish();
	         }
	     }
       }

	/**
	 * Builds external-storage/njau/<url hashCode>.gif and creates the folder if needed; the same
	 * URL always maps to the same file, and a negative hash gives a name such as "-123.gif".
	 */
	private String setFilePath(final String url){
		String name = String.valueOf(url.hashCode());
		String fileName = name + ".gif";
		LogUtil.getLogger().d("fileName=" + fileName);
		File sdDir = Environment.getExternalStorageDirectory();
		File file = new File(sdDir,"njau");  
		if (!file.exists()) {
				file.mkdirs();
	    }
		LogUtil.getLogger().d(file + "/" + fileName);
		return file + "/" + fileName;
	}
	/**
	 * Downloads a GIF page to its hashed file path, showing the spinner during the download and
	 * the animated GIF on success.
	 */
	private void downloadFile(final String url, final ProgressBar spinner, final GifView gifView) {
		String path =  setFilePath(url);
		FinalHttp fh = FinalHttp.create(base.getHttpConfig());
		fh.download(url, path, new AjaxCallBack<File>() {
			@Override
			public void onStart(Object obj, String url) {
				super.onStart(obj, url);
				LogUtil.getLogger().d("onStart");
				spinner.setVisibility(View.VISIBLE);
				gifView.setVisibility(View.GONE);
				// Hides the GIF view and unloads any previous GIF while the new file downloads.
				gifView.unloadGif();
			}

			@Override
			public void onLoading(Object obj, String url, long count,
					long current) {
				super.onLoading(obj, url, count, current);
				LogUtil.getLogger().d("onLoading");
			}

			@Override
			public void onSuccess(Object obj, String url, File file) {
                super.onSuccess(obj, url, file);
				LogUtil.getLogger().d("onSuccess");
				// Plays the downloaded file from its absolute path and fades it in with the zoom
				// animation.
				gifView.loadGif(file.getAbsolutePath());
				gifView.setVisibility(View.VISIBLE);
				Animation animationIn = AnimationUtils.loadAnimation(
						GalleryActivity.this, R.anim.zoom_enter);
				gifView.startAnimation(animationIn);
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Object obj, String url, Throwable t,
					int errorNo, String strMsg) {
				super.onFailure(obj, url, t, errorNo, strMsg);
				LogUtil.getLogger().d("onFailure");
				// On failure only the spinner is hidden; the GIF view stays hidden, so the page
				// appears empty.
				spinner.setVisibility(View.GONE);
			}
			
		});
	}
}
