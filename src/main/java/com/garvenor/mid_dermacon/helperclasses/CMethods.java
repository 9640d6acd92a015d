/*
 * Static helpers the screens share. They build a spinner loader, show a toast or the app's
 * one-button alert, check whether a network is up, validate an email address and turn an epoch
 * time into a relative phrase. No helper keeps state between calls; each one works only through
 * the Context or string it is given.
 */
package com.garvenor.mid_dermacon.helperclasses;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvenor.mid_dermacon.R;

public class CMethods {

    /**
     * Returns a spinning loader that is not shown yet; callers set its message and show it.
     */
    public static ProgressDialog ShowAnimatedLoader(Context ctx) {
        // An indeterminate spinner never takes a progress value. The caller must still call show()
        // itself.
        ProgressDialog pd = new ProgressDialog(ctx);
        pd.setIndeterminate(true);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return pd;
    }

    public static void ShowToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The app's OK dialog: a title, a message and an OK button that only closes it.
     */
    public static void showAlertDialogueOK(Context ctx, String title, String message) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.alert_dialogue_ok);
        // The layout's own txt_title shows the title, so the window title is cleared.
        dialog.setTitle(null);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
        txt_title.setText(title);
        txt_subtitle.setText(message);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame. The animation is set before show() so that it applies when the dialog
        // opens.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so no network reads
        // as false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToInternet(Context ctx) {
        // Gives the same answer as isNetworkAvailable: a connected network, with no check that
        // anything beyond it answers.
        return isNetworkAvailable(ctx);
    }

    public static boolean isValidEmail(String email) {
        // matches() needs the whole string to fit the pattern, so "a@" fails. A null email throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Turns an epoch-millisecond string into "just now", "5 min ago", "3 hours ago" or "2 days ago".
     * A time in the future reads "just now".
     */
    public static String getTimeAgo(String epochMillis) {
        // Counts whole minutes, truncated: 59 seconds gives 0 and 150 minutes gives 150. A
        // non-numeric string throws NumberFormatException.
        long diff = (System.currentTimeMillis() - Long.parseLong(epochMillis)) / DateUtils.MINUTE_IN_MILLIS;
        if (diff < 1) {
            return "just now";
        } else if (diff < 60) {
            return diff + " min ago";
        } else if (diff < 60 * 24) {
            // 150 minutes gives "2 hours ago". Anything from 60 to 119 minutes reads "1 hour ago".
            return (diff / 60) + (diff < 120 ? " hour ago" : " hours ago");
        }
        // 1440 to 2879 minutes reads "1 day ago"; anything longer is counted in days, plural.
        long days = diff / (60 * 24);
        return days + (days == 1 ? " day ago" : " days ago");
    }
}
