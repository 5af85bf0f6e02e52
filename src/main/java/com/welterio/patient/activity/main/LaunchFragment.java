/*
 * A single intro page: its background is taken from bgImgs at the index given by the LAUNCH_INDEX
 * argument. The page at the last index also shows a start button that finishes the host activity
 * with a slide transition. The arguments must be set before the view is created, as
 * LaunchFragmentAdapter.getItem does.
 */
package com.welterio.patient.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welterio.patient.R;

@SuppressLint("NewApi")
public class LaunchFragment extends Fragment {
    public static final String LAUNCH_INDEX = "LAUNCH_INDEX";
    public static int[] bgImgs = new int[]{R.drawable.launch0, R.drawable.launch1, R.drawable.launch2,
            R.drawable.launch3, R.drawable.launch4};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        int index = getArguments().getInt(LAUNCH_INDEX);
        // Any exception while setting the background is swallowed. An out-of-range index or a
        // missing launch_bg view therefore leaves the page without a background instead of
        // crashing.
        try {
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.launch_bg);
            ll.setBackground(getResources().getDrawable(bgImgs[index]));
        } catch (Exception e) {
        }
        // There are five ids, so only index 4 gets the visible, clickable start image.
        if (index == bgImgs.length - 1) {
            ImageView startImg = (ImageView) view.findViewById(R.id.start);
            startImg.setVisibility(View.VISIBLE);
            startImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
        }
        return view;
    }

}
