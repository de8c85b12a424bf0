/*
 * Shows one bundled text asset as a scrolling page. onCreate asks assetName for the file,
 * readAsset loads its bytes as UTF-8, and the text fills a padded TextView inside a ScrollView.
 * Subclasses change the page by overriding assetName and nothing else.
 */
package my.alvinex.common.agreement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 显示随包附带的用户协议全文（assets 里的文本）。
 */
public class UserAgreementActivity extends Activity {

    public String assetName() {
        return "user_agreement.txt";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16 dp to pixels, so at density 2.0 each side gets 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText(readAsset(assetName()));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    public String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the asset in 4 KB chunks into memory, so the UTF-8 decode at the end sees
            // whole multi-byte characters.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset leaves the page blank instead of failing onCreate.
            return "";
        }
    }
}
