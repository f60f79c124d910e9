/*
 * Shows one level of a menu tree whose id arrives in the "cur_num" extra, 0 for the root. When a
 * network is reported, it downloads a comma-separated config list and keeps only lines with six
 * fields. It stores those rows with DataBaseHelper.insertList, then reads the rows for the current
 * level back through getData and shows them with list_adapter. Offline, it shows the stored rows
 * straight away. A tap on a row either opens another MainActivity one level down or, for a row
 * with no children, opens webview_act with that row's URL and type.
 */
package com.zalvitro.proje_pakhsh1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.Vector;

public class MainActivity extends AppCompatActivity {
    DataBaseHelper dbHelper=null;
    /**
     * Holds the downloaded config text. The download callback overwrites it, with null on failure,
     * and handleStr treats null as "show the stored rows".
     */
    String myVal="khali";
    ListView lst;
    /**
     * First holds the parsed rows, each a Vector of six strings, for insertData. setBoard then
     * replaces it with whatever dbHelper.getData returns for the current level.
     */
    Vector data=new Vector();
    /**
     * Id of the level on screen. splash passes 0, and onclick passes a child row's id.
     */
    int cur_num=0;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=pref.edit();

        lst=findViewById(R.id.list);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long arg3) {
                // The tag is the row Vector that list_adapter.getView attached to the tapped row
                // view.
                onclick((Vector)v.getTag());
            }
        });

        cur_num=getIntent().getIntExtra("cur_num",0);

        init();


        // Every level, not only the root, downloads again when online. The query reuses
        // splash.random_num, which stays empty until splash.onCreate has run in this process.
        if(isNetworkAvailable()){
            getTxtFile("https://media-portal.example/_mobile/config.txt?"+splash.random_num);
        }else {
            setBoard(cur_num);
        }
    }

    /**
     * A stored value of "khali" means splash never saved a URL for that key, so the layout's
     * drawable stays in place. Otherwise Ion shows the same drawable as a placeholder while
     * loading.
     */
    private  void init() {

        ImageView headertop_img=findViewById(R.id.header_top);
        ImageView bg_img=findViewById(R.id.bg);
        ImageView logo_img=findViewById(R.id.logo);

        String headertop_url=pref.getString("header_top","khali");
        String bg_url=pref.getString("bg","khali");
        String logo_url=pref.getString("logo","khali");
        System.out.println("headertop_url="+headertop_url);
        System.out.println("bg_url="+bg_url);
        if(!headertop_url.equals("khali")){
            Ion.with(headertop_img).placeholder(R.drawable.header_top).load(headertop_url);
        }
        if(!bg_url.equals("khali")){
            Ion.with(bg_img).placeholder(R.drawable.bg).load(bg_url);
        }
        if(!logo_url.equals("khali")){
            Ion.with(logo_img).placeholder(R.drawable.logo).load(logo_url);
        }

    }

    private void getTxtFile(String url) {
        Ion.with(getApplicationContext())
                .load(url)
                .asString(Charsets.UTF_8)
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {


                        // result is null when the request fails. The work is passed on through
                        // messageHandler so that handleStr and the list update run on the main
                        // looper.
                        myVal=result;
                        messageHandler.sendEmptyMessage(0);
                    }
                });


    }
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Only message 0 is used.
     */
    private Handler messageHandler=new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what==0)
            {
                System.out.println("tered tamam shod");

                handleStr();
            }



        }
    };
    private void handleStr() {
        // download failed: show the stored list instead
        if (myVal == null) {
            setBoard(cur_num);
            return;
        }
        data=new Vector();
        // Splitting on an optional CR plus LF keeps Windows line endings from leaving a trailing
        // carriage return in the sixth field.
        String[] lines = myVal.split("\\r?\\n");
        int i=0;

        System.out.println("lines.length=" + lines.length);
        for (i = 0; i < lines.length; i++) {
            System.out.println("lines[" + i + "]=" + lines[i]);


            String[] items =lines[i].split(",");
            System.out.println("items.length="+items.length);
            // Only lines with exactly six comma fields are kept. "a,b,c,d,e,f" gives 6 and is
            // kept. "a,b,c,d,e," gives 5 because String.split drops trailing empty strings, and a
            // field that itself contains a comma gives 7; both lines are skipped.
            if(items.length==6){
            Vector temp=new Vector();
            for(int j=0;j<items.length;j++){
                temp.add(""+items[j]);
            }
            data.add(temp);}
        }
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        System.out.println("data.size()=" + data.size());
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");

        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        for(i=0;i<data.size();i++){
            Vector temp=(Vector)data.elementAt(i);
            System.out.println(""+temp.elementAt(0));
            System.out.println(""+temp.elementAt(1));
            System.out.println(""+temp.elementAt(2));
            System.out.println(""+temp.elementAt(3));
            System.out.println(""+temp.elementAt(4));
            System.out.println(""+temp.elementAt(5));
            System.out.println("********************************************");
        }
        insertData();

    }

    /**
     * The parsed rows are written first and then read back for cur_num, so the list always shows
     * the database form of the data.
     */
    private void insertData() {
        dbHelper=new DataBaseHelper(MainActivity.this);
        dbHelper.insertList(data);
        setBoard(cur_num);
    }

    private void setBoard(int n) {
        dbHelper=new DataBaseHelper(MainActivity.this);
        data=dbHelper.getData(n);
        lst.setAdapter(new list_adapter(MainActivity.this, data));
    }

    private void onclick(Vector tag) {
        // Element 0 is the row id. It is used both to ask for children and as the next level's
        // cur_num. The (int) cast needs an Integer at indexes 0 and 4, or it throws
        // ClassCastException.
        boolean hasChild=dbHelper.hasChild((int)tag.elementAt(0));
        if(hasChild){//has child
            Intent menu = new Intent(MainActivity.this, MainActivity.class);
            menu.putExtra("cur_num",(int)tag.elementAt(0));
            startActivity(menu);
        }
        else {//has no child
            // For a leaf, element 4 becomes the type, where 0 selects the landscape mode of
            // webview_act, and element 2 becomes the URL.
            if(isNetworkAvailable()){
                System.out.println("(int)tag.elementAt(4)="+(int)tag.elementAt(4));
                Intent myint=new Intent(getApplicationContext(),webview_act.class);
                myint.putExtra("type",(int)tag.elementAt(4));
                myint.putExtra("url", "" + tag.elementAt(2));
                startActivity(myint);
            }else {
                Toast.makeText(MainActivity.this,"ابتدا به اینترنت متصل شوید!!!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that an active network is reported as connected. It does not show that the
        // server can be reached.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Runs one ping and blocks the calling thread until it exits, so it must not run on the main
     * thread. It returns true only for exit code 0, and false on any exception.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
}
