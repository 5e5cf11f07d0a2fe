/*
 * Checks whether the server's version is newer than the installed one and, if so, shows an upgrade
 * dialog. show reads VersionInfo from the session and compares it with the installed version name,
 * part by part. showUpdateDialog builds the dialog at 86% of the screen width. Confirm starts a
 * DownloadTask; for a forced update the cancel button is hidden and the dialog cannot be
 * dismissed. Any failure during the check is caught, and no dialog appears.
 */
package com.norterix.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.util.ColorUtils;

public class UpdateDialog{

    Context context;
    AlertDialog dialog;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the package lookup fails; compareVersions then throws inside show's try
     * block, and no dialog is shown.
     */
    private String getCurrentVersionName(){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Compares dot-separated numbers, with missing parts counted as 0: "1.10" against "1.9" gives
     * 1, and "2.0" against "2" gives 0.
     */
    private static int compareVersions(String a, String b){
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for(int i = 0; i < Math.max(x.length, y.length); i++){
            long p = versionPart(x, i);
            long q = versionPart(y, i);
            if(p != q){
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i){
        if(i >= parts.length) return 0;
        // Keeps only the leading digits of a part, so "3-beta" gives 3 and "rc1" gives 0; digits
        // too long for a long throw NumberFormatException, which show's catch absorbs.
        String digits = parts[i].trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public void show(){
        try {
            if(Session.getInstance().getVersionInfo()!=null){
                String version = getCurrentVersionName();
                VersionInfo versionInfo = Session.getInstance().getVersionInfo();
                // Only a strictly greater server version shows the dialog; a null server version
                // becomes "null" here, which compares as 0.
                if(compareVersions(String.valueOf(versionInfo.getVersion()), version)>0){
                    showUpdateDialog(context,versionInfo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public void showUpdateDialog(final Context context, final VersionInfo versionInfo){
        View view = LayoutInflater.from(context).inflate(R.layout.extra28_dialog_upgrade,null);
        TextView titleTxt = (TextView) view.findViewById(R.id.update_txt_title);
        TextView contentTxt = (TextView) view.findViewById(R.id.update_txt_content);
        ImageView cancel = (ImageView) view.findViewById(R.id.update_txt_cancel);
        TextView comfirm = (TextView) view.findViewById(R.id.update_txt_comfirm);

        // The highlight part is wrapped in a red font tag and parsed as HTML, then the suffix is
        // appended.
        titleTxt.setText(ColorUtils.fromHtml("<font color =\"#FB3D3D\">"+versionInfo.getTitleHighlight()+"</font>"+versionInfo.getTitleSuffix()));
        String content = versionInfo.getContent();
        if(!TextUtils.isEmpty(versionInfo.getContent())){
            // Each "$" in the content becomes a line break.
            content = versionInfo.getContent().replace("$","\n");
        }
        contentTxt.setText(content);
        final boolean forceUpdate = versionInfo.isForceUpdate();

        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before the download starts.
                EPlusTracker.track(EPlusTracker.createEvent("ygm.update.click").setYgm_action_type("1"));
                // Passing true makes the progress dialog impossible to cancel; the update dialog
                // stays open behind it.
                DownloadTask task = new DownloadTask(context, versionInfo.getDownloadUrl(), true);
                task.execute((Void) null);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned further down, before the dialog is shown, so it is set by the
                // time this handler runs.
                dialog.dismiss();
            }
        });

        if(forceUpdate){
            cancel.setVisibility(View.GONE);
        }else {
            cancel.setVisibility(View.VISIBLE);
        }

        dialog = new AlertDialog.Builder(context).create();
        // A BitmapDrawable with no bitmap draws nothing, which leaves the window background
        // transparent around the custom layout.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dialog.show();
        // The content is set after show, once the dialog's window exists.
        dialog.setContentView(view);
        // For a forced update, back presses and outside touches do not close the dialog.
        dialog.setCancelable(!forceUpdate);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Integer math gives 86% of the width: 1080 px becomes 928 px.
        params.width = metrics.widthPixels * 86 / 100;
        dialog.getWindow().setAttributes(params);
    }

}
