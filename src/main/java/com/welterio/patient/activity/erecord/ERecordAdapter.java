/*
 * Binds PmrProgressItem records to timeline rows. Each row shows the creation date, a type label
 * and a body chosen by item_type. For symptom items, up to three JSON summaries are decoded and
 * their labels joined with commas. For inspection items, the three summaries are image addresses
 * loaded through ImageLoader. For other items, the first summary is shown as plain text. Each
 * branch sets every colour bar and content view because rows are recycled and would otherwise keep
 * the previous item's state.
 */
package com.welterio.patient.activity.erecord;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterio.common.utils.DateUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.medical.PmrProgressItem;
import com.welterio.data.medical.PmrSymptomJSON;
import com.welterio.patient.R;
import com.welterio.patient.enums.ProgressItemType;
import com.welterio.patient.enums.SymptomAttr;
import com.welterio.patient.util.STATIC_VALUES;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

class ERecordAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views so recycled rows do not repeat findViewById.
	 */
	class ViewHolder {
		public ImageView blueBar;
		public ImageView redBar;
		public ImageView yellowBar;
		public TextView typeTV;
		public TextView dateTV;
		public TextView contextTV;
		public View vbar;
		public View imgContainer;
	}

	private LayoutInflater inflater = null;
	private Context context = null;
	private List<PmrProgressItem> progressItemList = new ArrayList<PmrProgressItem>();

	public ERecordAdapter(Context context, List<PmrProgressItem> datas) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The caller's list is kept as the same reference, so later changes to it appear once the
		// adapter is notified.
		this.progressItemList = datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PmrProgressItem progress = progressItemList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.progress_item, null);
			holder = new ViewHolder();
			holder.dateTV = (TextView) convertView.findViewById(R.id.date);
			holder.typeTV = (TextView) convertView
					.findViewById(R.id.progressType);
			holder.contextTV = (TextView) convertView
					.findViewById(R.id.context);
			holder.blueBar = (ImageView) convertView
					.findViewById(R.id.bar_blue);
			holder.redBar = (ImageView) convertView.findViewById(R.id.bar_red);
			holder.yellowBar = (ImageView) convertView
					.findViewById(R.id.bar_yellow);
			holder.vbar = (View) convertView.findViewById(R.id.vBar);
			holder.imgContainer = convertView.findViewById(R.id.imgContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Dates use a Chinese year-month-day pattern, for example 2020年01月05日.
		holder.dateTV.setText(DateUtils.formateDateToStr(progress.create_date,
				"yyyy年MM月dd日"));
		holder.typeTV.setText(ProgressItemType.ConvertTo(progress.item_type)
				.toString());

		// An item_type that matches no case leaves the bars and content from whatever item the
		// recycled view showed last.
		switch (progress.item_type) {
		case ProgressItemType.SYMPTOM:
			holder.blueBar.setVisibility(View.VISIBLE);
			holder.redBar.setVisibility(View.GONE);
			holder.yellowBar.setVisibility(View.GONE);
			holder.vbar.setBackgroundColor(context.getResources().getColor(
					R.color.circle_blue));
			holder.contextTV.setVisibility(View.VISIBLE);
			holder.imgContainer.setVisibility(View.GONE);
			showSymptom(progress, holder.contextTV);
			break;
		case ProgressItemType.INSPECT:
			holder.blueBar.setVisibility(View.GONE);
			holder.redBar.setVisibility(View.VISIBLE);
			holder.yellowBar.setVisibility(View.GONE);
			holder.vbar.setBackgroundColor(context.getResources().getColor(
					R.color.circle_red));
			holder.contextTV.setVisibility(View.GONE);
			holder.imgContainer.setVisibility(View.VISIBLE);

			showInspect(progress, holder.imgContainer);
			break;
		case ProgressItemType.OTHER:
			holder.blueBar.setVisibility(View.GONE);
			holder.redBar.setVisibility(View.GONE);
			holder.yellowBar.setVisibility(View.VISIBLE);
			holder.vbar.setBackgroundColor(context.getResources().getColor(
					R.color.circle_yellow));
			holder.contextTV.setVisibility(View.VISIBLE);
			holder.imgContainer.setVisibility(View.GONE);

			holder.contextTV.setText(progress.summary_01);
			break;
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return progressItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return progressItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void showSymptom(PmrProgressItem progress, TextView contextTV) {
		// result starts as null, so the first symptom is written without a leading comma.
		// Summaries are read in the order 01, 02, 03, and empty ones are skipped, giving for
		// example "A(x),B".
		String summary1 = progress.summary_01;
		String result = null;
		if (!TextUtils.isEmpty(summary1)) {
			PmrSymptomJSON sym = JsonUtils.decode(summary1,
					PmrSymptomJSON.class);
			result = this.getProgressSymptom(result, sym);
		}
		String summary2 = progress.summary_02;
		if (!TextUtils.isEmpty(summary2)) {
			PmrSymptomJSON sym = JsonUtils.decode(summary2,
					PmrSymptomJSON.class);
			result = this.getProgressSymptom(result, sym);
		}
		String summary3 = progress.summary_03;
		if (!TextUtils.isEmpty(summary3)) {
			PmrSymptomJSON sym = JsonUtils.decode(summary3,
					PmrSymptomJSON.class);
			result = this.getProgressSymptom(result, sym);
		}
		// If all three summaries are empty, result stays null.
		contextTV.setText(result);

	}

	private String getProgressSymptom(String result, PmrSymptomJSON sym) {
		// The two branches build the same text, except that the append branch adds a leading
		// comma.
		if (result == null) {
			// Urine and stool keys add a detail in parentheses from SymptomAttr. "other" shows its
			// raw value. Any other key shows only its label from SYMPTOM_MAP.
			if (sym.key.equals("urine"))
				result = STATIC_VALUES.SYMPTOM_MAP.get(sym.key) + "("
						+ SymptomAttr.getUrineDetail(sym.value) + ")";
			else if (sym.key.equals("stool"))
				result = STATIC_VALUES.SYMPTOM_MAP.get(sym.key) + "("
						+ SymptomAttr.getStoolDetail(sym.value) + ")";
			else if (sym.key.equals("other"))
				result = sym.value;
			else
				result = STATIC_VALUES.SYMPTOM_MAP.get(sym.key);
		} else {
			if (sym.key.equals("urine"))
				result += ","
						+ STATIC_VALUES.SYMPTOM_MAP.get(sym.key)
						+ "("
						+ SymptomAttr.getUrineDetail(sym.value) + ")";
			else if (sym.key.equals("stool"))
				result += ","
						+ STATIC_VALUES.SYMPTOM_MAP.get(sym.key)
						+ "("
						+ SymptomAttr.getStoolDetail(sym.value) + ")";
			else if (sym.key.equals("other"))
				result += "," + sym.value;
			else
				result += "," + STATIC_VALUES.SYMPTOM_MAP.get(sym.key);
		}
		return result;
	}

	private void showInspect(PmrProgressItem progress, View imgContainer) {
		// Each image slot is shown only when its summary is non-empty, and hidden otherwise so a
		// recycled row never keeps an old picture.
		ImageView img1 = (ImageView) imgContainer.findViewById(R.id.img1);
		ImageView img2 = (ImageView) imgContainer.findViewById(R.id.img2);
		ImageView img3 = (ImageView) imgContainer.findViewById(R.id.img3);

		if (!TextUtils.isEmpty(progress.summary_01)) {
			img1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(progress.summary_01, img1);
		} else
			img1.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(progress.summary_02)) {
			img2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(progress.summary_02, img2);
		} else
			img2.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(progress.summary_03)) {
			img3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(progress.summary_03, img3);
		} else
			img3.setVisibility(View.GONE);
	}
}
