/*
 * Shows the app's standard Material dialogs and a single progress indicator for activities. Each
 * dialog is stored in one static field, and its OK or cancel listener dismisses whatever dialog
 * that field holds when the button is clicked. showProgressDialog closes the previously stored
 * progress dialog before creating a new one, so this class keeps only one progress reference at a
 * time.
 */
package com.lorvilio.dguard_android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.lorvilio.dguard_android.R;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 
 * Classe útil para padronizar mensagens mostradas
 * 
 */
public class MiscUtil {

    /**
     * Holds the most recently shown Material dialog; the click listeners below dismiss through
     * this field rather than through their own dialog.
     */
    public static MaterialDialog mMaterialDialog;
    /**
     * Stays set after dismissal; nothing here sets it back to null.
     */
    public static ProgressDialog progressDialog;

    public static void makeAnimationImageView(View view, Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.image_click);
        view.startAnimation(animation);
    }

    public static void alertDialogMaterialErro(String mensagem, final Activity activity) {

        // A null activity shows nothing, because the dialog needs the activity both for its window
        // and for the title string.
        if (activity != null) {

            mMaterialDialog = new MaterialDialog(activity)
                    .setTitle(activity.getString(R.string.lbl_error))
                    .setMessage(mensagem)
                    .setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });

            mMaterialDialog.show();
        }
    }

    /**
     * The caller's listener replaces the default dismissal, so that listener alone decides whether
     * the dialog closes on OK.
     */
    public static void alertDialogMaterialOk(String title, String mensagem, final Activity activity, View.OnClickListener action) {

        mMaterialDialog = new MaterialDialog(activity)
                .setTitle(title)
                .setMessage(mensagem)
                .setPositiveButton("OK", action);

        mMaterialDialog.show();
    }

    public static void alertDialogMaterialOk(String title, String mensagem, final Activity activity) {

       // Delegates with a listener that closes the dialog through the shared field.
       alertDialogMaterialOk(title, mensagem, activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
    }

    /**
     * OK finishes the activity without dismissing the dialog first, while the cancel button only
     * closes the dialog.
     */
    public static void alertDialogMaterialCancel(String title, String mensagem, final Activity activity) {

        mMaterialDialog = new MaterialDialog(activity)
                .setTitle(title)
                .setMessage(mensagem)
                .setPositiveButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                })
                .setNegativeButton(activity.getString(R.string.lbl_action_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });

        mMaterialDialog.show();
    }

    public static void showProgressDialog(CharSequence message, Context context) {

        ThreeBounce threeBounce = new ThreeBounce();

        // The bouncing indicator takes the theme's primary colour before it is attached to the
        // dialog.
        threeBounce.setColor(context.getResources().getColor(R.color.theme_client_primary));

        // Closes any earlier progress dialog before the field is overwritten, so the old one is
        // not left on screen without a reference.
        MiscUtil.dismissProgressDialog();

        progressDialog = new ProgressDialog(context);

        progressDialog.setIndeterminateDrawable(threeBounce);

        // The user can cancel with back; the field still refers to that dialog afterwards.
        progressDialog.setCancelable(true);

        progressDialog.setMessage(message);

        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        // The null check covers a call made before any progress dialog has been shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
