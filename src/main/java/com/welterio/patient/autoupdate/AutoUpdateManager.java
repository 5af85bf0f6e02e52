/*
 * Chooses where an update APK is saved and shows the version dialog for a given VersionCheck.
 * CreateUpdateDir sets the save path that DealVersion passes on, so it must succeed before
 * DealVersion is called.
 */
package com.welterio.patient.autoupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.welterio.data.VersionCheck;

import java.io.File;

public class AutoUpdateManager
{
	public static final int UPDATE_DOCTOR = 1;
	public static final int UPDATE_PATIENT = 2;

	private Context context = null;

	private Activity activity = null;

	private String saveApkFile = null;

	public static final String STORE_D_FILE_NAME = "EDoctor.doctor.apk";
	public static final String STORE_P_FILE_NAME = "EDoctor.patient.apk";

	public AutoUpdateManager(Context context, Activity activity)
	{
		this.context = context;
		this.activity = activity;
	}

	/**
	 * Uses the public Downloads directory when external storage is mounted and the app files
	 * directory otherwise, creating it if needed. For example, type 2 with mounted storage gives
	 * "<Downloads>/EDoctor.patient.apk". An unknown type returns false and leaves the path
	 * unchanged.
	 */
	public boolean CreateUpdateDir(int type)
	{
		boolean workDirReady = false;
		File rootDir = null;
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		}
		else
		{
			rootDir = context.getFilesDir();
		}
		if (rootDir.exists() || rootDir.mkdirs())
		{
			String saveFile = null;
			switch (type)
			{
				case UPDATE_DOCTOR:
					saveFile = STORE_D_FILE_NAME;
					break;
				case UPDATE_PATIENT:
					saveFile = STORE_P_FILE_NAME;
					break;
				default:
					break;
			}
			if (saveFile != null)
			{
				this.saveApkFile = rootDir + "/" + saveFile;
				workDirReady = true;
			}
		}
		return workDirReady;
	}

	public void DealVersion(VersionCheck vc)
	{
		// Passes the path from the last successful CreateUpdateDir, which is still null if none
		// has succeeded.
		AUMInfoDialog infoDlg = new AUMInfoDialog(context, activity, vc, saveApkFile);
		infoDlg.Show();
	}

}
