/*
 * Shows the device's images from MediaStore in a three-column grid, with a camera tile at index 0,
 * lets the user tick up to a set number of them and returns their paths to the caller. onCreate
 * fills a shared ImageInfo list and sizes the tiles, and a background Runnable decodes thumbnails
 * for the visible range into that list. For each decoded item the Runnable posts its index to a
 * Handler on the UI thread, which puts the bitmap into the tile bound to that item. The loader is
 * stopped in onPause and started again in onResume; when scrolling goes idle it is stopped,
 * bitmaps off screen are dropped, and it restarts for the new range. A camera shot is inserted at
 * index 1, or its path is returned at once when the caller asked for that.
 */
package com.welterio.photobox;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.R;
import com.welterio.common.utils.BitmapUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoBoxActivity extends Activity implements
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener {

	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	public static final int PHOTO_BOX_CAPTURE_IMAGE_REQUEST_CODE = 0x0418;
	/**
	 * Intent extra holding the maximum number of pictures that can be ticked; read in onCreate
	 * with a default of 1.
	 */
	public static final String AVAILABLE_COUNT = "availableCount";
	public static final String RETURN_AFTER_SHOOT = "returnAfterShoot";
	/**
	 * Result extra key under which the ticked (or freshly shot) image paths are returned.
	 */
	public static final String IMAGE_PATH_LIST = "imgPathList";
	
	/**
	 * Produces a 14-digit stamp from year down to second for the file name built in
	 * OutputImageFile.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
	
	private GridView gridView = null;
	/**
	 * One square layout, imgWidth on each side, shared by every tile view created in getView.
	 */
	private AbsListView.LayoutParams gvLayoutParam = null;
	private TextView titleView = null;
	private Button finishBtn = null;
	
	private ContentResolver contentResolver = null;
	private int availableCount;
	private static final String TAG = "PhotoBoxActivity";
	/**
	 * Number of ticked items; kept by onCheckedChanged and checked against availableCount.
	 */
	private int selectedCount = 0;
	private ImageAdapter imgAdapter = null;
	private int imgWidth;
	/**
	 * One runnable is reused for every load, while a new Thread wraps it on each start.
	 */
	private LoadImageRunable loadImageRunnable = null;
	private Thread loadImageThread = null;
	/**
	 * Shared by the adapter, the loader thread and the handler; index 0 is a camera placeholder
	 * with no path.
	 */
	private List<ImageInfo> imageList = new ArrayList<ImageInfo>();
	/**
	 * Inclusive range handed to the loader: set to 0..itemCount-1 in onCreate, then to the visible
	 * range whenever scrolling goes idle.
	 */
	private int firstItemPosition = 0;
	private int lastItemPostition = 0;
	private int itemCount = 10;
	private static final int COLUMN_NUM = 3;
	private static final int DEFAULT_SELECT_COUNT = 1;
	private boolean returnAfterShoot = false;
	private static final String[] MEDIA_PROJECTION = {
		MediaStore.Images.Media._ID, 
		MediaStore.Images.Media.DATA
	};

	/**
	 * isRun is set back to true before starting, so a flag cleared by an earlier stop does not
	 * make the new run exit at once. A new Thread is needed each time because a thread cannot be
	 * started twice.
	 */
	protected void StartLoadThread(int first, int last) {
		loadImageRunnable.isRun = true;
		loadImageRunnable.setRange(first, last);
		loadImageThread = new Thread(loadImageRunnable);
		loadImageThread.start();
	}

	/**
	 * Clears the flag and joins, so the loader finishes its current decode and exits before the
	 * caller changes bitmaps or the range. Expects loadImageThread to have been started already.
	 */
	protected void StopLoadThread() {
		if (loadImageThread.isAlive()) {
			loadImageRunnable.isRun = false;
			try {
				loadImageThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		setContentView(R.layout.activity_photo_box);

		Intent startIntent = getIntent();
		availableCount = startIntent.getIntExtra(AVAILABLE_COUNT, DEFAULT_SELECT_COUNT);
		returnAfterShoot = startIntent.getBooleanExtra(RETURN_AFTER_SHOOT, false);
		
		contentResolver = getContentResolver();

		imgAdapter = new ImageAdapter(this, imageList);

		// The list must be filled before the title count and the visible item count below are
		// computed.
		CheckSystemImgs(contentResolver, imageList, imgAdapter);

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		titleView = (TextView) findViewById(R.id.titleView);
		// Subtracts one for the camera entry, so only real images are counted.
		titleView.setText(String.format("选择图片(%d)", imageList.size() - 1));

		gridView = (GridView) findViewById(R.id.photoBox);
		gridView.setAdapter(imgAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		int padding = gridView.getPaddingLeft();
		// Leaves room for the padding around and between three columns. For example, a width of
		// 720 with padding 10 gives (720 - (30 + 20)) / 3 = 223, using integer division.
		imgWidth = (screenWidth - 
				(
					padding * COLUMN_NUM + 
					padding * (COLUMN_NUM - 1)
				)
			) / COLUMN_NUM;
		
		int imgHeight = imgWidth;
		
		// The division is between ints, so ceil gets an already truncated value: 1280 / 223 gives
		// 5, not 5.74, so 15 items.
		itemCount = BigDecimal.valueOf(Math.ceil(screenHeight / imgHeight)).intValue() * COLUMN_NUM;
		// Clamping keeps lastItemPostition inside the list. For example, 4 images plus the camera
		// entry give at most 5 items, so the last position is 4.
		if (itemCount >= imageList.size()) {
			itemCount = imageList.size();
		}
		lastItemPostition = itemCount - 1;
		
		gvLayoutParam = new AbsListView.LayoutParams(imgWidth, imgWidth);
		
		finishBtn = (Button) findViewById(R.id.finishBtn);
		finishBtn.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A non-empty selection is returned as RESULT_OK with the paths; otherwise the
				// result is RESULT_CANCELED.
				ArrayList<String> pathList = getCheckedPictures();
				if ((null != pathList) && (0 != pathList.size())) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra(IMAGE_PATH_LIST, pathList);
					setResult(RESULT_OK, intent);
				}
				else {
					setResult(RESULT_CANCELED, null);
				}
				finish();
			}
		});
		finishBtn.setText(String.format("完成(%d/%d)", selectedCount, availableCount));
		
		// The handler is built here on the main thread, so its messages are handled on the UI
		// thread.
		loadImageRunnable = new LoadImageRunable(imageList, imgWidth, imgHeight,
				new LoadImageHandler(imageList));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		// Runs after onCreate too, so the first screenful is decoded here.
		StartLoadThread(firstItemPosition, lastItemPostition);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
		// onResume starts the loader again, after a new shot has been inserted into imageList.
		StopLoadThread();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(TAG, "onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.v(TAG, "onRestoreInstanceState");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG, "onSaveInstanceState");
	}

	/**
	 * One grid entry. bmp is written by the loader thread and read on the UI thread; holder and
	 * index record where the entry was last bound.
	 */
	private static class ImageInfo {
		public int imageId = 0;
		public String imagePath = null;
		public Bitmap bmp = null;
		public boolean checked = false;
		public ViewHolder holder = null;
		public int index = 0;
	}

	/**
	 * Rebuilds imgList newest first (by descending _id), after a placeholder so real images start
	 * at position 1. An exception, including one from a null cursor, is only printed and leaves
	 * whatever entries were added so far. The cursor is closed in finally.
	 */
	private void CheckSystemImgs(ContentResolver cr,
                                 List<ImageInfo> imgList, ImageAdapter adapter) {
		Log.v(TAG, "CheckSystemImgs---query");
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MEDIA_PROJECTION,
				null, null, "_id desc");
		Log.v(TAG, "CheckSystemImgs---query finish");

		try {
			imgList.clear();
			
			// first item is the camera entry
			ImageInfo photoInfo = new ImageInfo();
			imgList.add(photoInfo);
			
			if (cur.moveToFirst()) {
				do {
					ImageInfo imgInfo = new ImageInfo();
					imgInfo.imageId = cur.getInt(0);
					imgInfo.imagePath = cur.getString(1);
					imgList.add(imgInfo);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cur)
				cur.close();
		}

		Log.v(TAG, "CheckSystemImgs---fetch finish");
	}

	private static class ViewHolder {
		public ImageView imageView;
		public CheckBox chkBox;
	}

	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private PhotoBoxActivity pbAty = null;
		private List<ImageInfo> infoList = null;

		public ImageAdapter(PhotoBoxActivity aty, List<ImageInfo> list) {
			pbAty = aty;
			inflater = aty.getLayoutInflater();
			infoList = list;
		}

		public int getCount() {
			return infoList.size();
		}

		/**
		 * Returns the position itself rather than the ImageInfo.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled views through the ViewHolder stored in their tag, and inflates a new
		 * view only when none is passed in.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				Log.e(TAG, "convertView is null at " + position);
				convertView = inflater.inflate(R.layout.activity_photo_box_item,
						null);
				
				convertView.setLayoutParams(gvLayoutParam);

				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.photobox_imgView);
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.imageView.setPadding(1, 1, 1, 1);
				holder.imageView.setBackgroundColor(
    					getResources().getColor(R.color.BeigeChicWhite));
				holder.chkBox = (CheckBox) convertView
						.findViewById(R.id.photobox_chkBox);
				// The activity listens to every checkbox and finds the item through the checkbox
				// tag.
				holder.chkBox.setOnCheckedChangeListener(pbAty);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Position 0 is the camera tile: it has no checkbox, and its null tag makes
			// onCheckedChanged ignore it.
			switch (position) {
			case 0:
				holder.imageView.setImageResource(R.drawable.photo_box_camera);
				holder.chkBox.setVisibility(View.GONE);
				holder.chkBox.setTag(null);
				break;
			default:
				// A view recycled from the camera tile has its checkbox hidden, so it is shown
				// again before an image is bound to it.
				switch (holder.chkBox.getVisibility()) {
				case View.GONE:
				case View.INVISIBLE:
					holder.chkBox.setVisibility(View.VISIBLE);
					break;
				}

				if (infoList.size() > position) {
					ImageInfo info = infoList.get(position);
					// Recording index and holder lets the handler find the view later and lets
					// onCheckedChanged test whether the item is visible.
					info.index = position;
					info.holder = holder;
					// The tag is set before setChecked because setChecked can call
					// onCheckedChanged, which reads this tag.
					holder.chkBox.setTag(info);
					holder.chkBox.setChecked(info.checked);
					
					Log.v(TAG, "image id = " + info.imageId);
					
					// A placeholder is shown until the loader decodes this item's bitmap.
					if (null == info.bmp) {
						holder.imageView.setImageResource(R.drawable.photo_box_def);
					}
					else {
						holder.imageView.setImageBitmap(info.bmp);
					}
				} else {
					holder.chkBox.setTag(null);
				}
				break;
			}

			return convertView;
		}
	}

	/**
	 * Builds a path in the public Pictures folder named after the current second, so two calls
	 * within the same second give the same name.
	 */
	protected File OutputImageFile() {
		File picPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String timeStamp = sdf.format(new Date());
		return new File(picPath.getPath() + File.separator + "IMG_" + timeStamp
				+ ".jpg");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the camera tile reacts to a tap; images are selected through their checkboxes.
		switch (position) {
		case 0:	
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, PHOTO_BOX_CAPTURE_IMAGE_REQUEST_CODE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case PHOTO_BOX_CAPTURE_IMAGE_REQUEST_CODE:
			if (RESULT_OK == resultCode) {
				Uri cameraFileUri = data.getData();
				ImageInfo info = new ImageInfo();
				Bitmap bitmap = null;
				// With no URI in the result, the bitmap in the "data" extra is inserted into
				// MediaStore to get a URI whose DATA column gives the file path.
				if (null == cameraFileUri) {
					bitmap = (Bitmap) (data.getExtras().get("data"));
					cameraFileUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
				}
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(cameraFileUri,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String path = cursor.getString(columnIndex);
				cursor.close();
				
				// finish() does not end this method, so the shot is still added to the list below.
				if (returnAfterShoot) {
					ArrayList<String> pathList = new ArrayList<String>();
					pathList.add(path);
	    			Intent intent = new Intent();
					intent.putStringArrayListExtra(IMAGE_PATH_LIST, pathList);
					setResult(RESULT_OK, intent);
					finish();
				}
			
				// A bitmap taken from the extra is used as it is; otherwise the file is decoded at
				// tile size.
				if (null == bitmap) {
					bitmap = BitmapUtils.DecodeBitmap(path, imgWidth,
							imgWidth);
				}
				
				info.imagePath = path;
				info.bmp = bitmap;
				// Inserted right after the camera tile, which shifts every later entry by one;
				// their stored index values are updated the next time getView binds them.
				imageList.add(1, info);
				imgAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A null tag means the camera tile or a view with no item bound.
		ImageInfo info = (ImageInfo) buttonView.getTag();
		if (null != info) {
			// Ignores events for items whose stored index is outside the visible range.
			if ((info.index >= gridView
					.getFirstVisiblePosition())
					&& (info.index <= gridView
							.getLastVisiblePosition())) {
				// At the limit the new tick is undone. toggle calls this listener again with
				// false, and since info.checked is still false nothing changes. For example, with
				// 1 of 1 selected, ticking another item leaves the count at 1.
				if (isChecked && (selectedCount == availableCount)) {
					buttonView.toggle();
					Toast.makeText(PhotoBoxActivity.this, 
							"已到达可选图片最大数!", 
							Toast.LENGTH_SHORT).show();
				}
				else if (info.checked != isChecked) {
					info.checked = isChecked;
					if (info.checked)
						selectedCount++;
					else
						selectedCount--;
					// With nothing selected the button shows its plain label without a count.
					switch (selectedCount) {
					case 0:
						finishBtn.setText("完成");
						break;
					default:
						finishBtn.setText(String.format("完成(%d/%d)", selectedCount, availableCount));
						break;
					}
				}
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread. arg1 is the
	 * list index of a decoded item, and the image goes into the holder that last bound that item,
	 * while that holder still shows it (scrolling recycles holders to other positions).
	 */
	private static class LoadImageHandler extends Handler {
		public static final int LOAD_IMAGE_FINISH = 1;
		private List<ImageInfo> infoList = null;

		private LoadImageHandler() {

		}

		public LoadImageHandler(List<ImageInfo> list) {
			this();
			infoList = list;
		}

		public void handleMessage(Message msg) {
			if (msg.what == LOAD_IMAGE_FINISH) {
				ImageInfo info = infoList.get(msg.arg1);
				// The tag check skips holders that have since been rebound to another item.
				if (null != info.holder && info.holder.chkBox.getTag() == info) {
					info.holder.imageView.setImageBitmap(info.bmp);
					info.holder.imageView.invalidate();
				}
			}
		}
	}

	/**
	 * Decodes the range first..last inclusive, skipping the camera entry. isRun is checked before
	 * each item, so a stop waits for at most one decode.
	 */
	private static class LoadImageRunable implements Runnable {
		public boolean isRun = true;
		private int first = 0;
		private int last = 0;
		private int width = 0;
		private int height = 0;
		private LoadImageHandler sender = null;
		private List<ImageInfo> infoList = null;

		public LoadImageRunable(List<ImageInfo> list, int width,
				int height, LoadImageHandler msgSender) {
			infoList = list;
			this.width = width;
			this.height = height;
			sender = msgSender;
		}

		public void setRange(int first, int last) {
			this.first = first;
			this.last = last;
		}

		@Override
		public void run() {
			for (int i = first; i <= last; i++) {
				if (!isRun) {
					return;
				}

				switch (i) {
				case 0:
					continue;
				default:
					ImageInfo info = infoList.get(i);
					// Entries that already have a bitmap are skipped, and a message is sent only
					// for a new decode.
					if (null == info.bmp) {
						info.bmp = BitmapUtils.DecodeBitmap(info.imagePath,
								width, height);

						Message msg = sender.obtainMessage();
						msg.what = LoadImageHandler.LOAD_IMAGE_FINISH;
						msg.arg1 = i;
						sender.sendMessage(msg);
					}

					break;
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.v(TAG, String.format("view=%s, scrollState=%d", view.toString(), scrollState));
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			firstItemPosition = view.getFirstVisiblePosition();
			lastItemPostition = view.getLastVisiblePosition();
			// Null until onResume has started a loader, which avoids calling StopLoadThread before
			// that.
			if (null != loadImageThread) {
				StopLoadThread();
				Log.v(TAG, String.format("firstItemPosition=%d,  itemCount=%d",
						firstItemPosition, itemCount));
				// release bitmaps outside the visible range
				for (int i=1; i<imageList.size(); i++) {
					// For example, with items 6..14 visible, the bitmaps of items 1..5 and 15
					// onward are dropped and decoded again when they come back into view.
					if ((i < firstItemPosition) || (i > lastItemPostition)) {
						imageList.get(i).bmp = null;
					}
				}
				StartLoadThread(firstItemPosition, lastItemPostition);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.v(TAG, String.format("view=%s, firstVisibleItem=%d,  visibleItemCount=%d, totalItemCount=%d",
				view.toString(), firstVisibleItem, visibleItemCount, totalItemCount));
	}
	
	/**
	 * Returns null when nothing is ticked. Otherwise it returns the paths in list order, newest
	 * first with new shots at the front; the camera entry is never ticked.
	 */
	public ArrayList<String> getCheckedPictures() {
		ArrayList<String> reList = null;
		
		if (0 == selectedCount) {
			reList = null;
		}
		else {
			reList = new ArrayList<String>();
			for (int i=0; i<imageList.size(); i++) {
				ImageInfo info = imageList.get(i);
				if (info.checked) {
					reList.add(info.imagePath);
				}
			}
		}
		
		return reList;
	}
}
