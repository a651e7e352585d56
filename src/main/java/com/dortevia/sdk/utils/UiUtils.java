/*
 * Static helpers for the SDK's white text views and list dialogs. dpToPx and createListDialog get
 * their context and activity from the ConfigManager singleton, so they rely on it supplying them.
 * The dialog helpers adjust, query or build AlertDialogs that callers create and show.
 */
package com.dortevia.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevia.sdk.managers.ConfigManager;

public class UiUtils {
    /**
     * Changes and returns the same TextView. The params are LinearLayout params, so the view
     * belongs in a LinearLayout. The bottom margin is in pixels. The view is centered in its
     * parent and its text is centered inside it.
     */
    public static TextView styleTextView(TextView t, String s, int id, int bottomMargin){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, bottomMargin);
        t.setText(s);
        t.setTextColor(Color.WHITE);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        t.setId(id);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        t.setLayoutParams(lp);
        return t;
    }

    /**
     * Scales by densityDpi / 160 without rounding; for example, 16 dp at 480 dpi gives 16 × 3 = 48
     * px.
     */
    public static float dpToPx(float dp){
        Context c = ConfigManager.getInstance().getAppContext();
        return dp * (c.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_MEDIUM);
    }

    /**
     * Returns the builder unbuilt, so the caller must create or show it. The listener gets the
     * index of the tapped item, and back press cancels the dialog.
     */
    public static AlertDialog.Builder createListDialog(String title, String[] items, final DialogInterface.OnClickListener listener){

        return new AlertDialog.Builder(ConfigManager.getInstance().getCurrentActivity())
                .setTitle(title)
                .setItems(items,
                            listener
                    )
                    .setCancelable(true);
    }
     /**
      * Gravity places the dialog's window on screen, for example Gravity.BOTTOM.
      */
     public static void setDialogGravity(final AlertDialog dialog, int gravity){
         Window window = dialog.getWindow();
         WindowManager.LayoutParams wlp = window.getAttributes();
         wlp.gravity = gravity;
         // no dimmed background behind the dialog
         wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

         // The edited params take effect only once they are written back here.
         window.setAttributes(wlp);
    }
    /**
     * Returns false for a null dialog instead of throwing.
     */
    public static boolean isDialogShowing(AlertDialog dialog){
        if(dialog != null && dialog.isShowing()){
            return true;
        }
        return false;
    }
}
