/*
 * Lists drugs fetched from a remote service, lets the user filter them by name or jump to an
 * initial letter, and returns the picked drug's name to the caller. onResume calls query, which
 * posts a request through one reused HTTPAsyncCmd. CmdResult decodes the JSON reply into list,
 * rebuilds the adapter and stores a copy in DrugDAL.DRUG_INFO_APPS. queryByName filters that
 * stored copy locally rather than asking the server. The adapter constructor records where each
 * initial's group starts; OnAlphaChanged uses those positions to scroll, while a floating overlay
 * shows the touched letter for 700 ms.
 */
package com.welterio.patient.activity.drug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.async.HTTPAsyncCmd;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.UriCmd;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.drug.DrugInfoApp;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DrugQueryActivity extends BaseActivity implements AlphaView.OnAlphaChangedListener, AsyncCmd.OnCmdReturn {
	/**
	 * Key of the picked drug name in the result Intent, which is sent with result code 0.
	 */
	public static final String EXTRA_DATA = "DRUG_NAME";
	
	private String searchContent;
	private EditText searchContentET;
	private ImageView searchBtn;
	/**
	 * Maps an initial to the position of the first row in its group; cleared and refilled on every
	 * setAdapter call.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private ListView listView;
	private AlphaView alphaView;
	private ListAdapter adapter;
	/**
	 * CmdResult replaces this list outright, while queryByName clears and refills it in place.
	 */
	private List<DrugInfoApp> list = new ArrayList<DrugInfoApp>();
	private TextView overlay;
	private OverlayThread overlayThread;
	private Handler handler = new Handler();
	private WindowManager windowManager;
	private HTTPAsyncCmd asyncCmd = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_query);
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(getString(R.string.drug));
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back returns result code 1 with no data, unlike code 0 plus EXTRA_DATA when a
				// row is picked.
				setResult(1);
				finish();
			}
		});
		
		
		searchBtn = (ImageView) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchContent = searchContentET.getText().toString().trim();
				// An empty box reloads the full list from the server; any other text filters the
				// stored copy locally.
				if("".equals(searchContent)){
					query();
				}else{
					queryByName(searchContent);
				}
			}
		});
		// The search listener above reads this field only when clicked, which happens after
		// onCreate has assigned it.
		searchContentET = (EditText) findViewById(R.id.search_content);
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		listView=(ListView) findViewById(R.id.list_view);
		alphaView=(AlphaView)findViewById(R.id.alphaView);
		alphaView.setOnAlphaChangedListener(this);
		// The overlay must be created before OnAlphaChanged can set its text.
		initOverlay();

	}
	/*
	 * 根据药品名称查询
	 */
	private void queryByName(String searchContent){
		List<DrugInfoApp> tmpList = new ArrayList<DrugInfoApp>();
		//在已经保存的基础上在做查询
		if(DrugDAL.DRUG_INFO_APPS != null && DrugDAL.DRUG_INFO_APPS.size() > 0){
			for (DrugInfoApp d : DrugDAL.DRUG_INFO_APPS) {
				if(d.getDrugName().contains(searchContent)){
					tmpList.add(d);
				}
			}
		}
		this.list.clear();
		this.list.addAll(tmpList);
		setAdapter();
		// Puts the trimmed text back into the box.
		searchContentET.setText(searchContent);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// The full list is fetched again whenever the activity returns to the front, replacing any
		// filter on screen.
		query();
	}
	@Override
	protected void onStop(){
		try {
			// Any exception from removing the overlay is printed and swallowed so super.onStop
			// still runs.
			windowManager.removeViewImmediate(overlay);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onStop();
	}
	private void initOverlay(){
		 LayoutInflater layoutInflater=LayoutInflater.from(this);
		 overlay=(TextView)layoutInflater.inflate(R.layout.float_win_query_drug, null);
		 overlay.setVisibility(View.INVISIBLE);
		 // The overlay window cannot be touched or focused, so touches pass through to the list
		 // below it.
		 WindowManager.LayoutParams lp=new WindowManager.LayoutParams(
			 WindowManager.LayoutParams.WRAP_CONTENT,
			 WindowManager.LayoutParams.WRAP_CONTENT,
			 WindowManager.LayoutParams.TYPE_APPLICATION,
			 WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			 PixelFormat.TRANSLUCENT);
		 windowManager=(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		 windowManager.addView(overlay, lp);
	}
	private void setAdapter(){
		// a new adapter indexes the letters of the list as it is now
		alphaIndexer.clear();
		// Building the adapter refills alphaIndexer, so the clear must come first or letters
		// missing from the new list would keep old positions.
		adapter=new ListAdapter();
		listView.setAdapter(adapter);
	}
	@Override
	public void OnAlphaChanged(String s) {
		// Ignores "#", null and blank letters.
		if(!"#".equals(s)&&!(s==null)&&s.trim().length()>0){
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			// Cancelling the pending hide before posting again restarts the timer, so the overlay
			// disappears 700 ms after the last letter change.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 700);
			// A letter that has no drug leaves the list where it is.
			if (alphaIndexer.get(s) !=null) {
				int positon=alphaIndexer.get(s);
				listView.setSelection(positon);
			}
		}	
	}
	/**
	 * Despite its name, this is a Runnable posted to the main-thread handler, not a separate
	 * thread.
	 */
	private class OverlayThread implements Runnable{
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	private final class ViewHolder{
		TextView alpha;
		TextView name;
		LinearLayout selectLL;
		public ViewHolder(View v){
			this.alpha=(TextView) v.findViewById(R.id.alpha_text);
			this.name=(TextView) v.findViewById(R.id.name);
			this.selectLL=(LinearLayout) v.findViewById(R.id.select);
		}
	}
	private class ListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public ListAdapter(){
			inflater=LayoutInflater.from(DrugQueryActivity.this);
			// A row starts a group when its initial differs from the previous row's. Row 0 is
			// compared with " ", so it always starts one. For initials A, A, B the index becomes
			// {A:0, B:2}. If an initial appears in two separate runs, the later run's position
			// overwrites the earlier one.
			for(int i=0;i<list.size();i++){
				String currentStr=list.get(i).getInitial();
				String previewStr=(i-1)>=0?list.get(i-1).getInitial():" ";
				if(!previewStr.equals(currentStr)){
					String name=list.get(i).getInitial();
					alphaIndexer.put(name, i);
				}
			}
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.item_drug_query, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			final DrugInfoApp item=list.get(position);
			final String name = item.getDrugName();
			holder.name.setText(name);
			// A new listener is set on every bind so a recycled row returns the name of the drug
			// it now shows.
			holder.selectLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					intent.putExtra(EXTRA_DATA, name);
					setResult(0, intent);
					finish();
				}
			});
			String currentStr=list.get(position).getInitial();
			String previewStr=(position-1)>=0?list.get(position-1).getInitial():" ";
			// This repeats the constructor's comparison, so the letter header appears only on a
			// group's first row. It is hidden explicitly because a recycled view may still have a
			// visible header.
			if(!previewStr.equals(currentStr)){
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			}else{
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	
	
	/**
	 * 查询所有药品
	 */
	public void query() {
		  // The dialog is dismissed in CmdResult when a string result arrives.
		  showProgressDialog("正在努力加载……");
		  String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/DrugService";
		  List<NameValuePair> data = new ArrayList<NameValuePair>();
		  data.add(new BasicNameValuePair("type", String.valueOf(13)));//13
		  UriCmd cmd = new UriCmd();
		  cmd.setMark(1);
		  cmd.setURI(uri);
		  cmd.setUriMode(IUriCmd.UriMode.umPost);
		  cmd.setData(data);
		  cmd.setDataType(1);
		  // The sender is created once and reused, with this activity as its callback; stSerial
		  // queues the requests one after another.
		  if(asyncCmd == null){
		   asyncCmd = new HTTPAsyncCmd();
		   asyncCmd.setOnCmdReturn(this);
		  }
		  asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
	}
	  
  @Override
  public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
   // Only string results are handled here; any other result type changes nothing, including the
   // progress dialog.
   if (result instanceof StringCmdResult) {
    StringCmdResult strResult = (StringCmdResult) result;
    String json = strResult.getString();
    dismissProgressDialog();
    if(json == null || "".equals(json.trim())){//返回为空
     Toast.makeText(this, "暂无药品查询目录！", Toast.LENGTH_SHORT).show();
    }else{
	    List<DrugInfoApp> drugs = JsonUtils.decode(json, new TypeReference<List<DrugInfoApp>>() {
			});
	    // A null decode result gets the same message as an empty reply.
	    if(drugs == null){
	     Toast.makeText(this, "暂无药品查询目录！", Toast.LENGTH_SHORT).show();
	     return;
	    }
	    // list is assigned before setAdapter so that the adapter and letter index read the new
	    // data.
	    list = drugs;
	    setAdapter();
	    // The cache gets its own copy because queryByName clears list. If both fields held the
	    // same object, filtering would also empty the cache.
	    DrugDAL.DRUG_INFO_APPS = new ArrayList<DrugInfoApp>();
	    DrugDAL.DRUG_INFO_APPS.addAll(list);
       } 
   }
  }
  /**
   * The caller receives code 0 with EXTRA_DATA, or code 1 when the user goes back.
   */
  public static void activityStart(Activity context, int requestCode){
		Intent intent = new Intent(context, DrugQueryActivity.class);
		context.startActivityForResult(intent, requestCode);
	}
}
