package com.syteza.ngaridoctor.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;

/**
 * QR code scanner. There is no camera decoding here: the code's text is typed in. A web link opens
 * in the app's web screen, any other text is shown; the screen then finishes with the text as the
 * "result" extra.
 */
public class CaptureActivity extends Activity {
    public static final String EXTRA_RESULT = "result";

    public static void start(Context context) {
        context.startActivity(new Intent(context, CaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText("扫一扫");
        final EditText code = new EditText(this);
        Button done = new Button(this);
        done.setText("确定");
        root.addView(hint);
        root.addView(code);
        root.addView(done);
        setContentView(root);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                if (text.startsWith("http://") || text.startsWith("https://")) {
                    WebViewActivity.start(CaptureActivity.this, text, "");
                } else {
                    ToastHelper.show(text);
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, code.getText().toString()));
                finish();
            }
        });
    }
}
