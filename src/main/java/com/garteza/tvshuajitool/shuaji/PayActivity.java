/*
 * Shows a payment link as a QR code and polls a status endpoint until the trade ends, then returns
 * the outcome to the caller. onCreate reads the link and trade number from the intent, draws the
 * code and posts the first poll on a Handler tied to the main thread. Each poll's callback either
 * schedules the next poll a second later or finishes with a pay_result extra of success or fail,
 * and a back press finishes with cancel. The polling flag and removeCallbacks in onDestroy end the
 * loop.
 */
package com.garteza.tvshuajitool.shuaji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lzy.okgo.OkGo;
import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.data.JsonCallback;
import com.garteza.tvshuajitool.data.bean.PayResultInfo;
import com.garteza.tvshuajitool.data.bean.TvResponse;

import java.util.Hashtable;

import okhttp3.Call;
import okhttp3.Response;

public class PayActivity extends Activity {

    private ImageView qrImage;

    /**
     * This is cleared only in onDestroy; a response that arrives afterwards checks it before
     * posting another poll.
     */
    private boolean polling = true;

    private String payUrl;
    private String tradeNo;

    private Handler handler;

    private static String defaultChargeUrl = "http://203.0.113.10/demo/charge";
    /**
     * chargeUrl takes the value of defaultChargeUrl when the class loads; a later assignment to
     * the private field does not reach it.
     */
    public static final String chargeUrl = defaultChargeUrl;


    /**
     * Either extra may be null; showQrCode then draws nothing, and the poll is still started with
     * tradeNo as given.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        payUrl = intent.getStringExtra("PAY_URL");
        tradeNo = intent.getStringExtra("PAY_TRADE_NO");
    }

    private void showQrCode(String url) {
        qrImage = findViewById(R.id.img_pay_url);
        try {
            // A null, empty or "--" link leaves the image view empty and skips encoding.
            if (url == null || "".equals(url) || url.length() < 1 || "--".equals(url)) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The code is encoded as UTF-8 into a 640 by 640 matrix, and the width and height
            // below must match these sizes because each cell maps to one pixel.
            BitMatrix matrix=new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 640, 640, hst);
            int width=640; //位图宽  
            int height=640; //位图高  
            int[] pixels=new int[width * height];//定义数组长度为640*640,图片是由这些像素点组成的  

            // Pixels are filled row by row, so cell (x, y) goes to index y*640+x; cell (3, 2), for
            // example, lands at 1283. Set cells become opaque black and the rest opaque white.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++){
                    if (matrix.get(x, y)){
                        pixels[y*width+x]=0xff000000;
                    }
                    else{
                        pixels[y*width+x]=0xffffffff;//填色  
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e){
            e.printStackTrace();
        }
    }

    /**
     * Polls the trade status. NOTPAY and PAYING poll again after 1000 ms until the screen is
     * destroyed, SUCCESS finishes with success, and any other status or a request error finishes
     * with fail.
     */
    Runnable pollStatusTask = new Runnable() {
        @Override
        public void run() {
            OkGo.get("https://api.service.example/weixin/wxpay/status")
                    .params("tradeNo", tradeNo)
                    .execute(new JsonCallback<TvResponse<PayResultInfo>>() {

                        @Override
                        public void onSuccess(TvResponse<PayResultInfo> payResultInfoTvResponse, Call call, Response response) {
                            handleResponse(payResultInfoTvResponse, call, response);
                        }

                        public void handleResponse(TvResponse<PayResultInfo> payResultInfoTvResponse, Call call, Response response) {
                            String status = payResultInfoTvResponse.data.status;
                            Log.v("XXX", "PAY status:" + status);
                            if (status.equals("NOTPAY") || status.equals("PAYING")) {
                                // Polls again only while the screen is still there.
                                if (polling) {
                                    handler.postDelayed(pollStatusTask, 1000);
                                }
                            } else if (status.equals("SUCCESS")) {
                                onPaySuccess();
                            } else {
                                onPayFailed();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            Log.v("XXX", "PAY onError :" + e);
                            onPayFailed();
                        }
                    });
        }
    };

    private void onPaySuccess() {
        // RESULT_OK is set for every outcome, so callers tell the outcomes apart only by the
        // pay_result extra.
        Intent result = new Intent();
        result.putExtra("pay_result", "success");
        setResult(RESULT_OK, result);
        finish();
    }

    private void onPayFailed() {
        // Removing pending callbacks keeps an already queued poll from running after finish.
        handler.removeCallbacks(pollStatusTask);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(pollStatusTask);
        Intent result = new Intent();
        result.putExtra("pay_result", "cancel");
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        readIntentExtras();
        showQrCode(payUrl);
        // The handler is created before the first post, and the poll runs on a later turn of the
        // main loop, after onCreate returns.
        handler = new Handler();
        handler.post(pollStatusTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the poll, also one whose request is still in flight; a new screen polls anew.
        polling = false;
        handler.removeCallbacks(pollStatusTask);
    }
}
