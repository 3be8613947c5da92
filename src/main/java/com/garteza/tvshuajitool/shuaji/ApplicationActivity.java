/*
 * Collects a ROM request from the user on a TV form and posts it to a remote endpoint. onCreate
 * reads the orientation and the intent extras, then builds the views and the listeners; the rom id
 * read first decides the header text in initViews. The apply button copies the text fields into
 * string fields through collectInput and checks that a QQ number is given. It then opens one of
 * two dialogs whose sending button collects again and calls submitApply. submitApply posts device
 * details plus the collected strings on a background thread and reports the outcome as a toast
 * through showResult.
 */
package com.garteza.tvshuajitool.shuaji;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.GarteZaApplication;
import com.garteza.tvshuajitool.base.BaseActivity;
import com.garteza.tvshuajitool.util.DeviceInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApplicationActivity extends BaseActivity {

    private Spinner typeSpinner;
    private ArrayAdapter<String> typeAdapter;
    private TextView moneyText;
    private EditText companyEdit;
    private EditText serialEdit;
    private EditText qqEdit;
    private EditText otherEdit;
    private EditText moneyEdit;
    private Button applyButton;

    /**
     * These are the form values as last read by collectInput; they keep these defaults until the
     * first read, and submitApply sends whatever they hold.
     */
    private String companyText = "";
    private String serialText = "";
    /**
     * Kept as the typed text and never parsed; "0" also stands for an empty money field, and the
     * apply button tests it to pick the donation dialog.
     */
    private String donation = "0";
    /**
     * Holds the same text as the spinner's first item and is replaced on each selection.
     */
    private String romType = "纯净ROM";
    private String qqNumber = "";
    private String otherInfo = "";
    /**
     * Both ids come from the launching intent and fall back to these markers; submitApply appends
     * romId to the type and sends userChoiceId under the romId key.
     */
    private String romId = "UNKNOW_ROMID";
    private String userChoiceId = "-1";

    private boolean unusedFlag = false;
    /**
     * Set once in onCreate before the listeners exist; it picks the smaller text and the left
     * padding for the selected spinner row.
     */
    private boolean portrait = false;


    private final OkHttpClient httpClient = new OkHttpClient();

    private static String[] romTypes = null;
    private static String[] tipTexts = null;
    private static String[] donationAmounts = null;

    private void readIntentExtras(){
        try {
            // When there are no extras, getString on the null bundle throws and the catch restores
            // both markers; a bundle that lacks a key yields null for that id instead.
            Bundle bundle = getIntent().getExtras();
            romId = bundle.getString("RomId");
            userChoiceId = bundle.getString("IdUserChoice");
        } catch (Exception e) {
            romId = "UNKNOW_ROMID";
            userChoiceId = "-1";
        }
    }

    private void initViews() {
        typeSpinner = findViewById(R.id.application_spn_type);
        RelativeLayout tv_txt_money_layout = findViewById(R.id.tv_txt_money_layout);
        moneyText = findViewById(R.id.application_txt_money);
        companyEdit = findViewById(R.id.application_edit_company);
        serialEdit = findViewById(R.id.application_edit_serial);
        moneyEdit = findViewById(R.id.application_edit_money);
        qqEdit = findViewById(R.id.application_edit_qq);
        otherEdit = findViewById(R.id.application_edit_other);
        applyButton = findViewById(R.id.application_btn_apply);
        romTypes = new String[]{"纯净ROM", "出厂ROM", "救砖ROM", "其他ROM"};
        donationAmounts = new String[]{"0", "18.88", "28.88", "多一点"};
        // The dropdown row layout is a text view, which the selection listener relies on when it
        // casts the row.
        typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, romTypes);
        typeSpinner.setAdapter(typeAdapter);
        // The money row is shown only when isMonitor is true; the apply button uses the same check
        // to decide whether a zero donation opens the donation dialog.
        if (((GarteZaApplication)getApplication()).isMonitor()) {
           tv_txt_money_layout.setVisibility(View.VISIBLE);
        } else {
            tv_txt_money_layout.setVisibility(View.GONE);
        }
        // Any rom id other than the marker, including a null one, switches the header to a contact
        // label.
        if (!"UNKNOW_ROMID".equals(romId)) {
            TextView ext = findViewById(R.id.main_app_tittle_tv);
            ext.setText("联系方式");
        }
        // Each focusable view gets a horizontal scale tag of 1.05 and a vertical one of 1.07 under
        // the track view scale ids.
        companyEdit.setTag(R.id.track_view_scale_x, 1.05f);
        serialEdit.setTag(R.id.track_view_scale_x, 1.05f);
        moneyEdit.setTag(R.id.track_view_scale_x, 1.05f);
        qqEdit.setTag(R.id.track_view_scale_x, 1.05f);
        otherEdit.setTag(R.id.track_view_scale_x, 1.05f);
        typeSpinner.setTag(R.id.track_view_scale_x, 1.05f);
        applyButton.setTag(R.id.track_view_scale_x, 1.05f);

        companyEdit.setTag(R.id.track_view_scale_y, 1.07f);
        serialEdit.setTag(R.id.track_view_scale_y, 1.07f);
        moneyEdit.setTag(R.id.track_view_scale_y, 1.07f);
        qqEdit.setTag(R.id.track_view_scale_y, 1.07f);
        otherEdit.setTag(R.id.track_view_scale_y, 1.07f);
        typeSpinner.setTag(R.id.track_view_scale_y, 1.07f);
        applyButton.setTag(R.id.track_view_scale_y, 1.07f);
    }

    private void initListeners(){
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, //The AdapterView where the selection happened 　　
                                       View view, //The view within the AdapterView that was clicked 　　
                                       int position, //The position of the view in the adapter 　　
                                       long id) { //The row id of the item that is selected
                // The selected view is cast to TextView because the adapter uses the platform
                // simple_spinner_dropdown_item rows, which are text views.
                // The view is null when the spinner reports a selection with no row shown, as
                // after a restore; only the chosen type is kept then.
                TextView txt = (TextView) view;
                if (txt != null) {
                    // The chosen row is drawn right-aligned in white at size 28; in portrait it
                    // drops to size 21 with 600 px of left padding.
                    txt.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    txt.setTextColor(Color.WHITE);
                    txt.setTextSize(28f);
                    if (portrait) {
                        txt.setPadding(600,0,0,0);
                        txt.setTextSize(21f);
                    }
                }
                // The type is read from the spinner rather than from the row view, so it is stored
                // even when view is null.
                romType = typeSpinner.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent) { //The AdapterView where the selection happened

            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectInput();
                // An empty QQ field stops with a toast. Otherwise only a donation equal to "0"
                // with isMonitor true opens the donation dialog, and every other case goes to
                // confirmation; a typed "0.00" is not equal to "0" and skips the donation dialog.
                if (qqNumber.equals("")) {
                    Toast.makeText(ApplicationActivity.this, "请输入QQ号码", Toast.LENGTH_LONG).show();
                } else if (donation.equals("0")){
                    if (((GarteZaApplication) getApplication()).isMonitor()) {
                        showDonationDialog();
                    } else {
                        showConfirmDialog();
                    }
                } else {
                    showConfirmDialog();
                }
            }
        });

        // Scales the focused view to 1.045 and back to 1 on focus loss. For every view but the
        // apply button it also scales the parent's child at index 1, which requires each field to
        // sit in a RelativeLayout with its label at that index; any other parent type throws
        // ClassCastException.
        View.OnFocusChangeListener l = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int k = v.getId();
                if (hasFocus) {
                    if (k != R.id.application_btn_apply) {
                        RelativeLayout layout = (RelativeLayout) v.getParent();
                        View label = layout.getChildAt(1);
                        label.animate().scaleX(1.045f).scaleY(1.045f);
                    }
                    v.animate().scaleX(1.045f).scaleY(1.045f);
                } else {
                    if (k != R.id.application_btn_apply) {
                        RelativeLayout layout = (RelativeLayout) v.getParent();
                        View label = layout.getChildAt(1);
                        label.animate().scaleX(1f).scaleY(1f);
                    }
                    v.animate().scaleX(1f).scaleY(1f);
                }
            }
        };

        companyEdit.setOnFocusChangeListener(l);
        serialEdit.setOnFocusChangeListener(l);
        moneyEdit.setOnFocusChangeListener(l);
        qqEdit.setOnFocusChangeListener(l);
        otherEdit.setOnFocusChangeListener(l);
        typeSpinner.setOnFocusChangeListener(l);
        applyButton.setOnFocusChangeListener(l);

    }

    /**
     * The positive button only dismisses the dialog, leaving the form open so the amount can be
     * changed; the negative button sends the request with the zero donation.
     */
    private void showDonationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("ROM申请");
        builder.setMessage("您选择的悬赏金额为0，需要排队等待比较长时间\n如果您愿意打赏的话\n我们会更有动力加快速度帮你找刷机包");
        builder.setPositiveButton("重设悬赏金额", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        builder.setNegativeButton("不愿打赏", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fields are read again right before sending, so the request carries their
                // state at the moment of the choice.
                collectInput();
                submitApply();

            }

        });
        builder.show();
    }

    /**
     * Confirm sends the request; cancel only dismisses, leaving the form as it is.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("ROM申请");
        builder.setMessage("你确定要让我们帮你找ROM?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                collectInput();
                submitApply();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        builder.show();
    }
    /**
     * The form is built on the calling UI thread, and only the blocking execute runs on a new
     * thread. Each call starts its own thread and request, so confirming twice sends two orders.
     * With no intent extras, aplyType is sent as 纯净ROM-UNKNOW_ROMID and romId as -1.
     */
    private void submitApply() {

        RequestBody formBody = new FormBody.Builder()
                .add("comp", DeviceInfo.getInstance(this).getBrand())
                .add("soft", DeviceInfo.getInstance(this).getSoftwareVersion())
                .add("plat",  DeviceInfo.getInstance(this).getPlatform())
                .add("seri",  DeviceInfo.getInstance(this).getSerial())
                .add("manu",  DeviceInfo.getInstance(this).getManufacturer())
                .add("vers",  DeviceInfo.getInstance(this).getOsVersion())
                .add("mode",  DeviceInfo.getInstance(this).getModel())
                .add("devi",  DeviceInfo.getInstance(this).getDevice())
                .add("bran",  DeviceInfo.getInstance(this).getBrandName())
                .add("aplyComp", companyText)
                .add("aplySeri", serialText)
                .add("aplyType", romType + "-" + romId)
                .add("aplyMone", donation)
                .add("aplyQQ", qqNumber)
                .add("aplyOthe", otherInfo)
                .add("romId", userChoiceId)
                .build();

        final Request request = new Request.Builder()
                .url("https://api.service.example/rom/romOrder/apply")
                .post(formBody)
                .build();
        // The call is final so that the worker thread's anonymous Runnable can capture it.
        final Call call = httpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The response is closed once its code is read, and the thread ends after it.
                try (Response response = call.execute()) {
                    // A non-2xx status is raised as an IOException so that it reaches the same
                    // catch as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    } else {
                        showResult("申请已提交，请等待工作人员联系");
                    }
                } catch (IOException e) {
                    Log.v("XXX", "IOException:" + e);
                    e.printStackTrace();
                    // A server error or no network both tell the user that the order failed.
                    showResult("提交失败，请联系工作人员");
                }
            }
        }).start();
    }

    /**
     * Toasts the outcome on the UI thread, whose looper shows it.
     */
    private void showResult(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Copies every field into the string fields; an empty money field becomes "0" and an empty QQ
     * field becomes "", which the apply button tests. Whitespace is not empty to
     * TextUtils.isEmpty, so a QQ of one space passes the check.
     */
    private void collectInput() {
        companyText = companyEdit.getText().toString();
        serialText = serialEdit.getText().toString();
        if (!TextUtils.isEmpty(moneyEdit.getText())) {
            donation = moneyEdit.getText().toString();
        } else {
            donation = "0";
        }
        if (!TextUtils.isEmpty(qqEdit.getText())) {
            qqNumber = qqEdit.getText().toString();
        } else {
            qqNumber = "";
        }
        otherInfo = otherEdit.getText().toString();
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before initViews, which reads romId for the header. portrait
        // must be set before initListeners, whose selection listener reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application);
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        readIntentExtras();
        initViews();
        initListeners();
    }
}
