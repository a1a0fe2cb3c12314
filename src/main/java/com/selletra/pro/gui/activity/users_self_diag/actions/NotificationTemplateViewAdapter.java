package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selletra.pro.R;

public class NotificationTemplateViewAdapter {


    /**
     * Always inflates the default template whatever type is passed, and puts message in its
     * usd_message text. The root is null, so the caller attaches the returned view.
     */
    public static View getView(Context context, int type, String message){

        View view = LayoutInflater.from(context).inflate(R.layout.default_template_layout, null);

        TextView textView = (TextView) view.findViewById(R.id.usd_message);
        textView.setText(message);

        return view;
    }

}
