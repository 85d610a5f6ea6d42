/*
 * Shows bundled HTML help in a WebView, choosing the Japanese page only when the default locale is
 * exactly Japanese-Japan and the English page otherwise. The WebView is made visible once the page
 * finishes loading.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class GoogolChooChoo3DHelpActivity extends Activity 
{
    private static final String TAG = "GoogolChooChoo3DHelpActivity";
    private WebView mWebView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);       
        
        setContentView(R.layout.activity_help);
        mWebView = (WebView)findViewById(R.id.webview);
        
        //画面表示後に表示する
        WebViewClient client = new WebViewClient( ) 
        {
            @Override
            public void onPageFinished( WebView view , String url ) 
            {
                // Runs after each page load ends, including pages reached through links; after the
                // first call, later ones change nothing.
                mWebView.setVisibility(View.VISIBLE);
            }
        };
        mWebView.setWebViewClient( client ); 
        
        //デフォルトのロケールが日本でない場合 assets/help/en/内のファイルを使用する
        if( Locale.getDefault().equals(Locale.JAPAN)  )
        {
            // Locale.equals also compares the country, so Japanese with another country or no
            // country gets the English page.
            mWebView.loadUrl("file:///android_asset/help/jp/index.html");
        }else
        {
            mWebView.loadUrl("file:///android_asset/help/en/index.html");
        }
    }
}
