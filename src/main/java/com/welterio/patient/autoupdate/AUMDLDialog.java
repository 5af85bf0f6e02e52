/*
 * Shows a top-anchored progress dialog and downloads the update APK from the version info's app
 * path into saveApkFile on a background thread. After each read, the thread stores a percentage in
 * progress and posts DOWN_UPDATE to a PGHandler, and it posts DOWN_OVER at end of stream. The
 * handler then calls RefreshProgress or InstallApk on its own thread. dismiss stops the loop
 * through interceptFlag and joins the thread, and every dismissal finishes the given activity.
 */
package com.welterio.patient.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welterio.data.VersionCheck;
import com.welterio.patient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AUMDLDialog
{
	/**
	 * Message codes that PGHandler routes to RefreshProgress and InstallApk.
	 */
	public static final int DOWN_UPDATE = 1;

	public static final int DOWN_OVER = 2;

	/**
	 * Size in bytes of each read from the connection.
	 */
	public static final int READ_BUF_LEN = 2048;

	private AlertDialog alertDialog = null;

	private View root = null;

	private Context context = null;

	private VersionCheck versionCheck = null;

	private String saveApkFile = null;

	private Thread dlThread = null;

	/**
	 * Set by dismiss to stop the loop after the current write, and reset by DownloadApk before a
	 * new thread starts.
	 */
	private boolean interceptFlag = false;

	private ProgressBar pgBar = null;

	private TextView titleTV = null;

	private TextView cancelTV = null;

	/**
	 * A percentage written by the download thread and read by RefreshProgress on the handler's
	 * thread.
	 */
	private int progress;

	private Activity activity = null;

	private AUMDLDialog()
	{
	}

	public AUMDLDialog(Context context, Activity activity, VersionCheck versionCheck, String saveApkFile)
	{
		this();
		this.versionCheck = versionCheck;
		this.context = context;
		this.saveApkFile = saveApkFile;
		this.activity = activity;
		alertDialog = new AlertDialog.Builder(this.context).create();
		alertDialog.getWindow().setGravity(Gravity.TOP);
		alertDialog.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
		alertDialog.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		// Places the dialog 150 pixels below the top edge and sizes it to its content.
		alertDialog.getWindow().getAttributes().y = 150;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.root = inflater.inflate(R.layout.alert_dialog_pos, null);
		LinearLayout content = (LinearLayout) root.findViewById(R.id.content);
		View progressContent = inflater.inflate(R.layout.alert_progress, null);
		pgBar = (ProgressBar) progressContent.findViewById(R.id.progress);
		content.addView(progressContent);
		titleTV = (TextView) this.root.findViewById(R.id.title);
		titleTV.setText(R.string.aumVerDLTitle);
		cancelTV = (TextView) this.root.findViewById(R.id.positive);
		cancelTV.setText(R.string.aumVerDLCancel);
		alertDialog.setView(root);
		// Every way the dialog closes finishes the activity: cancel, install, or a download error.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				FinishActivity();
			}

		});
		cancelTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		// Touches outside the dialog do not close it, so the cancel text is its dismiss button.
		alertDialog.setCanceledOnTouchOutside(false);

	}

	private Runnable dlApkRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try
			{
				URL url = new URL(versionCheck.getInfo().getAppPath());
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int dataLength = conn.getContentLength();
				is = conn.getInputStream();
				File f = new File(saveApkFile);
				// Any earlier download at the same path is removed before writing starts.
				if (f.exists())
				{
					f.delete();
				}
				fos = new FileOutputStream(new File(saveApkFile));
				int readlen;
				int readOffset = 0;
				byte[] buffer = new byte[READ_BUF_LEN];
				while (true)
				{
					readlen = is.read(buffer);
					// Math.max keeps the -1 end-of-stream return from lowering the byte count.
					readOffset += Math.max(readlen, 0);
					// The float division avoids integer truncation. For example, 51,200 of 204,800
					// bytes gives 0.25 * 100 = 25.
					progress = (int) (((float) readOffset / dataLength) * 100);
					handler.sendEmptyMessage(DOWN_UPDATE);
					// A read of zero or fewer bytes counts as completion: DOWN_OVER is posted, and
					// the handler runs the install.
					if (readlen <= 0)
					{
						// download finished, hand over to install
						handler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buffer, 0, readlen);
					// Checked after the write. A cancelled loop exits without DOWN_OVER, so no
					// install follows.
					if (interceptFlag)
					{
						break;
					}
				}
				fos.close();
				is.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Called on the download thread, where dismiss skips the join because dlThread is
				// the current thread.
				dismiss();
			}
			finally
			{
				if (fos != null)
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				if (is != null)
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				if (null != conn)
				{
					conn.disconnect();
				}
			}
		}
	};
	/**
	 * A field initializer, so the handler is created while the constructor runs and handles
	 * messages on that thread.
	 */
	private PGHandler handler = new PGHandler(this);

	private void DownloadApk()
	{
		// A new thread is created on each call, and the flag is cleared before it starts so an
		// earlier cancellation does not stop it at once.
		dlThread = new Thread(dlApkRunnable);
		interceptFlag = false;
		dlThread.start();
	}

	private void FinishActivity()
	{
		activity.finish();
	}

	public void show()
	{
		alertDialog.show();
		DownloadApk();
	}

	/**
	 * Waits for the download loop to finish so the streams are closed before the dialog goes away.
	 * The join is skipped on the download thread itself, which would otherwise wait on itself.
	 */
	protected void dismiss()
	{
		if (dlThread != null && dlThread != Thread.currentThread())
		{
			interceptFlag = true;
			try
			{
				dlThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		alertDialog.dismiss();
	}

	public void RefreshProgress()
	{
		pgBar.setProgress(progress);
	}

	public void InstallApk()
	{
		File apkfile = new File(saveApkFile);
		// If the file is missing, the dialog stays open and nothing is launched.
		if (!apkfile.exists())
		{
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the saved file with the APK MIME type, then dismisses, which also finishes the
		// activity.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
		dismiss();
	}
}
