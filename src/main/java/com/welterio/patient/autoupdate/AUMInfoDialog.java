/*
 * Shows the new version's description with confirm and cancel buttons and records which button was
 * pressed in showResult. The dismiss listener reads that value: no choice finishes the activity,
 * cancel forwards to the activity's OnCancelListener, and confirm does nothing more because the
 * download dialog it opened takes over. A forced-update status greys out and disables cancel.
 */
package com.welterio.patient.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welterio.data.VersionCheck;
import com.welterio.data.VersionInfo;
import com.welterio.patient.R;

public class AUMInfoDialog
{
	/**
	 * These three values are the possible contents of showResult, which the dismiss listener
	 * switches on.
	 */
	public static final int CONFIRM = 1;
	public static final int CANCEL = -2;
	public static final int UNKNOW = -1;

	public static final String INFO_DIV = ";";
	/**
	 * Formats to text such as "Version(x);y".
	 */
	public static final String INFO_FORMAT = "Version(%s)" + INFO_DIV + "%s";

	private AlertDialog alertDialog = null;

	private View root = null;

	private Context context = null;

	private Activity activity = null;

	private VersionCheck versionCheck = null;

	// result:1 confirm, result:-2 cancel
	private int showResult = UNKNOW;

	private String saveApkFile = null;

	private TextView titleTV = null;

	private TextView cancelTV = null;

	private TextView confirmTV = null;

	private AUMInfoDialog()
	{
	}

	public AUMInfoDialog(Context context, Activity actity, VersionCheck versionCheck, String saveApkFile)
	{
		this();
		this.versionCheck = versionCheck;
		this.context = context;
		this.saveApkFile = saveApkFile;
		this.activity = actity;
		alertDialog = new AlertDialog.Builder(this.context).create();
		alertDialog.getWindow().setGravity(Gravity.TOP);
		alertDialog.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
		alertDialog.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		alertDialog.getWindow().getAttributes().y = 150;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.root = inflater.inflate(R.layout.alert_dialog, null);
		LinearLayout content = (LinearLayout) root.findViewById(R.id.content);
		VersionInfo vInfo = versionCheck.getInfo();
		View contentText = inflater.inflate(R.layout.alert_content, null);
		TextView desc = (TextView) contentText.findViewById(R.id.content);
		// The description text is set to the black color resource.
		desc.setTextColor(contentText.getResources().getColor(R.color.black));
		desc.setText(vInfo.getDescription());
		content.addView(contentText);
		titleTV = (TextView) this.root.findViewById(R.id.title);
		cancelTV = (TextView) this.root.findViewById(R.id.negative);
		cancelTV.setText(R.string.aumInfoCancel);
		confirmTV = (TextView) this.root.findViewById(R.id.positive);
		confirmTV.setText(R.string.aumInfoConfirm);
		alertDialog.setView(root);
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				switch (showResult)
				{
					// The dialog closed without either button being pressed, so the activity is
					// finished.
					case UNKNOW:
						FinishActivity();
						break;
					case CONFIRM:
						break;
					case CANCEL:
						// Forwarded only when the activity implements OnCancelListener. Otherwise
						// cancelling just closes the dialog.
						if (activity instanceof DialogInterface.OnCancelListener)
							((DialogInterface.OnCancelListener) activity).onCancel(dialog);
						break;
					default:
						break;
				}
			}
		});
		cancelTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The result is set before Dismiss because the dismiss listener reads it during
				// dismissal.
				setShowResult(AUMInfoDialog.CANCEL);
				Dismiss();
			}
		});
		confirmTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// CONFIRM is recorded first so that dismissing this dialog does not finish the
				// activity. The download dialog is shown before this one closes.
				setShowResult(AUMInfoDialog.CONFIRM);
				AUMDLDialog dlgDialog = new AUMDLDialog(AUMInfoDialog.this.context, AUMInfoDialog.this.activity,
						AUMInfoDialog.this.versionCheck, AUMInfoDialog.this.saveApkFile);
				dlgDialog.show();
				Dismiss();
			}
		});
		// status 2: forced update, status 1: optional update
		switch (versionCheck.getStatus())
		{
			// For a forced update, the title resource is used as a format string filled with the
			// version name, and cancel is disabled and greyed.
			case VersionCheck.VC_STATUS_MUST:
				desc.setText(vInfo.getDescription());
				titleTV.setText(R.string.aumInfoTitleMust);
				String title = (String) titleTV.getText();
				titleTV.setText(String.format(title, vInfo.getVersionName()));
				cancelTV.setEnabled(false);
				cancelTV.setTextColor(root.getResources().getColor(R.color.grey));
				break;
			case VersionCheck.VC_STATUS_NEED:
				titleTV.setText(R.string.aumInfoTitle);
				title = (String) titleTV.getText();
				titleTV.setText(String.format(title, vInfo.getVersionName()));
				cancelTV.setEnabled(true);
				break;
			// Other statuses leave the title and the cancel button as the layout defines them.
			default:
				break;
		}
		alertDialog.setCanceledOnTouchOutside(false);
	}

	private void FinishActivity()
	{
		activity.finish();
	}

	public void Show()
	{
		alertDialog.show();
	}

	protected void Dismiss()
	{
		alertDialog.dismiss();
	}

	public int getShowResult()
	{
		return showResult;
	}

	public void setShowResult(int showResult)
	{
		this.showResult = showResult;
	}

}
