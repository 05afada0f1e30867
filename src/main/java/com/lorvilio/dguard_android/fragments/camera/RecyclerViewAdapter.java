/*
 * Shows each camera as a card, in a list or a grid, with a snapshot image that keeps reloading
 * itself for as long as its view stays on screen. onBindViewHolder fills a card and starts a
 * download chain in downloadImageIntoImageView. Each success or error in that chain posts the next
 * request after a delay. Binding row 0 measures the image size, which is then sent with later
 * requests, and tells CameraSectionFragment which camera to set up. filter rebuilds the shown list
 * from the full copy made at construction and keeps the chosen camera where it can.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.ui.DataResponse;
import com.lorvilio.dguard_android.util.ui.DoubleTapView;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;
import java.util.Map;

import me.alexrs.prefs.lib.Prefs;

import org.apache.commons.lang3.StringUtils;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {


    private static final String PREF_CHECK_RTSP_SUPPORTED = "support_rtsp";
    /**
     * Starting delay between snapshot requests. On each success a delay above 30 shrinks by 10, so
     * 1800000 becomes 1799990 and then 1799980.
     */
    private static final Integer MILLIS_REFRESH_IMAGE = 1800000; //30 min

    /**
     * Index into mCameras of the camera given to mFragment.setupCamera. Clicks and filter change
     * it.
     */
    private Integer mIdSelectedPosition;
    private ArrayList<Camera> mCameras;
    /**
     * Copy of the full list taken once at construction. filter always rebuilds mCameras from this
     * copy, so cameras hidden by an earlier filter can come back.
     */
    private ArrayList<Camera> mAllCameras;
    private Activity mContext;
    private Boolean mIsKeepProportion;
    private ServidorBusiness mServer;
    private CameraBusiness mCameraBusiness;
    private boolean mIsLayout;
    /**
     * Stays null until row 0 has been laid out and measured. From then on, every snapshot URL asks
     * for this size.
     */
    private Integer mSizeHeightVideoView;
    private Integer mSizeWidthVideoView;
    private CameraSectionFragment mFragment;
    private Boolean mIsRtsp;

    RecyclerViewAdapter(Activity activity, ArrayList<Camera> cameras, CameraSectionFragment cameraSectionFragment, int cameraPosition, boolean isLayout) {
        mCameras = cameras;
        mContext = activity;
        mFragment = cameraSectionFragment;
        mIsLayout = isLayout;
        mIdSelectedPosition = cameraPosition;
        mServer = ServidorBusiness.getCurrentInstance(mContext);
        mCameraBusiness = new CameraBusiness(mServer.getServidor(), mContext);
        // The keep-proportion setting is stored per server, under "KP" followed by the server.
        mIsKeepProportion = Prefs.with(mContext).getBoolean("KP" + mServer.getServidor(), false);
        mAllCameras = new ArrayList<>(mCameras);
        // NavigationDrawerFragment's RTSP probe writes this flag under the same key.
        mIsRtsp = Prefs.with(activity).getBoolean(PREF_CHECK_RTSP_SUPPORTED, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // mIsLayout picks the grid card layout instead of the list one.
        if (mIsLayout)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_camera_grid, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_camera, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // ViewHolder fills its fields with findViewById, so a layout without video_view leaves
        // this null and the row stays unbound.
        if (holder.videoView == null)
            return;
        // FIT_CENTER keeps the image's aspect ratio, while FIT_XY stretches it to fill the card.
        ImageView.ScaleType scaleType = mIsKeepProportion ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY;
        holder.videoView.setScaleType(scaleType);
        holder.videoView.setGestureListener(new GestureDetector.SimpleOnGestureListener());
        // Resetting to no_signal stops a recycled card from showing the previous camera's frame
        // until the new one arrives.
        holder.videoView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_signal));
        holder.cameraName.setText(StringUtils.capitalize(mCameras.get(position).getName().toLowerCase()));

        holder.cardView.setOnClickListener(clickListenerCamera(position));
        // The download callbacks compare the view's tag to this camera id to tell whether the view
        // has since been rebound to another camera.
        holder.videoView.setTag(mCameras.get(position).getId());


        final String url = mCameraBusiness.getURL(mCameras.get(position));
        downloadImageIntoImageView(mServer.getHeaders(), url, holder.videoView, holder.cameraDate, MILLIS_REFRESH_IMAGE, mCameras.get(position).getId());
        if (position == 0) {
            // Posting runs the measurement after layout, when the measured sizes are set. Dividing
            // by density gives dp, so 540 px at density 3.0 becomes 180.
            holder.cardView.post(new Runnable() {
                @Override
                public void run() {
                    float scale = mContext.getResources().getDisplayMetrics().density;
                    mSizeHeightVideoView = (int) (holder.videoView.getMeasuredHeight() / scale);
                    mSizeWidthVideoView = (int) (holder.videoView.getMeasuredWidth() / scale);
                }
            });
            // Only hide the loading here when RTSP is not supported. The chosen camera is set up
            // again, so binding row 0 once more keeps the choice.
            if (!mIsRtsp)
                mFragment.hideLoadingBuffer();
            // Runs on every bind of row 0, not only the first one.
            mFragment.setupCamera(mIdSelectedPosition);

        }
    }

    /**
     * Each listener captures the position from bind time, and a click makes that row the chosen
     * camera.
     */
    private View.OnClickListener clickListenerCamera(final Integer position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIdSelectedPosition = position;
                mFragment.setupCamera(mIdSelectedPosition);
            }
        };
    }

    @Override
    public int getItemCount() {
        return mCameras.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView cameraName;
        DoubleTapView videoView;
        CardView cardView;
        TextView cameraDate;

        public ViewHolder(View itemView) {
            super(itemView);
            cameraName = (TextView) itemView.findViewById(R.id.info_text);
            videoView = (DoubleTapView) itemView.findViewById(R.id.video_view);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            cameraDate = (TextView) itemView.findViewById(R.id.date_text);
        }
    }

    /**
     * Loads one snapshot into viewer and then schedules the next load after time milliseconds. The
     * chain goes on only while the view still carries idCamera as its tag and is shown. Otherwise
     * it cancels the request and blanks the view.
     */
    private void downloadImageIntoImageView(final Map<String, String> headers, final String initUrl, final DoubleTapView viewer, final TextView cameraTime, final int time, final String idCamera) {

        final String url;
        if (mSizeHeightVideoView != null && mSizeWidthVideoView != null) {
            // With a measured 320 by 180 dp view, the URL gets "&resolucao=320x180" added. initUrl
            // is kept unchanged for the next call, so the size is never added twice.
            url = initUrl + "&resolucao=" + mSizeWidthVideoView + "x" + mSizeHeightVideoView;
        } else {
            url = initUrl;
        }
        PabloPicasso.with(mContext, headers)
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .noPlaceholder()
                .noFade()
                .into(viewer, new Callback() {
                    @Override
                    public void onSuccess() {
                        // A success for a view now showing another camera clears that view instead
                        // of keeping the chain going.
                        if (viewer.getTag() == idCamera) {
                            Handler handler = new Handler();
                            // The response details are looked up by the exact URL that was loaded,
                            // size suffix included.
                            DataResponse dataResponse = PabloPicasso.responseData.get(url);
                            if (cameraTime != null && dataResponse != null) {
                                String dateCapitalize = StringUtils.capitalize(dataResponse.getFullDayAndHour().toLowerCase());
                                cameraTime.setText(dateCapitalize);
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int nextTime;
                                    // Delays of 30 or less stay as they are, so the refresh
                                    // interval never drops below that.
                                    if (time > 30) {
                                        nextTime = time - 10;
                                    } else {
                                        nextTime = time;
                                    }
                                    // As on errors, the chain ends once the view is no longer
                                    // shown.
                                    if (viewer.getTag() == idCamera && viewer.isShown())
                                        downloadImageIntoImageView(headers, initUrl, viewer, cameraTime, nextTime, idCamera);
                                }
                            }, time);
                        } else {
                            clearVideoView(viewer);
                        }
                    }

                    @Override
                    public void onError() {

                        // On error, the code waits the current delay before deciding whether to
                        // retry.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A view rebound to another camera meanwhile is left to that
                                // camera's own chain.
                                if (viewer.getTag() != idCamera)
                                    return;
                                DataResponse dataResponse = PabloPicasso.responseData.get(url);
                                int nextTime;
                                // A text response keeps the last image and adds 10 ms to any delay
                                // under 2000, so 1995 becomes 2005 and then stays there. Any other
                                // failure shows no_signal and keeps the delay.
                                if (dataResponse != null && dataResponse.isText()) {
                                    if (time < 2000) {
                                        nextTime = time + 10;
                                    } else nextTime = time;
                                } else {
                                    viewer.setImageResource(R.drawable.no_signal);
                                    nextTime = time;
                                }
                                // If the view is off screen, the chain ends here and the view is
                                // cleared.
                                if (viewer.isShown())
                                    downloadImageIntoImageView(headers, initUrl, viewer, cameraTime, nextTime, idCamera);
                                else
                                    clearVideoView(viewer);

                            }
                        }, time);

                    }
                });
    }

    /**
     * Cancels any pending load for the view and drops its bitmap, so a stopped chain leaves no
     * frame behind.
     */
    private void clearVideoView(DoubleTapView view) {
        if (view != null) {
            PabloPicasso.with(mContext, mServer.getHeaders()).cancelRequest(view);
            view.setImageBitmap(null);
        }
    }

    /**
     * Case-insensitive substring match on the camera name; empty text restores every camera.
     * mCameras is the list passed to the constructor, so the caller's list is changed in place.
     * The chosen camera stays chosen where the new list has it; else the first camera is.
     */
    public void filter(String text) {
        // The chosen camera is read before mCameras is cleared, because the index is only valid in
        // the old list.
        Camera selected = mCameras.isEmpty() ? null : mCameras.get(mIdSelectedPosition);
        mCameras.clear();
        if (text.isEmpty()) {
            mCameras.addAll(mAllCameras);
        } else {
            text = text.toLowerCase();
            for (Camera item : mAllCameras) {
                if (item.getName().toLowerCase().contains(text)) {
                    mCameras.add(item);
                }
            }
        }
        // indexOf returns -1 when the chosen camera was filtered out, or when the list was empty
        // and selected is null, so the index falls back to 0. If the chosen camera moves from
        // index 5 to index 1 in the filtered list, the index becomes 1.
        mIdSelectedPosition = Math.max(mCameras.indexOf(selected), 0);
        // Rebinding row 0 then calls setupCamera with the updated index.
        notifyDataSetChanged();
    }
}
