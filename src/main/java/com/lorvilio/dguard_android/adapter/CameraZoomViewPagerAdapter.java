/*
 * Builds one full-screen page per camera for a ViewPager, each showing either a chain of JPEG
 * frames fetched with Picasso or an RTSP video surface driven by CameraZoomActivity. The choice
 * depends on whether the current server has a non-zero RTSP port. The time buttons switch a page
 * to recorded images by setting hourSelected, and the live button clears it.
 * downloadImageIntoImageView reschedules itself after each frame, and only the page whose camera
 * equals selectedCamera keeps refreshing. In non-cloud mode, a background task asks the server
 * which PTZ actions a camera supports, caches its presets, and then reveals the matching controls
 * on the UI thread.
 */
package com.lorvilio.dguard_android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.cameras.CameraViewHolder;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.PTZBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Preset;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.DataResponse;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.api.BackgroundExecutor;

import uk.co.senab.photoview.PhotoView;

public class CameraZoomViewPagerAdapter extends PagerAdapter {

    /**
     * Backing list for the pager; position indexes into it, so getCount and getCamera follow its
     * size and order.
     */
    private ArrayList<Camera>           cameras;
    /**
     * Camera whose frame chain may keep running; every download callback compares against it by
     * reference, so reassigning it stops the chains of other pages at their next tick.
     */
    private Camera selectedCamera = new Camera();
    private Activity                    context;
    /**
     * Shared day formatter; its output has slashes swapped for dashes before it goes into a URL.
     */
    private SimpleDateFormat dateFormatter   = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * hourSelected being non-null is what marks recorded playback, both for the refresh chain and
     * for isPlayingVideoRecorded.
     */
    private String                      dateSelected, hourSelected;
    /**
     * Refreshed from ServidorBusiness whenever a page is built or an image reload happens; the URL
     * builders read it.
     */
    private Servidor                    server;
    /**
     * Collects the photo view of every page ever instantiated; entries are not removed in
     * destroyItem, so stop cancels requests on all of them.
     */
    private List<ImageView>             imageViews;
    /**
     * Set by the first instantiated page only, so later pages skip the initial stream or download
     * in that branch.
     */
    private boolean mInitializedVideo = false;
    /**
     * Page views keyed by adapter position; lookups for a position whose page was destroyed return
     * null.
     */
    private Map<Integer, View> pageMap = new HashMap<>();
    /**
     * Filled from a background thread and read on the UI thread, hence the concurrent map created
     * in the constructor.
     */
    private Map<String, List<Preset>> presets;
    /**
     * Recomputed from the server each time a page is built; every page and every callback shares
     * this one value.
     */
    private boolean mIsRtsp = false;
    /**
     * Only the most recent error snackbar is kept; earlier ones are overwritten and closeSnackBar
     * cannot reach them.
     */
    private Snackbar mSnackBar = null;

    public CameraZoomViewPagerAdapter(Activity c, ArrayList<Camera> cameras) {
        context = c;
        this.cameras = cameras;
        presets = new ConcurrentHashMap<String, List<Preset>>();
        imageViews = new ArrayList<>();
    }

    public int getCount() {
        return cameras.size();
    }

    public Camera getCamera(int position){
        return cameras.get(position);
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Pages are keyed by their own root view, which instantiateItem returns.
        return v == o;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; the view is attached to the container near the end of this
        // method.
        View layout = context.getLayoutInflater().inflate(R.layout.fragment_camera_fullscreen, null);

        ServidorBusiness mServBusiness = ServidorBusiness.getCurrentInstance(context);
        server = mServBusiness.getServidor();

        final CameraBusiness business = new CameraBusiness(mServBusiness.getServidor(), context);
        final Calendar cal   = Calendar.getInstance();
        final Camera camera = cameras.get(position);

        final TextView hourCamera = (TextView) layout.findViewById(R.id.tv_hour);
        final FrameLayout directionsBar = (FrameLayout) layout.findViewById(R.id.directions);
        final LinearLayout zoomBar = (LinearLayout) layout.findViewById(R.id.zoom);
        final VideoView videoView = (VideoView) layout.findViewById(R.id.videoView);
        final PhotoView imageView = (PhotoView) layout.findViewById(R.id.iv_photo);
        final SurfaceView surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceView);
        // A non-zero RTSP port selects video mode; the three visibility lines below show either
        // the surface or the photo and hour label.
        mIsRtsp = server.getPorta_rtsp() != 0;

        hourCamera.setVisibility(mIsRtsp ? View.GONE : View.VISIBLE);
        imageView.setVisibility(mIsRtsp ? View.GONE : View.VISIBLE);
        surfaceView.setVisibility(mIsRtsp ? View.VISIBLE : View.GONE);

        // Only the first page built by this adapter starts its stream or its image chain here; it
        // also becomes the selected camera.
        if(mIsRtsp && !mInitializedVideo){
            mInitializedVideo = true;
            selectedCamera = camera;
            ((CameraZoomActivity)context).initializeVideo(surfaceView, camera);
        }else if(!mInitializedVideo){
            mInitializedVideo = true;
            selectedCamera = camera;
            hourCamera.setVisibility(View.VISIBLE);
            // The value 30 is the delay in milliseconds before the next frame is requested.
            downloadImageIntoImageView(mServBusiness.getHeaders(), business.getURL(camera), imageView, hourCamera, 30, camera);
        }

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video surface toggles the overlay bars the same way a single tap on
                // the photo does.
                changeVisibilityTopBar(layout);
            }
        });

        imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                changeVisibilityTopBar(layout);
                // Returning false leaves the single tap unconsumed, so the PhotoView's other
                // handling still runs.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Each double tap adds 0.5 to the current scale around the touch point, animated;
                // for example, 1.0 becomes 1.5, then 2.0.
                imageView.setScale(imageView.getScale() + 0.5f, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });
        videoView.setVisibility(View.GONE);
        // Registered so stop can cancel this page's pending Picasso request.
        imageViews.add(imageView);

        setCameraName(layout, camera);

        Button setTimeButton = (Button) layout.findViewById(R.id.set_time);
        Button delay1hButton = (Button) layout.findViewById(R.id.delay_1h);
        Button delay30mButton = (Button) layout.findViewById(R.id.delay_30m);
        Button delay5mButton = (Button) layout.findViewById(R.id.delay_5m);
        Button liveButton = (Button) layout.findViewById(R.id.live);

        setTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five time buttons are reset to the bar colour and then the tapped one is
                // tinted; changeVisibilityTopBar reads that tint on the live button.
                clearButtonsColors(layout);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                showDateTimerPicker(camera, mServBusiness, layout, hourCamera, cal, position);
            }
        });

        delay1hButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonsColors(layout);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                // 3600000 ms is one hour before now; the result is formatted into a date and an
                // hour for the recorded-image URL.
                showImagesCameraForTimer(new Date(System.currentTimeMillis() - 3600000), camera, mServBusiness, layout, hourCamera, position);
            }
        });

        delay30mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonsColors(layout);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                // 1800000 ms is thirty minutes before now.
                showImagesCameraForTimer(new Date(System.currentTimeMillis() - 1800000), camera, mServBusiness, layout, hourCamera, position);
            }
        });

        delay5mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonsColors(layout);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                // A fresh Calendar shadows the outer one so repeated taps always subtract five
                // minutes from the current time.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, -5);
                showImagesCameraForTimer(cal.getTime(), camera, mServBusiness, layout, hourCamera, position);
            }
        });

        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBar.setVisibility(View.VISIBLE);
                directionsBar.setVisibility(View.VISIBLE);
                clearButtonsColors(layout);
                v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
                MiscUtil.makeAnimationImageView(v, context);
                // Clearing hourSelected makes the running frame chain switch back to the live URL
                // at its next tick.
                hourSelected = null;
                ((CameraZoomActivity)context).onStartLoading();
                // Cloud servers play the camera URL directly in the VideoView instead of polling
                // frames.
                if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), context)) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(camera.getUrl()));
                    videoView.start();
                    videoView.requestFocus();
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // onPrepared is never reached, so loading ends here; returning false
                            // lets the VideoView show its playback error dialog.
                            ((CameraZoomActivity)context).onFinishLoading();
                            return false;
                        }
                    });
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            ((CameraZoomActivity)context).onFinishLoading();
                        }
                    });

                    Calendar cal = Calendar.getInstance();
                    // Only writes the current time plus one second into the label once; it is not
                    // updated while the video plays.
                    getDatetimeVideo(hourCamera, cal);
                }else if(!mIsRtsp){
                    // Non-RTSP servers restart the live frame chain from the camera's live URL.
                    hourCamera.setVisibility(View.VISIBLE);
                    downloadImageIntoImageView(mServBusiness.getHeaders(), business.getURL(camera), imageView, hourCamera,30,camera);
                }else{
                    hourCamera.setVisibility(View.GONE);
                    ((CameraZoomActivity)context).onFinishLoading();
                    // RTSP mode swaps the page back to the surface and asks the activity to start
                    // the stream again.
                    changeRtspMode(position, true, true);
                }
            }
        });

        LinearLayout linear_resolution = (LinearLayout) layout.findViewById(R.id.linear_resolution);
        // The resolution picker only affects JPEG frames, so it is hidden when the page shows RTSP
        // video.
        linear_resolution.setVisibility(mIsRtsp ? View.GONE : View.VISIBLE);
        linear_resolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v.findViewById(R.id.button), context);
                ((CameraZoomActivity) context).showFilterPopup(v, imageView);
            }
        });

        // The inner button and its surrounding row share the same action so either target opens
        // the popup.
        layout.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v, context);
                ((CameraZoomActivity) context).showFilterPopup(v, imageView);
            }
        });

        layout.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending image requests are cancelled before leaving so no callback keeps
                // rescheduling downloads.
                stop();
                MiscUtil.makeAnimationImageView(v, context);
                context.onBackPressed();
            }
        });

        layout.findViewById(R.id.linear_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                MiscUtil.makeAnimationImageView(v.findViewById(R.id.button_exit), context);
                context.onBackPressed();
            }
        });

        startCircleRecordAnim(layout);

        //ptz controls
        Button button_up = (Button) layout.findViewById(R.id.button_up);
        // Each direction button gets a touch listener built with its PTZ action and this page's
        // camera.
        button_up.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.UP, context, camera));

        Button button_down = (Button) layout.findViewById(R.id.button_down);
        button_down.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.DOWN, context, camera));

        Button button_left = (Button) layout.findViewById(R.id.button_left);
        button_left.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.LEFT, context, camera));

        Button button_right = (Button) layout.findViewById(R.id.button_right);
        button_right.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.RIGHT, context, camera));

        Button button_zoom = (Button) layout.findViewById(R.id.button_plus);
        button_zoom.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.ZOOM_IN, context, camera));

        Button button_minus = (Button) layout.findViewById(R.id.button_minus);
        button_minus.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.ZOOM_OUT, context, camera));

        LinearLayout button_preset = (LinearLayout) layout.findViewById(R.id.linear_preset);
        button_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v.findViewById(R.id.button_preset), context);
                ((CameraZoomActivity) context).showPresets(v, camera, presets.get(camera.getId()));
            }
        });

        layout.findViewById(R.id.button_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v, context);
                ((CameraZoomActivity) context).showPresets(v, camera, presets.get(camera.getId()));
            }
        });

        //save image controls
        LinearLayout button_save_image = (LinearLayout) layout.findViewById(R.id.linear_save_image);
        button_save_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v.findViewById(R.id.button_save_image), context);
                ((CameraZoomActivity) context).saveImageOnDisk(imageView, camera);
            }
        });

        layout.findViewById(R.id.button_save_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.makeAnimationImageView(v, context);
                ((CameraZoomActivity) context).saveImageOnDisk(imageView, camera);
            }
        });

        // Cloud pages hide resolution and save controls and never query PTZ support.
        if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), context)) {
            linear_resolution.setVisibility(View.GONE);
            button_save_image.setVisibility(View.GONE);
        } else {
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                public void execute() {
                    try{
                        PTZBusiness ptzBusiness = new PTZBusiness(ServidorBusiness.getCurrentInstance(context).getServidor(), context);
                        // Collected off the UI thread and made visible later, since views may only
                        // be touched on the main thread.
                        final List<View> visibleElements = new ArrayList<View>();
                        List<String> ptz = ptzBusiness.listPtz(Camera.getNormalInstance(camera));
                        // show only the PTZ controls the camera supports
                        for(String action : ptz){
                            switch (action){
                                case "zoom":
                                    visibleElements.add(button_zoom);
                                    visibleElements.add(button_minus);
                                    break;
                                case "tilt":
                                    visibleElements.add(button_up);
                                    visibleElements.add(button_down);
                                    break;
                                case "pan":
                                    visibleElements.add(button_left);
                                    visibleElements.add(button_right);
                                    break;
                                case "preset":
                                    visibleElements.add(button_preset);
                                    // Presets are fetched in the same background call and cached
                                    // by camera id for the preset buttons.
                                    List<Preset> list = ptzBusiness.listPresets(Camera.getNormalInstance(camera));
                                    presets.put(camera.getId(), list);
                                    break;
                            }
                        }

                        // Controls whose action the server did not list stay in whatever
                        // visibility the layout gave them.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for(View v : visibleElements)
                                    v.setVisibility(View.VISIBLE);
                            }
                        });
                    }catch(Throwable e){
                        // Any failure, including network errors, is handed to the default
                        // uncaught-exception handler rather than being ignored.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                                Thread.currentThread(), e);
                    }

                }
            });
            // Non-cloud image pages start their own frame chain here even when the earlier
            // first-page branch already started one.
            if(!mIsRtsp)
                downloadImageIntoImageView(mServBusiness.getHeaders(), business.getURL(camera), imageView, hourCamera, 30, camera);
        }
        container.addView(layout);
        // Stored so getSurfaceView, changeRtspMode and setCameraSelected can reach this page by
        // position.
        pageMap.put(position, layout);
        return layout;
    }

    /**
     * Toggles the top and bottom bars together; the PTZ pad is only shown again when live mode is
     * active.
     */
    private void changeVisibilityTopBar(View layout) {
        LinearLayout topBar = (LinearLayout) layout.findViewById(R.id.topbar);
        LinearLayout bottomBar = (LinearLayout) layout.findViewById(R.id.bottombar);
        FrameLayout directionsBar = (FrameLayout) layout.findViewById(R.id.directions);
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            directionsBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            // Live mode is detected by its tint; this cast needs the live button's background to
            // be a ColorDrawable, which setBackgroundColor provides.
            if (((ColorDrawable) layout.findViewById(R.id.live).getBackground()).getColor() == context.getResources().getColor(R.color.theme_client_primary)) {
                directionsBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The page for this position must currently exist, otherwise the map lookup yields null and
     * the call throws.
     */
    public SurfaceView getSurfaceView(int position){
        View page = pageMap.get(position);
        return (SurfaceView) page.findViewById(R.id.surfaceView);
    }

    /**
     * Switches one page between video and image display; playVideo picks the mode and reloadImage
     * restarts the live frame chain when leaving video.
     */
    public void changeRtspMode(int position, boolean playVideo, boolean reloadImage){
        View page = pageMap.get(position);
        PhotoView imageView = (PhotoView) page.findViewById(R.id.iv_photo);
        SurfaceView surfaceView = (SurfaceView) page.findViewById(R.id.surfaceView);
        TextView hourCamera = (TextView) page.findViewById(R.id.tv_hour);
        LinearLayout linear_resolution = (LinearLayout) page.findViewById(R.id.linear_resolution);

        imageView.setVisibility(playVideo ? View.GONE: View.VISIBLE);
        surfaceView.setVisibility(playVideo ? View.VISIBLE : View.GONE);
        hourCamera.setVisibility(!playVideo ? View.VISIBLE : View.GONE);
        linear_resolution.setVisibility(playVideo ? View.GONE : View.VISIBLE);
        Camera camera = cameras.get(position);
        // Making this camera selected stops frame chains running for any other page.
        selectedCamera = camera;

        if (!playVideo) {
            ((CameraZoomActivity) context).releasePlayer();
            if(reloadImage) {
                ServidorBusiness mServBusiness = ServidorBusiness.getCurrentInstance(context);
                server = mServBusiness.getServidor();
                CameraBusiness business = new CameraBusiness(mServBusiness.getServidor(), context);
                downloadImageIntoImageView(mServBusiness.getHeaders(), business.getURL(camera), imageView, hourCamera, 30, camera);
            }
        }else
            ((CameraZoomActivity)context).initializeVideo(surfaceView, camera);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Shared by the three delay buttons: it moves the page to recorded images at the given moment
     * and starts the chain from that frame.
     */
    private void showImagesCameraForTimer(final Date date, Camera camera, ServidorBusiness mServBusiness, final View layout, final TextView hourCamera, int position) {
        if(mIsRtsp){
            // In RTSP mode the page leaves video without reloading the live image, since a
            // recorded frame is loaded below.
            changeRtspMode(position,false, false);
            ((CameraZoomActivity)context).onStartLoading();
        }
        selectedCamera = camera;
        // For example 14:07 on a given day becomes the day as dd-MM-yyyy and the hour "14-07";
        // unlike the picker, no seconds are added.
        dateSelected = dateFormatter.format(date.getTime()).replace("/", "-");
        hourCamera.setVisibility(View.VISIBLE);
        hourSelected = new SimpleDateFormat("HH:mm").format(date.getTime()).replace(":", "-");
        // Quality "100" is sent as is; getURL only strips a percent sign.
        final String urlImage = getUrlForImageDownload(camera, dateSelected, "100", hourSelected);

        LinearLayout zoomBar = (LinearLayout) layout.findViewById(R.id.zoom);
        zoomBar.setVisibility(View.GONE);
        FrameLayout directionsBar = (FrameLayout) layout.findViewById(R.id.directions);
        directionsBar.setVisibility(View.GONE);

        ((PhotoView) layout.findViewById(R.id.iv_photo)).setImageDrawable(context.getResources().getDrawable(mIsRtsp ? R.drawable.no_signal_error : R.drawable.no_signal));
        downloadImageIntoImageView(mServBusiness.getHeaders(), urlImage, layout, hourCamera,30, camera);
    }

    /**
     * Writes the current date and time, plus one second, into the hour label.
     */
    private void getDatetimeVideo(final TextView hourCamera, Calendar cal) {
        SimpleDateFormat time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The given calendar is moved forward by one second before formatting.
        cal.add(Calendar.SECOND, 1);
        hourCamera.setText(time.format(cal.getTime()));
    }

    /**
     * Called when the pager moves to a page; selecting the camera and restarting its live chain
     * lets the old page's chain stop on its next tick.
     */
    public void setCameraSelected(int position){
        Camera camera = getCamera(position);
        selectedCamera = camera;

        // This position must have a live page in pageMap, or the lookups below fail.
        View currentView = pageMap.get(position);

        ServidorBusiness mServBusiness = ServidorBusiness.getCurrentInstance(context);
        final CameraBusiness business = new CameraBusiness(mServBusiness.getServidor(), context);
        PhotoView iv_photo = (PhotoView) currentView.findViewById(R.id.iv_photo);
        TextView tv_hour = (TextView) currentView.findViewById(R.id.tv_hour);
        downloadImageIntoImageView(mServBusiness.getHeaders(), business.getURL(camera), iv_photo, tv_hour,30, camera);
    }

    /**
     * Opens a date and time picker capped at now; on OK the page switches to recorded images
     * starting at the chosen minute.
     */
    private void showDateTimerPicker(final Camera camera, final ServidorBusiness mServBusiness, final View layout, final TextView hourCamera, Calendar cal, final int position) {
        selectedCamera = camera;

        LayoutInflater inflater = LayoutInflater.from(context);
        final View subView = inflater.inflate(R.layout.dialog_datetime_custom, null);

        final SingleDateAndTimePicker singleDateAndTimePicker = (SingleDateAndTimePicker) subView.findViewById(R.id.singledatetime);
        singleDateAndTimePicker.setMaxDate(Calendar.getInstance().getTime());

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(subView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((PhotoView) layout.findViewById(R.id.iv_photo)).setImageDrawable(context.getResources().getDrawable(mIsRtsp ? R.drawable.no_signal_error : R.drawable.no_signal));
                Date date = singleDateAndTimePicker.getDate();
                LinearLayout zoomBar = (LinearLayout) layout.findViewById(R.id.zoom);
                zoomBar.setVisibility(View.GONE);

                FrameLayout directionsBar = (FrameLayout) layout.findViewById(R.id.directions);
                directionsBar.setVisibility(View.GONE);
                dateSelected = dateFormatter.format(date.getTime()).replace("/", "-");
                // Hours and minutes are zero-padded and seconds fixed to zero, so 9:05 becomes
                // "09-05-00".
                hourSelected = String.format("%02d", date.getHours()) + "-" + String.format("%02d", date.getMinutes()) + "-00";
                final String urlImage = getUrlForImageDownload(camera, dateSelected, "100", hourSelected);

                // The page is switched from video to images before the download so the photo view
                // is visible for the frame.
                if(mIsRtsp){
                    ((CameraZoomActivity)context).onStartLoading();
                    changeRtspMode(position, false, false);
                }
                downloadImageIntoImageView(mServBusiness.getHeaders(), urlImage, layout, hourCamera,30,camera);
            }
        });
        AlertDialog dialog = builder.show();
        // The window exists only after show, so the dark background is set on the shown dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#181818")));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the position from pageMap makes later position lookups for this page return
        // null.
        container.removeView((View) object);
        pageMap.remove(position);
    }

    /**
     * Plays the recording indicator once: a fade-in, then a fade-out offset by the fade-in's
     * duration.
     */
    private void startCircleRecordAnim(View layout) {
        ImageView circleRecord = (ImageView) layout.findViewById(R.id.circle_record);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // One set runs both on the view: the fade-out starts when the fade-in ends.
        AnimationSet fadeInOut = new AnimationSet(false);
        fadeInOut.addAnimation(anim);
        outAnim.setStartOffset(anim.getDuration());
        fadeInOut.addAnimation(outAnim);
        circleRecord.startAnimation(fadeInOut);
    }

    /**
     * Builds the URL for the recorded frame at a given camera, date, quality and hour.
     */
    public String getUrlForImageDownload(Camera camera, String date, String qualidade, String hourSelected) {
        return getURL(camera, date, qualidade, hourSelected, "player/getimagem.cgi");
    }

    /**
     * Builds query parameters for a player CGI; slashes and colons are turned into dashes so a
     * date or hour in either form gives the same parameter.
     */
    private String getURL(final Camera camera, final String date, final String qualidade, final String hourSelected, String cginame) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("camera", camera.getId());
        params.put("qualidade", qualidade.replace("%", ""));
        params.put("data", date.replace("/", "-"));
        params.put("hora", hourSelected.replace(":", "-"));
        // The CGI path is adjusted for the current server before the parameters are joined onto
        // it.
        return NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, cginame), params);
    }


    /**
     * Carries no date or hour; each call asks the player CGI for the frame after the last one
     * served for that camera.
     */
    public String getUrlForProximaImageDownload(Camera camera, String qualidade) {
        HashMap<String,String> params = new HashMap<String,String>();

        params.put("camera", camera.getId());
        params.put("qualidade", qualidade.replace("%", ""));

        return NetworkUtils.getUrl(server, NetworkUtils.getCgiNameWithServidor(server, "player/getproxima.cgi"), params);
    }


    /**
     * Resets all five time buttons to the bar colour; callers then tint the active one.
     */
    private void clearButtonsColors(View layout) {
        layout.findViewById(R.id.set_time).setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
        layout.findViewById(R.id.delay_5m).setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
        layout.findViewById(R.id.delay_30m).setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
        layout.findViewById(R.id.delay_1h).setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
        layout.findViewById(R.id.live).setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
    }

    private void setCameraName(View layout, Camera c) {
        TextView tvCamera = (TextView) layout.findViewById(R.id.tvCamera);
        // The selected state is what lets a marquee-ellipsized TextView scroll a long camera name.
        tvCamera.setSelected(true);
        tvCamera.setText(c.getName());
    }

    public void stop(){
        // Cancels the Picasso request bound to every photo view this adapter has created.
        for(ImageView iv:imageViews){
            PabloPicasso.with(context, null)
                    .cancelRequest(iv);
        }
    }

    /**
     * Loads one frame into the page's PhotoView and, on success, schedules the next load after
     * delay milliseconds while the view stays on screen and its camera is still selected.
     */
    void downloadImageIntoImageView(final Map<String, String> headers,
                                    final String url,
                                    final View layout,
                                    final TextView hourCamera,
                                    final int delay,
                                    final Camera camera) {


        // Loading frames in RTSP mode first releases the player for cameras that have an RTSP
        // stream.
        if(mIsRtsp && camera.getStream_rtsp() != null)
            ((CameraZoomActivity)context).releasePlayer();

        final PhotoView photoView = (PhotoView) layout.findViewById(R.id.iv_photo);
        // The stored resolution index, default 1, picks an entry of the resolution table.
        int cameraResolution = Prefs.with(context.getApplicationContext()).getInt(CameraZoomActivity.CAMERA_RESOLUTION, 1);
        // The parameter is appended with an ampersand, so url must already carry a query string.
        final String fullUrl = url + "&resolucao=" + CameraViewHolder.RESOLUTIONS[cameraResolution];
        // Skipping the memory cache keeps each poll of the same live URL from showing a stale
        // cached frame.
        PabloPicasso.with(context, headers).load(fullUrl).skipMemoryCache()
                .noPlaceholder().noFade()
                .into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Metadata for this frame is looked up by the exact URL, resolution
                        // parameter included.
                        final DataResponse response = PabloPicasso.responseData.get(fullUrl);

                        // Hidden views get a blank label; visible ones show the frame's day and
                        // hour, or a loading text when no metadata was stored.
                        if (!photoView.isShown()) {
                            hourCamera.setText("");
                        }else if (response != null)
                            hourCamera.setText(response.getDayAndHour());
                        else {
                            hourCamera.setText(R.string.lbl_action_load);
                        }
                        // The Handler is bound to the thread running the callback, so the next
                        // request starts there after the delay.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // A view scrolled off screen or hidden has no visible rectangle,
                                // which ends the chain for that page.
                                if(photoView.getGlobalVisibleRect(new Rect())){
                                    // A non-null hourSelected means playback of recorded images.
                                    // Each later frame then comes from the "next image" CGI, not
                                    // from the same time again; live mode loads the live URL
                                    // again, also in a chain that was playing recordings.
                                    if (hourSelected != null && camera == selectedCamera) {
                                        ((CameraZoomActivity) context).onFinishLoading();
                                        String urlImage = getUrlForProximaImageDownload(camera,"100");
                                        downloadImageIntoImageView(headers, urlImage, layout, hourCamera,delay,camera);
                                    } else if (camera == selectedCamera) {
                                        ((CameraZoomActivity)context).onFinishLoading();
                                        // Delays above 30 ms shrink by 10 per frame, and 30 stays
                                        // 30; for example 50 becomes 40 and then 30.
                                        int nextDelay = delay > 30 ? delay - 10 : delay;
                                        downloadImageIntoImageView(headers, new CameraBusiness(server, context).getURL(camera), layout, hourCamera, nextDelay, camera);
                                    }
                                }
                            }
                        }, delay);
                    }
                    @Override
                    public void onError() {
                        // Failures for cameras that are no longer selected are dropped without any
                        // message.
                        if(camera == selectedCamera) {
                            if(mIsRtsp)
                                ((CameraZoomActivity) context).onFinishLoading();
                            photoView.setImageResource(R.drawable.no_signal_error);
                            // The indefinite snackbar stays until dismissed or replaced, and its
                            // retry repeats the same URL after the same delay.
                            mSnackBar = Snackbar.make(context.findViewById(android.R.id.content), R.string.error_cams_images_empty, Snackbar.LENGTH_INDEFINITE);
                            mSnackBar.setAction(R.string.lbl_action_try_again, new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            photoView.invalidate();
                                            // Retry only reloads if the photo view is still shown
                                            // when the delayed runnable fires.
                                            if(photoView.isShown()) {
                                                downloadImageIntoImageView(headers, url, layout, hourCamera, delay, camera);
                                            }
                                        }
                                    }, delay);
                                }
                            });
                            mSnackBar.show();
                        }
                    }
                });
    }

    /**
     * True while a recorded moment is chosen, which is from a time-button pick until the live
     * button clears it.
     */
    public boolean isPlayingVideoRecorded() {
        boolean playing = false;
        if(hourSelected != null)
            playing = true;
        return playing;
    }

    /**
     * Dismisses the latest error snackbar if it is still on screen; nothing happens when none was
     * created.
     */
    public void closeSnackBar() {
        if(mSnackBar != null){
            if(mSnackBar.isShown())
                mSnackBar.dismiss();
        }
    }
}
