/*
 * Sends form-encoded or multipart POST requests with Apache HttpClient and returns the response
 * body as a string, or null on any non-200 status or exception. A static cookie list carries the
 * session between calls: each successful response replaces it with the client's cookie store, and
 * each new request starts a fresh client seeded with those cookies. Every target address goes
 * through serverUri, which lets a system property redirect the host.
 */
package com.welterio.common.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * Http请求类
 */
public class HttpUtils {
	private static String TAG = "HttpUtils";

	/**
	 * Shared by both POST methods and replaced wholesale after each 200 response; while it is
	 * still null, before the first successful request, no cookies are sent.
	 */
	private static List<Cookie> cookies;

	/**
	 * The system property server.host, where set, replaces the host of every server address.
	 */
	static URI serverUri(String url) throws Exception {
		URI uri = new URI(url);
		String host = System.getProperty("server.host");
		// Only the host is swapped; scheme, user info, port (including -1 when absent), path,
		// query and fragment are carried over from the given address.
		return host == null ? uri : new URI(uri.getScheme(), uri.getUserInfo(), host, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
	}

	//通过参数的对应 <key,value>，向url发起POST请求，参数会以URLEncoding的形式encode
	public static String executePost(String url,List<NameValuePair> nameValuePairs){ 		
		Log.e(TAG,"post url:"+url);
		// Only parameter names are logged, not their values.
		for(NameValuePair nameValuePair : nameValuePairs)
		{
			Log.e(TAG,"post params key:"+nameValuePair.getName());
		}
		boolean sign = false;
		DefaultHttpClient httpclient = null;
		BufferedReader reader = null;
		String result = null;
		try { 
			httpclient = new DefaultHttpClient();  
			
			//添加 cookies
			if(cookies!=null)
			{
				int size = cookies.size();
				for(int i = 0;i<size;i++)
				{
					// A new DefaultHttpClient starts with an empty store, so copying the saved
					// cookies here is what keeps the server session across calls.
					httpclient.getCookieStore().addCookie(cookies.get(i));
				}
			}
			
			HttpClientParams.setCookiePolicy(httpclient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
			
			HttpPost post = new HttpPost(); 
			post.setURI(serverUri(url));
			
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nameValuePairs ,HTTP.UTF_8);
			
			post.setEntity(p_entity);
			
			// 15 seconds to connect and 30 seconds of socket inactivity before the request fails
			// with an exception, which the catch turns into a null result.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 30000);
			HttpResponse response = httpclient.execute(post);  
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
			{  
				Log.e(TAG,"HTTP Status:"+response.getStatusLine().getStatusCode());
				// This return still runs the finally block, which shuts the client's connection down;
				// reader is null there, so nothing needs closing.
				return null;
			}
			else
			{
				// 获取会话 cookie 
				cookies = httpclient.getCookieStore().getCookies(); 
				// The list just taken from the store holds the replayed cookies merged with any
				// this response set, so the next request carries the session forward.
				int cookiesSize = cookies.size(); 
				for(int i=0;i<cookiesSize;i++) 
				{ 
					Cookie c = cookies.get(i); 
					String nameString = c.getName(); 
					Log.e(TAG,"name:"+nameString);
				}
				// readLine drops line terminators, so a multi-line body comes back joined with no
				// separators; the reader decodes with the platform default charset.
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer strBuffer = new StringBuffer ("");  
				String line = null;  
				while ((line = reader.readLine()) != null) 
				{  
					strBuffer.append(line);  
				}
				result = strBuffer.toString();
				Log.e(TAG,"HTTP return: "+result);
			}
			// Reached only on a 200 response whose body was read; any exception skips it and the
			// method then returns null.
			sign = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(TAG,"HTTP exception: "+e.toString());
			sign = false;
		} 
		finally {
			if (reader != null) 
			{  
				try {  
					reader.close();  
				} catch (IOException e) { 
					e.printStackTrace();
				}  
			}
			if (httpclient != null) {
				// Each call creates its own client, so its connection manager is shut down here on
				// every exit path rather than reused.
				httpclient.getConnectionManager().shutdown();
			}
		}

		if(sign==false)
		{
			return null;
		}
		return result;
	}
	
	
	/**
	 * 从名为 keyForFile 的 form 中上传一个 file，并顺便附带上一些键值对
	 * 
	 * keyForFile 对应于 Web 上传文件控件 <input type="file" name="thefile" value="Browse" /> 中的 name 属性值 
	 */
	public static String executePostWithFile(String url,Map<String, String> map, 
			String keyForFile, File file){
		boolean sign = false;
		BufferedReader reader = null;
		String result = null;
		try { 
			// Text fields are added first as UTF-8 parts, then the file under keyForFile; a null
			// map throws inside the try and yields a null result.
			MultipartEntity httpentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (Iterator<Map.Entry<String,String>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String,String> element = iterator.next();
				String k = element.getKey();
				String v = element.getValue();
				StringBody vBody = new StringBody(v,Charset.forName("UTF-8"));
				httpentity.addPart(k, vBody);
			}
			
			httpentity.addPart(keyForFile, new FileBody(file));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			// Replays the saved session cookies into this fresh client, as executePost does.
			if(cookies!=null)
			{
				int size = cookies.size();
				for(int i = 0;i<size;i++)
				{
					httpClient.getCookieStore().addCookie(cookies.get(i));
				}
			}

			HttpPost post = new HttpPost(); 
			post.setURI(serverUri(url));
			post.setEntity(httpentity);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			HttpResponse response = httpClient.execute(post);  
			
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
			{  
				Log.e(TAG,"HTTP Status:"+response.getStatusLine().getStatusCode());
				return null;
			}
			else
			{
				// 获取会话 cookie 
				cookies = httpClient.getCookieStore().getCookies(); 
				// Saving the store here means cookies set by an upload also feed the next
				// executePost call.
				int cookiesSize = cookies.size(); 
				for(int i=0;i<cookiesSize;i++) 
				{ 
					Cookie c = cookies.get(i); 
					String nameString = c.getName(); 
					Log.d(TAG,"name:"+nameString);
				}
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer strBuffer = new StringBuffer ("");  
				String line = null;  
				while ((line = reader.readLine()) != null) 
				{  
					strBuffer.append(line);  
				}
				result = strBuffer.toString();
			}
			sign = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(TAG,"executePostWithFile exception");
			sign = false;
		} 
		finally {
			if (reader != null) 
			{  
				try {  
					reader.close();  
				} catch (IOException e) { 
					e.printStackTrace();
				}  
			}
		}

		if(sign==false)
		{
			return null;
		}
		return result;
	}
}
