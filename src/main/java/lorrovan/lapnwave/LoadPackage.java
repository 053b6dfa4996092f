/*
 * Shows one package's content in a WebView, chosen by the "pack" string extra. Four values load
 * bundled HTML pages from the app's assets. Three values load remote PDFs by appending the file
 * address to a document-viewer URL. The toolbar's home button closes the screen.
 */
package lorrovan.lapnwave;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class LoadPackage extends AppCompatActivity {
    WebView webView;
    String pack;
    /**
     * Remote PDF addresses for the "que", "esepre" and "esesub" packs; each is appended,
     * unencoded, after the viewer's url= parameter.
     */
    String link="http://www.exam-portal.example/app/appwebservices/packages/gateone.pdf";
    String eselink="http://www.exam-portal.example/app/appwebservices/packages/eseprevious.pdf";
    String sublink="http://www.exam-portal.example/app/appwebservices/packages/esesubjective.pdf";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_package);
        Intent in=getIntent();
        pack=in.getStringExtra("pack");

        webView = (WebView) findViewById(R.id.browser);
        // The extra must be present. A value that matches no branch loads nothing and leaves the
        // WebView blank.
        if (pack.equals("one")) {
            webView.loadUrl("file:///android_asset/gatepackone.htm");
        } else if (pack.equals("two")) {
            webView.loadUrl("file:///android_asset/gatepacktwo.htm");
        } else if (pack.equals("three")) {
            webView.loadUrl("file:///android_asset/esepackone.htm");
        } else if (pack.equals("four")) {
            webView.loadUrl("file:///android_asset/esepacktwo.htm");
        } else if (pack.equals("que")) {
              // Example: pack "que" loads the viewer address followed by link, so the viewer
              // fetches and renders that PDF inside the page.
              webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + link);
        } else if (pack.equals("esepre")) {
              webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + eselink);
        } else if (pack.equals("esesub")) {
              webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + sublink);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_package, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // No break follows, so after finish() control falls through to the superclass call,
            // which still receives the item.
            case android.R.id.home: {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
