/*
 * Shows a splash screen for at least 3 seconds while it downloads a seven-line settings file. It
 * saves the lines as image URLs, button type and colours in the default SharedPreferences, where
 * MainActivity, list_adapter and webview_act read them. Two flags, one set by a timer message and
 * one set when the settings are done or skipped, must both be true before endAct opens
 * MainActivity at level 0. It also creates the static random_num query suffix that MainActivity
 * reuses.
 */
package com.zalvitro.proje_pakhsh1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.ion.Ion;

import java.util.Random;
import java.util.Vector;

public class splash extends Activity {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Minimum time on screen, in milliseconds, before endAct may continue.
     */
    private int _splashTime = 3000;
    boolean time_isend=false;
    boolean data_isend=false;
    /**
     * Static, so MainActivity can add the same suffix to its own config request.
     */
    public static String random_num="";
    String myVal="khali";
    Vector data=new Vector();




    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=pref.edit();
        random_num = "";

        // Builds ten digits, each from 1 to 9, for example "4719385226"; a zero never appears. The
        // download URL therefore changes on each launch.
        for(int i=0;i<10;i++){
            random_num=random_num+ getRandomNumberInRange(1, 9);
        }




        if(isNetworkAvailable()){
            getTxtFile("https://media-portal.example/_mobile/setting.txt?"+ random_num);
        }else {

            data_isend=true;
            setBoard();
        }
        // After 3000 ms, message 2 sets time_isend. The Handler is created on the main thread, so
        // the message is handled there.
        new Handler().postDelayed(new Thread() {
            public void run() {
                messageHandler.sendEmptyMessage(2);
            }
        }, _splashTime);
    }


    public int getRandomNumberInRange(int min, int max) {

        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        Random r = new Random();
        // With min 1 and max 9, nextInt(9) yields 0 to 8, and adding 1 gives 1 to 9.
        return r.nextInt((max - min) + 1) + min;
    }

    private void getTxtFile(String url) {
        Ion.with(getApplicationContext())

                .load(url)
                .asString(Charsets.UTF_8)
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {


                        // Whitespace around the whole text is trimmed. null stays null so
                        // handleStr can detect a failed download.
                        myVal=(result != null) ? result.trim() : null;
                        messageHandler.sendEmptyMessage(0);
                    }
                });


    }
    private Handler messageHandler=new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what==0)
            {
                System.out.println("splash tamam shod");

            handleStr();
            }
            if(msg.what==2)
            {
                time_isend=true;
                endAct();
            }

        }
    };



    private void handleStr() {
        // download failed: keep the stored settings
        if (myVal == null) {
            data_isend=true;
            setBoard();
            return;
        }
        data=new Vector();
        String[] lines = myVal.split("\\r?\\n");
        int i=0;

        System.out.println("lines.length=" + lines.length);
        for (i = 0; i < lines.length; i++) {
            System.out.println("lines[" + i + "]=" + lines[i]);
            // Line positions map to fixed keys: 0 is splash_bg, 1 header_top, 2 bg, 3 logo, 4
            // type, 5 btn_color and 6 font_color. Lines after the seventh are ignored, and keys
            // whose lines are missing keep their earlier values. Each commit writes synchronously.
            if(i==0) {
                editor.putString("splash_bg",  lines[i].trim()).commit();
            }
            if(i==1){
                editor.putString("header_top",  lines[i].trim()).commit();
            }
            if(i==2) {
                editor.putString("bg",  lines[i].trim()).commit();
            }
            if(i==3) {
                editor.putString("logo", lines[i].trim()).commit();
            }
            if(i==4) {
                editor.putString("type", lines[i].trim()).commit();
            }
            if(i==5) {
                editor.putString("btn_color",lines[i].trim()).commit();
            }
            if(i==6) {
                editor.putString("font_color", lines[i].trim()).commit();
            }

        }

        // Marked done even when fewer than seven lines arrived.
        data_isend=true;
        setBoard();

    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }


    private void setBoard() {
        ImageView img=findViewById(R.id.splashScreenImage);
        String bg_url=pref.getString("splash_bg","khali");
        System.out.println("bg_urlbg_urlbg_url="+bg_url);
        if(!bg_url.equals("khali")){
            Ion.with(img).placeholder(R.drawable.splash).load(bg_url);
        }

        endAct();
    }

    private void endAct() {
        // Both paths call this, and whichever of the timer and the settings finishes last starts
        // MainActivity. For example, offline, setBoard runs in onCreate with time_isend still
        // false and returns. At 3000 ms, message 2 makes both flags true and MainActivity starts.
        // isFinishing stops a second start.
        if(time_isend&&data_isend&&!isFinishing()){
            Intent menu = new Intent(splash.this, MainActivity.class);
            menu.putExtra("cur_num",0);
            startActivity(menu);
            finish();
            // The fade animations are applied to the switch that startActivity and finish have
            // just begun.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            System.out.println("bbbbbbbbbbbbbbbbbbbb");

        }


    }





}
