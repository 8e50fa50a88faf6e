/*
 * Shows a custom toast as soon as it is constructed. The message goes into the toast layout, the
 * layout is stretched to the full display width, and the toast sits at the bottom edge with no
 * offset; the object keeps nothing afterwards.
 */
package com.zalbera.cbt.View;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbera.cbt.R;

public class mToast {
    public mToast(Context context,String toastText){
        WindowManager windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int DISPLAY_WIDTH= windowManager.getDefaultDisplay().getWidth();
        View toast = LayoutInflater.from(context).inflate(R.layout.toast,null);
        TextView contentText=toast.findViewById(R.id.content);
        contentText.setText(toastText);
        ConstraintLayout toast_cl=toast.findViewById(R.id.toast_cl);
        toast_cl.setMinWidth(DISPLAY_WIDTH);
        // The value is 150 pixels, not dp, so the minimum height on screen varies with display
        // density.
        toast_cl.setMinHeight(150);
        Toast toast1=new Toast(context);
        toast1.setView(toast);
        toast1.setGravity(Gravity.BOTTOM,0,0);
        toast1.show();
    }
}
