/*
 * Builds each menu row from a Vector of fields and styles it from settings that splash saved in
 * the default SharedPreferences. Element 5 of the row becomes the title and element 3 is the icon
 * URL loaded with Ion. The whole row Vector is set as the view's tag for MainActivity's click
 * listener. A stored type containing "0" draws a rounded button in the saved colour on row_bg2;
 * any other type shows the row_bg1 image instead.
 */
package com.zalvitro.proje_pakhsh1;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Vector;

public class list_adapter extends ArrayAdapter<String> {
    private final Context context;
    private final Vector values;
    font_class mf;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public list_adapter(Context context, Vector values) {
        // getCount follows the Vector's size. Each element is itself a Vector of fields, read by
        // index in getView.
        super(context, R.layout.row, values);
        this.context = context;
        this.values = values;
        mf=new font_class(context);

        pref= PreferenceManager.getDefaultSharedPreferences(context);
        editor=pref.edit();


    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every view property set below must be set on every call,
        // including both visibility flags.
        View rowView = convertView;
        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row, null);
        }
        ImageView row_bg1=rowView.findViewById(R.id.row_bg1);
        ImageView row_bg2=rowView.findViewById(R.id.row_bg2);
        RoundedImageView rowahkam_img = rowView.findViewById(R.id.rowahkam_img);
        TextView title = rowView.findViewById(R.id.rowahkam_txt);
        // Preferences are read for every row, so values that splash saved appear whenever rows are
        // bound again.
        String type_btn=pref.getString("type","0");
        String font_color=pref.getString("font_color","#ffffff");
        String btn_color=pref.getString("btn_color","#0a2fa5");
        // contains rather than equals: both "0" and "10" select the rounded button.
        if(type_btn.contains("0")){
            // Eight values give the x and y radius of each of the four corners, here 10 px each.
            float[] outerR = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
            RoundRectShape roundRectShape= new RoundRectShape(outerR, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(Color.parseColor(btn_color));
            row_bg2.setBackground(shapeDrawable);
            row_bg1.setVisibility(View.INVISIBLE);
            row_bg2.setVisibility(View.VISIBLE);

        }else {
            row_bg1.setVisibility(View.VISIBLE);
            row_bg2.setVisibility(View.INVISIBLE);
        }

        title.setTypeface(mf.getVazir());
        // parseColor accepts forms such as "#ffffff" and throws IllegalArgumentException for any
        // other text.
        title.setTextColor(Color.parseColor(font_color.trim()));

            Vector temp = (Vector) values.elementAt(position);

            // The ""+ turns any element into a String, so a null field shows as "null".
            String titr=""+ temp.elementAt(5);
            String link_icon=""+temp.elementAt(3);

            System.out.println("link_iconlink_iconlink_icon="+link_icon);
            Ion.with(rowahkam_img)
                    .placeholder(R.mipmap.ic_launcher)
                    .load(link_icon);
            title.setText(titr);
            rowView.setTag(temp);

        return rowView;
    }
}
