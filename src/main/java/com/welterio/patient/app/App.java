/*
 * Sets up shared services when the process starts (the image loader, the stored version code and
 * the config singleton) and runs a two-step login against an HTTP service. login and queryBaseInfo
 * both send through one lazily created HTTPAsyncCmd, and that command returns every result to
 * CmdResult, which routes it by the command's mark. When a login response has status 1, the push
 * service is started and queryBaseInfo is chained. The decoded base info is stored in
 * PATIENT_STATIC_VALUES. The isLoginGetBaseInfo flag decides whether that response triggers
 * registerCCP or the query listener. Each listener field holds one callback, and each setter call
 * replaces it.
 */
package com.welterio.patient.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.async.HTTPAsyncCmd;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.UriCmd;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.PatientBaseInfo;
import com.welterio.data.ResultInfo;
import com.welterio.patient.enums.EnumConfig;
import com.welterio.patient.service.PushService;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.patient.video.CCPHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class App extends Application implements AsyncCmd.OnCmdReturn
{

	/**
	 * Each UriCmd is tagged with one of these marks so CmdResult can route its response, so the
	 * two values must stay distinct.
	 */
	private static final int LOGIN = 0x01;
	private static final int QUERY_BASE_INFO = 0x02;

	/**
	 * Assigned in init during onCreate, so getInstance returns null before the Application is
	 * created.
	 */
	private static App instance;
	/**
	 * Created by whichever of login or queryBaseInfo runs first and then reused, so all responses
	 * come back through this object's CmdResult.
	 */
	private HTTPAsyncCmd asyncCmd = null;

	public String currentDoctorUserName;

	/**
	 * Is true only between a status-1 login response and the base-info response that follows it,
	 * so that response goes to registerCCP and not to the listener.
	 */
	private boolean isLoginGetBaseInfo = false;

	private LoginListener loginListener;

	private QueryBaseInfoListener queryBaseInfoListener;

	public static App getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		instance = this;
		initImageLoader(this);
		// The stored version code is sent as the versionCode parameter of every login request.
		PATIENT_STATIC_VALUES.versionCode = getVersionCode();
		EnumConfig.getInstance().init(this);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		System.gc();
	}


	/**
	 * 登录
	 *
	 * @param userName
	 * @param password
	 * @param loginListener
     */
	public void login(final String userName, final String password, LoginListener loginListener)
	{
		// The listener is replaced before sending, so the response reaches the newest caller, even
		// if an earlier login is still pending.
		setLoginListener(loginListener);

		// The previous session's stored login info is cleared before the new request, whatever the
		// new request returns.
		PATIENT_STATIC_VALUES.clearLoginInfo();
		 final String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/LoginService";
		final String versionCodeStr = String.valueOf(PATIENT_STATIC_VALUES.versionCode);
		final String type = String.valueOf(3);
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("versionCode", versionCodeStr));
		UriCmd cmd = new UriCmd();
		cmd.setURI(URI);
		cmd.setUriMode(IUriCmd.UriMode.umPost);
		cmd.setMark(LOGIN);
		cmd.setData(params);
		cmd.setDataType(1);
		// Lazy creation that is identical in queryBaseInfo, so the first request of either kind
		// builds the sender and registers this object as its callback.
		if (null == asyncCmd)
		{
			asyncCmd = new HTTPAsyncCmd();
			asyncCmd.setOnCmdReturn(this);
		}
		asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
	}

	/**
	 * 查询配置信息
	 */
	public void queryBaseInfo()
	{
		 String uri = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("type", String.valueOf(9)));
		// The patient name is read from the statically stored user name when this is called, not
		// when the login was sent.
		params.add(new BasicNameValuePair("patientName", PATIENT_STATIC_VALUES.USER_NAME));
		UriCmd cmd = new UriCmd();
		cmd.setMark(QUERY_BASE_INFO);
		cmd.setURI(uri);
		cmd.setUriMode(IUriCmd.UriMode.umPost);
		cmd.setData(params);
		cmd.setDataType(1);
		if (null == asyncCmd)
		{
			asyncCmd = new HTTPAsyncCmd();
			asyncCmd.setOnCmdReturn(this);
		}
		asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
	}

	@Override
	public void CmdResult(int mark, int serial, int index, ICmdResult result)
	{
		// Results with any other mark are ignored.
		switch (mark)
		{
			case LOGIN:
				handleLogin(result);
				break;
			case QUERY_BASE_INFO:
				handleQueryBaseInfo(result);
				break;
			default:
				break;
		}
	}

	/**
	 * 处理登录结果
	 *
	 * @param result
	 */
	private void handleLogin(ICmdResult result)
	{
		// json stays null when the result is not a StringCmdResult, and the listener is still
		// called with that null.
		String json = null;
		if (result instanceof StringCmdResult)
		{
			StringCmdResult strResult = (StringCmdResult) result;
			json = strResult.getString();
		}
		// Without a listener nothing else happens: the push service is not started and the base
		// info is not queried, even after a successful login.
		if (loginListener != null)
		{
			loginListener.loginCallback(json);
			if (!TextUtils.isEmpty(json))
			{
				ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
				// JSON that cannot be decoded ends handling after the listener has already seen
				// the raw text.
				if (ri == null)
				{
					return;
				}
				switch (ri.status)
				{
					// Only status 1 starts the push service and chains the base-info query. Every
					// other status is left to the listener alone.
					case 1:
						Intent pushServiceIntent = new Intent(this, PushService.class);
						startService(pushServiceIntent);
						// The flag is set before queryBaseInfo so that its response is handled as
						// the login follow-up.
						isLoginGetBaseInfo = true;
						queryBaseInfo();
						break;
					default:
						break;
				}
			}
		}
	}

	public void setLoginListener(LoginListener loginListener)
	{
		this.loginListener = loginListener;
	}

	/**
	 * 处理查询基础信息的结果
	 *
	 * @param result
     */
	private void handleQueryBaseInfo(ICmdResult result)
	{
		// Non-string results are dropped silently. A null body and an undecodable body each show a
		// short toast and leave isLoginGetBaseInfo as it was.
		if (result instanceof StringCmdResult)
		{
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			if (json == null)
			{
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			else
			{
				PatientBaseInfo baseInfo = JsonUtils.decode(json, PatientBaseInfo.class);
				if (baseInfo == null)
				{
					Toast.makeText(this, "返回值异常", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Stored before either follow-up runs, so registerCCP and the listener both
					// see the new info.
					PATIENT_STATIC_VALUES.patientBaseInfo = baseInfo;
					// The login path clears the flag and skips the listener, so later standalone
					// queries reach the listener again.
					if (isLoginGetBaseInfo)
					{
						CCPHelper.getInstance().registerCCP();
						isLoginGetBaseInfo = false;
					}
					else if (queryBaseInfoListener != null)
					{
						queryBaseInfoListener.queryBaseInfoCallback();
					}
				}
			}
		}
	}

	public interface LoginListener
	{
		void loginCallback(String json);
	}

	public interface QueryBaseInfoListener
	{
		void queryBaseInfoCallback();
	}

	public void setQueryBaseInfoListener(QueryBaseInfoListener listener)
	{
		queryBaseInfoListener = listener;
	}


	/**
	 * 获取当前版本号
	 *
	 * @return
     */
	private int getVersionCode()
	{
		// Falls back to 1 if the package lookup throws.
		int code = 1;
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			code = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 初始化Universal Image Loader
	 *
	 * @param context
     */
	private void initImageLoader(Context context)
	{
		// Images are cached in memory and on disk by default. Loader threads run two steps below
		// normal priority, memory keeps one size per image, and disk files get MD5 names. The disk
		// cache is capped at 50*1024*1024 = 52,428,800 bytes. LIFO order loads the most recently
		// requested image first.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		ImageLoader.getInstance().init(config);
	}
}
