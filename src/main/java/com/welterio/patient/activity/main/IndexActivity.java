package com.welterio.patient.activity.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends BaseActivity {

    private LaunchFragmentAdapter mAdapter;
    private PageIndicator mIndicator;
    private ViewPager mPager;

    /**
     * Drawable resource ids for the pages, in display order. getListViews reads indexes 0 to 4
     * directly, so the array must hold at least five entries.
     */
    public static int[] bgImgs = new int[]{R.drawable.launch0, R.drawable.launch1, R.drawable.launch2,
            R.drawable.launch3, R.drawable.launch4};
    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        List<View> mListViews = getListViews();
        pagerAdapter = new MyAdapter(mListViews);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(pagerAdapter);
        mIndicator = (IconPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    }

    /**
     * isFinishing is true only when the activity is being finished, not when it is merely sent to
     * the background. MainActivity is therefore started once on the way out, whether the exit
     * comes from the start button or from any other finish.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {// 离开指南页时才进入主界面
            MainActivity.activityStart(this);
        }
    }

    /**
     * The flag defaults to true and is set to false on the first call, so only the first call
     * returns true; every later call returns false. getPreferences is scoped to this activity, and
     * commit writes synchronously before the method returns.
     */
    private boolean isFirstOpenApp() {
        preferences = getPreferences(MODE_PRIVATE);
        boolean ret = preferences.getBoolean("is_first_open_app", true);
        if (ret) {
            editor = preferences.edit();
            editor.putBoolean("is_first_open_app", false);
            editor.commit();
        }
        return ret;
    }

    private List<View> getListViews() {
        List<View> listViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        View launch0 = inflater.inflate(R.layout.fragment_index, null);
        String imageUri = "drawable://" + bgImgs[0];
        ImageView bgIV = (ImageView) launch0.findViewById(R.id.bg);
        ImageLoader.getInstance().displayImage(imageUri, bgIV);
        listViews.add(launch0);

        View launch1 = inflater.inflate(R.layout.fragment_index, null);
        imageUri = "drawable://" + bgImgs[1];
        ImageView bgIV1 = (ImageView) launch1.findViewById(R.id.bg);
        ImageLoader.getInstance().displayImage(imageUri, bgIV1);
        listViews.add(launch1);

        View launch2 = inflater.inflate(R.layout.fragment_index, null);
        imageUri = "drawable://" + bgImgs[2];
        ImageView bgIV2 = (ImageView) launch2.findViewById(R.id.bg);
        ImageLoader.getInstance().displayImage(imageUri, bgIV2);
        listViews.add(launch2);

        View launch3 = inflater.inflate(R.layout.fragment_index, null);
        imageUri = "drawable://" + bgImgs[3];
        ImageView bgIV3 = (ImageView) launch3.findViewById(R.id.bg);
        ImageLoader.getInstance().displayImage(imageUri, bgIV3);
        listViews.add(launch3);

        View launch4 = inflater.inflate(R.layout.fragment_index, null);
        imageUri = "drawable://" + bgImgs[4];
        ImageView bgIV4 = (ImageView) launch4.findViewById(R.id.bg);
        ImageLoader.getInstance().displayImage(imageUri, bgIV4);
        ImageView startImg = (ImageView) launch4.findViewById(R.id.start);
        startImg.setVisibility(View.VISIBLE);
        startImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called right after finish() so that the slide animations replace the default
                // exit transition.
                IndexActivity.this.finish();
                IndexActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        listViews.add(launch4);
        return listViews;
    }

    /**
     * A fragment-based pager adapter that creates a LaunchFragment for each position and passes
     * the index in the fragment's arguments. Its page count comes from LaunchFragment.bgImgs.
     * Every page returns the same selector icon and an empty title.
     */
    class LaunchFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        private int count = LaunchFragment.bgImgs.length;

        public LaunchFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LaunchFragment fragment = new LaunchFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(LaunchFragment.LAUNCH_INDEX, position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.selector_icon_indicator;
        }
    }

    /**
     * Serves the prebuilt views. instantiateItem adds the view at a position to the pager and
     * returns that view as its key, isViewFromObject matches the key by identity, and destroyItem
     * removes the view again. The same view objects are reused and never inflated again.
     */
    class MyAdapter extends PagerAdapter implements IconPagerAdapter {
        List<View> mListViews;

        public MyAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

       @Override
       public Object instantiateItem(View container, int position) {
           ((ViewPager)container).addView(mListViews.get(position), 0);
           return mListViews.get(position);
       }

       @Override
       public void destroyItem(ViewGroup container, int position, Object object) {
           ((ViewPager)container).removeView(mListViews.get(position));
       }

       @Override
       public int getCount() {
           return  mListViews.size();
       }

       @Override
       public boolean isViewFromObject(View view, Object object) {
           return view==object;
       }

       @Override
       public int getIconResId(int index) {
            return R.drawable.selector_icon_indicator;
       }
   }
}
