/*
 * Shows a full-screen WebView that loads the privacy policy page with JavaScript enabled, and
 * toasts the description of any load error.
 */
package com.alpha.mp4cutter;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Policy extends Activity  
  
{  
   private WebView mWebview;  

      
    /** Called when the activity is first created. */  
    @Override  
    public void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);  
          
        mWebview  = new WebView(this);  
          
        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript  

         final Activity activity = this;  

        mWebview.setWebViewClient(new WebViewClient() {  
            // This four-argument callback is the older error hook. WebView still calls it when the
            // main page fails to load.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();  
            }  
        });  
          
        mWebview .loadUrl("http://apps.example/privacy/privacy_mp4Cutter.html");
        // The WebView itself is the whole content view, and no layout resource is used.
        setContentView(mWebview);  
    }  
  
}
