/*
 * Base activity for top-level screens that shows, hides and wires the shared title-bar controls.
 * It also manages a login prompt, a single reusable progress dialog, a drop-down popup and the
 * soft keyboard. Subclasses assign the header view fields, then call the create and destroy pairs
 * to show or hide each control. The my-doctor and all-doctor handlers also update the static
 * PATIENT_STATIC_VALUES.IS_ALL_DOCTOR flag. The static activity references are shared by every
 * subclass instance.
 */
package com.welterio.patient.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welterio.patient.R;
import com.welterio.patient.activity.main.SettingsActivity;
import com.welterio.patient.activity.user.LoginActivity;
import com.welterio.patient.activity.user.PersonalCenterActivity;
import com.welterio.patient.util.LogUtil;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

/**
 * 一级activity的基类。对页面的顶栏、按键、下拉栏进行统一控制
 */
public class BaseActivity extends FragmentActivity {

    //全局Activity
    protected static Activity mainAct;
    /**
     * Static, so one value is shared across all BaseActivity subclasses.
     */
    protected static Activity loginAct;

    //头部控件
    protected TextView appTitle;
    protected ImageView appBack;
    protected ImageView appSetting;
    protected ImageView appPerson;
    protected TextView appAction;
    protected ImageView appDoctor;
    protected ToggleButton appDropDown;

    /**
     * Created on the first showDropDownMenu call and reused after that.
     */
    private PopupWindow popUpMenu;

    private ProgressDialog progressDialog = null;//ProgressDialog控件

    /**
     * 基类activity的初始化方法
     *
     * @param savedInstanceState 参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the concrete subclass name, so each screen opening is traceable.
        LogUtil.d("BaseActivity", getClass().getSimpleName());
    }

    //for system setting
    protected void creatAppSetting() {
        // Does nothing when the subclass never assigned appSetting.
        if (appSetting != null) {
            appSetting.setVisibility(RelativeLayout.VISIBLE);
            appSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsActivity.actionStart(BaseActivity.this);
                }
            });
        }
    }

    //for system setting
    protected void destroyAppSetting() {
        if (appSetting != null) {
            appSetting.setVisibility(RelativeLayout.GONE);
        }
    }

    //for appAction
    protected void creatAppAction(String text, View.OnClickListener listener) {
        if (appAction == null) {
            // Looked up from the layout only once; later calls reuse the cached view.
            appAction = (TextView) findViewById(R.id.app_action);
        }
        if (appAction != null) {
            // The text is the action label, and the title is set to the opposite list. For
            // example, label my_doctor sets the title to all_doctor and IS_ALL_DOCTOR to true. Any
            // other text leaves the title and flag unchanged.
            if (getResources().getText(R.string.my_doctor).equals(text)) {
                appTitle.setText(getResources().getText(R.string.all_doctor));
                PATIENT_STATIC_VALUES.IS_ALL_DOCTOR = true;
            } else if (getResources().getText(R.string.all_doctor).equals(text)) {
                appTitle.setText(getResources().getText(R.string.my_doctor));
                PATIENT_STATIC_VALUES.IS_ALL_DOCTOR = false;
            }
            appAction.setVisibility(TextView.VISIBLE);
            appAction.setText(text);
            appAction.setOnClickListener(listener);
        }
    }

    //for appAction
    protected void destroyAppAction() {
        if (appAction != null) {
            appAction.setVisibility(TextView.GONE);
        }
    }

    //for appDoctor
    protected void creatAppDoctor(String text, View.OnClickListener listener) {
        if (appDoctor == null) {
            appDoctor = (ImageView) findViewById(R.id.app_doctor);
        }
        if (appDoctor != null) {
            // Same label-to-title mapping as creatAppAction, and it also swaps the icon. Label
            // my_doctor shows icon_my_doctor, label all_doctor shows icon_all_doctor.
            if (getResources().getText(R.string.my_doctor).equals(text)) {
                appTitle.setText(getResources().getText(R.string.all_doctor));
                PATIENT_STATIC_VALUES.IS_ALL_DOCTOR = true;
                appDoctor.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_doctor));
            } else if (getResources().getText(R.string.all_doctor).equals(text)) {
                appTitle.setText(getResources().getText(R.string.my_doctor));
                PATIENT_STATIC_VALUES.IS_ALL_DOCTOR = false;
                appDoctor.setImageDrawable(getResources().getDrawable(R.drawable.icon_all_doctor));
            }
            appDoctor.setVisibility(TextView.VISIBLE);
            // The label goes into the content description, since an image view shows no text.
            appDoctor.setContentDescription(text);
            appDoctor.setOnClickListener(listener);
        }
    }

    //for appDoctor
    protected void destroyAppDoctor() {
        if (appDoctor != null) {
            appDoctor.setVisibility(TextView.GONE);
        }
    }

    //for personal_center
    protected void createAppPerson(final Context context) {
        // The listener is attached only on the first call. Later calls just make an existing but
        // hidden view visible again.
        if (appPerson == null) {
            appPerson = (ImageView) findViewById(R.id.app_personal_center);
            appPerson.setVisibility(RelativeLayout.VISIBLE);
            appPerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent2ActPatientPersonal = new Intent(context, PersonalCenterActivity.class);
                    startActivity(intent2ActPatientPersonal);
                }
            });
        } else if (appPerson.getVisibility() != RelativeLayout.VISIBLE) {
            appPerson.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    //for personal_center
    protected void destroyAppPerson() {
        if (appPerson != null) {
            appPerson.setVisibility(RelativeLayout.GONE);
        }
    }

    public void showLoginDialog() {
        // Yes opens LoginActivity and closes the dialog. No only closes it.
        AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this)//先得到构造器
                .setTitle("您还未登录，是否登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        startActivity(intent);

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    public void showProgressDialog(String text) {
        // The text is applied only when the dialog is first created. Later calls re-show that same
        // dialog with its earlier message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(BaseActivity.this);
            // The user cannot cancel it, so dismissProgressDialog must be called to close it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(text);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Safe to call when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setMainAct(Activity act) {
        // Writes the static field, so the value is visible to every subclass instance.
        mainAct = act;
    }

    protected void hideDropDownMenu() {
        if (popUpMenu != null && popUpMenu.isShowing()) {
            popUpMenu.dismiss();
        }
    }

    protected void showDropDownMenu(View popUpView, View anchor) {
        // The popup is built once around the first popUpView passed in. Later calls show that same
        // content at the new anchor.
        if (popUpMenu == null) {
            popUpMenu = new PopupWindow(popUpView,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            // A background drawable lets touches outside the popup dismiss it.
            popUpMenu.setBackgroundDrawable(new BitmapDrawable());
            popUpMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (appDropDown != null) {
                        // Flips the drop-down toggle back when the popup closes, keeping the
                        // button state in step with the menu.
                        appDropDown.toggle();
                    }
                }
            });//失去焦点（点击返回键、点击其他区域时失去焦点）后的回调函数
        }
        // Shown under the anchor, offset 10 pixels down.
        popUpMenu.showAsDropDown(anchor, 0, 10);
    }

    protected void closeInputMethod() {
        InputMethodManager imm;
        try {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus returns null. The resulting exception is
            // caught and ignored, so the method then does nothing.
            IBinder windowToken = getCurrentFocus().getWindowToken();
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
        } catch (Exception e) {
        }
    }
}
