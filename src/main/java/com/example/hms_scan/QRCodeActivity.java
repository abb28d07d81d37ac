/*
 * Shows a QR code for the string in the launching intent's "code" extra, rendered 700 by 700
 * pixels in black on white with a margin of 1.
 */
package com.example.hms_scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;

/**
 * Registers this activity under this path with the ARouter router so it can be opened by path.
 */
@Route(path = "/hms_scan/QRCodeActivity")
public class QRCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storageroom_qrc);
        ImageView qrrcodeImg = findViewById(R.id.iv_qr_code);
        Bundle bundle = getIntent().getExtras();
        String code = bundle.getString("code");
        HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                .setBitmapMargin(1)
                .setBitmapColor(Color.BLACK)
                .setBitmapBackgroundColor(Color.WHITE)
                .create();
        // An empty or missing code leaves the image view blank, and a WriterException from
        // encoding is only printed.
        if (!TextUtils.isEmpty(code)) {
            try {
                Bitmap bitmap = ScanUtil.buildBitmap(code, HmsScan.QRCODE_SCAN_TYPE, 700, 700, options);
                qrrcodeImg.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }
}
