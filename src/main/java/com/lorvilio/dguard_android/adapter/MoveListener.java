/*
 * Turns presses on a control view into pan-tilt-zoom commands for one camera: a press starts the
 * given action, and a release or cancel sends a stop. Both commands run as AndroidAnnotations
 * background tasks. Each task builds its own PTZBusiness from the server that is current when the
 * task runs, so the touch thread never waits on the network.
 */
package com.lorvilio.dguard_android.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lorvilio.dguard_android.business.PTZBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.MiscUtil;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Moves the camera while the view is held down and stops it when the view is released or the
 * gesture is cancelled. Other touch actions only run the animation.
 */
class MoveListener implements View.OnTouchListener {

    private PTZBusiness.PTZAction action;
    private Activity context;
    private Camera camera;

    public MoveListener(PTZBusiness.PTZAction action, Activity context, Camera camera) {
        this.action = action;
        this.context = context;
        // Both the move and the stop use the camera produced by Camera.getNormalInstance, not the
        // instance passed in.
        this.camera = Camera.getNormalInstance(camera);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Runs for every touch event, moves included, before the action is looked at.
        MiscUtil.makeAnimationImageView(v, context);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        try {
                            new PTZBusiness(ServidorBusiness.getCurrentInstance(context).getServidor(),
                                    context).move(action, camera);
                        } catch (Throwable exception) {
                            // Any failure, errors included, goes to the process-wide default
                            // handler on the worker thread rather than ending inside the task.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                                    Thread.currentThread(), exception);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stop task carries a 300 ms delay where the move task has none, so a release
                // takes effect only after that pause.
                BackgroundExecutor.execute(new BackgroundExecutor.Task("", 300, "") {
                    @Override
                    public void execute() {
                        try {
                            new PTZBusiness(ServidorBusiness.getCurrentInstance(context).getServidor(),
                                    context).stop(camera);
                        } catch (Throwable exception) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                                    Thread.currentThread(), exception);
                        }
                    }
                });
                break;
        }

        // Returning true consumes the whole gesture, so this view keeps receiving later events,
        // including the up or cancel event.
        return true;
    }
}
