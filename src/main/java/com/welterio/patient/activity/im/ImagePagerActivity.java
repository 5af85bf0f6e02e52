/*
 * Full-screen image pager: the URL list comes from the imageUrls extra, and an inner adapter
 * builds one ImageView per page on demand, hands its URL to ImageLoader and removes the view when
 * the pager discards the page.
 */
package com.welterio.patient.activity.im;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * 全屏查看图片，左右滑动切换。extras: imageUrls（http 或 file:// 地址），position（起始页）
 */
public class ImagePagerActivity extends BaseActivity {

	private ArrayList<String> imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		imageUrls = getIntent().getStringArrayListExtra("imageUrls");
		// A missing extra becomes an empty list, giving a pager with no pages instead of a null
		// list in getCount.
		if (imageUrls == null)
			imageUrls = new ArrayList<String>();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the ImageView itself, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(ImagePagerActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// ImageLoader fetches and sets the image asynchronously, so the page appears before
			// its image does.
			ImageLoader.getInstance().displayImage(imageUrls.get(position), img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
