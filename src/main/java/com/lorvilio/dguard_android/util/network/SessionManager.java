/*
 * Holds the camera session in a lazily created singleton, along with the time it was last set.
 * When no session is present, reloadSessionToken lists the current server's cameras on a
 * background thread. The PabloPicasso reload flag is stopped after that listing, or after any
 * exception either when scheduling or inside the task.
 */
package com.lorvilio.dguard_android.util.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;

import java.util.Date;

/**
 * Classe para gerenciar a sessao da Camera
 */
public class SessionManager {
    private static SessionManager instance;

    private String session;
    private Date updateSessionDate;

    public static SessionManager getInstance() {
        if (instance == null) {
            // The instance is created on first access; reset also serves later to discard the
            // session and its timestamp.
            reset();
        }
        return instance;
    }

    public static void reset() {
        instance = new SessionManager();
    }

    public static void reloadSessionToken(final Activity context) {
        try {
            // The listing runs only when isEmpty reports no usable session, so a call made while a
            // session exists does nothing.
            if (isEmpty()) {

                // AsyncTask.execute runs the runnable on AsyncTask's serial background executor,
                // keeping the network listing off the calling thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CameraBusiness cameraBusiness = new CameraBusiness(ServidorBusiness.getCurrentInstance(context).getServidor(), context);
                            cameraBusiness.listAll();
                            // Reloading stops once the listing has ended, whether it succeeded or
                            // threw.
                            PabloPicasso.stopReloading();
                        } catch (Exception e) {
                            // Failures inside the task are caught here, because the outer try only
                            // covers scheduling.
                            e.printStackTrace();
                            PabloPicasso.stopReloading();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            PabloPicasso.stopReloading();
        }
    }

    /**
     * True when there is no instance, the session is null, or the session is the empty string. It
     * never creates the instance.
     */
    public static boolean isEmpty() {
        return instance == null ||
                (instance != null && instance.getSession() == null) ||
                (instance != null && instance.getSession() != null && instance.getSession().equals(""));
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        // The timestamp is refreshed on every call, even when the session is set to null.
        this.updateSessionDate = new Date();
        this.session = session;
    }

    public boolean isFreshSession() {
        // Fresh means set less than 10 seconds ago, using integer seconds. For example, 9999 ms
        // gives 9 and counts as fresh, while 10000 ms gives 10 and does not. A session that was
        // never set counts as not fresh.
        return updateSessionDate != null && ((new Date().getTime() - this.updateSessionDate.getTime()) / 1000) < 10;
    }
}
