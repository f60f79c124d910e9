/*
 * Shows one web page chosen by the "url" and "type" extras that MainActivity sends for a leaf row.
 * Type 0 gives a landscape, header-less view with JavaScript and DOM storage. Any other type gives
 * a portrait view with the header image, zoom controls and MyBrowser, which keeps links inside the
 * view. init loads the header and background images saved by splash. The back key steps through
 * the page history before leaving the activity.
 */
package com.zalvitro.proje_pakhsh1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class webview_act extends AppCompatActivity {
    private WebView webView;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_act);
        pref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=pref.edit();
        Intent myint=getIntent();
        String url=myint.getStringExtra("url");
        // Defaults to 1 when the extra is missing, so only an explicit 0 selects the landscape
        // mode.
        int type= myint.getIntExtra("type", 1);
        ImageView header_top=findViewById(R.id.wv_header_top);
        webView=findViewById(R.id.wv);
        init();
        if(type==0){
            header_top.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // A plain WebViewClient keeps navigation inside this view instead of handing links to
            // an external app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);}
        else{
            header_top.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            webView.setWebViewClient(new MyBrowser());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl(url);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through page history first and leaves the activity only once there is no page
        // to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Same rules as MainActivity.init: "khali" keeps the layout drawable. The logo is not loaded
     * here.
     */
    private void init() {
        ImageView headertop_img=findViewById(R.id.wv_header_top);
        ImageView bg_img=findViewById(R.id.wv_bg);
        String headertop_url=pref.getString("header_top","khali");
        String bg_url=pref.getString("bg","khali");
        System.out.println("headertop_url="+headertop_url);
        System.out.println("bg_url="+bg_url);
        if(!headertop_url.equals("khali")){
            Ion.with(headertop_img).placeholder(R.drawable.header_top).load(headertop_url);
        }
        if(!bg_url.equals("khali")){
            Ion.with(bg_img).placeholder(R.drawable.bg).load(bg_url);
        }
    }





    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true means the WebView handles every
            // link itself.
            view.loadUrl(url);
            return true;
        }

    }

}
