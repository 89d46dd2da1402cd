/*
 * The typed text is trimmed, drawn line by line onto a bitmap sized to fit the widest line plus
 * padding, and written to a new PNG file in the cache. Its path is returned under "text_path".
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.R;

import java.io.File;

/**
 * The user types a text; done draws it on a transparent image, writes it as a PNG file and returns
 * RESULT_OK with its path under "text_path". A blank text (or back) returns nothing.
 */
public class TextActivity extends BaseActivity {
    private EditText textInput;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.magic_activity_text);
        textInput = findViewById(R.id.magic_text_input);
        findViewById(R.id.magic_text_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.magic_text_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                done();
            }
        });
    }

    private void done() {
        // Trimming makes text that is only spaces or newlines count as blank.
        String text = textInput.getText().toString().trim();
        String path = text.length() == 0 ? null : writeTextImage(text);
        // Without a path no result is set, so the caller gets the default cancelled result.
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra("text_path", path));
        }
        finish();
    }

    /** One line of the image per line of the text, in the text colour, on a transparent ground. */
    private String writeTextImage(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.magic_text_color));
        // 40 sp converted to pixels, so the image follows the user's font-size setting.
        paint.setTextSize(40 * getResources().getDisplayMetrics().scaledDensity);
        // Inner empty lines stay as blank rows; trailing ones were already removed by trim.
        String[] lines = text.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this is the full line height: ascent -74 and descent 20 give 94,
        // padding 23, and two lines of widest width 300 give a 346x234 bitmap.
        float lineHeight = metrics.descent - metrics.ascent;
        int padding = (int) (lineHeight / 4);
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * padding,
                (int) Math.ceil(lineHeight * lines.length) + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // The baseline of line i is padding + i * lineHeight - ascent; with the numbers above
            // the first sits at 97 and the second at 191.
            canvas.drawText(lines[i], padding, padding + i * lineHeight - metrics.ascent, paint);
        }
        // The timestamp gives each text its own cache file, so earlier returned paths are not
        // overwritten.
        File file = new File(getCacheDir(), "text_" + System.currentTimeMillis() + ".png");
        return AppUtils.writeBitmap(bitmap, file, Bitmap.CompressFormat.PNG, 100);
    }
}
