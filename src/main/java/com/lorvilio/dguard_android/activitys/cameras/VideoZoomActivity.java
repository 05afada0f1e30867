package com.lorvilio.dguard_android.activitys.cameras;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.PesquisaBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.ui.DataResponse;
import com.lorvilio.dguard_android.util.ui.MyTimePickerDialog;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.lorvilio.dguard_android.util.ui.TimePicker;
import com.squareup.picasso.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import me.alexrs.prefs.lib.Prefs;
import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen pictures of one camera: live ones from camera.cgi, or recorded ones from a chosen
 * time (or 5 min, 30 min, 1 h back) through PesquisaBusiness, stepping on with getproxima.cgi.
 * Started with the same extras as CameraZoomActivity.
 */
public class VideoZoomActivity extends Activity {

  @BindView(R.id.tv_hour)
  TextView tvHour;

  @BindView(R.id.tv_camera)
  TextView tvCamera;

  @BindView(R.id.ic_recording)
  ImageView iconRecording;

  @BindView(R.id.set_time)
  Button setTime;

  @BindView(R.id.delay_5m)
  Button delay5m;

  @BindView(R.id.delay_30m)
  Button delay30m;

  @BindView(R.id.delay_1h)
  Button delay1h;

  @BindView(R.id.live)
  Button live;

  private PhotoView mImageView;

  private Camera mCamera;

  private PesquisaBusiness mPesquisaBusiness;

  private CameraBusiness mCameraBusiness;

  private Map<String, String> mHeaders;

  /**
   * Used only from UI-thread handlers; gives dd/MM/yyyy, which showImagesForTime turns into the
   * server's dd-MM-yyyy.
   */
  private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

  // A non-null hourSelected means recorded pictures; live clears it.
  private String dateSelected, hourSelected;

  // Every new start of the picture chain bumps this; a chain started before stops at its next
  // frame, so two chains never alternate in the same view.
  private int mLoadId = 0;

  private Snackbar mSnackBar = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView; requesting a window feature after the content is set
    // throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_video_zoom);
    //Reload settings for new instance
    ReloaderSettings.reload(this);
    // Needs the layout set above; the bound views must exist in it.
    ButterKnife.bind(this);
    mImageView = (PhotoView) findViewById(R.id.iv_photo);

    // Needs a non-empty list: cameras.get(0) below throws otherwise.
    ArrayList<Camera> cameras = (ArrayList<Camera>) getIntent().getSerializableExtra(CameraZoomActivity.LIST_CAMERA);
    String selectedCamera = getIntent().getStringExtra(CameraZoomActivity.SELECTED_CAMERA);
    // Like CameraZoomActivity: no match keeps the first camera, several matches keep the last.
    mCamera = cameras.get(0);
    for (Camera camera : cameras) {
      if (camera.getId().equals(selectedCamera)) {
        mCamera = camera;
      }
    }
    tvCamera.setSelected(true);
    tvCamera.setText(mCamera.getName());

    // Starts on live pictures.
    clearButtonsColors();
    live.setBackgroundColor(getResources().getColor(R.color.theme_client_primary));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Pairs with stop() in onPause: the chain restarts here with fresh headers and business
    // objects.
    doRequest();
  }

  @Override
  protected void onPause() {
    super.onPause();
    stop();
  }

  private void doRequest() {
    ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(this);
    // Kept in a field because every frame's load hands the headers to PabloPicasso again.
    mHeaders = servidorBusiness.getHeaders();
    PabloPicasso.with(this, mHeaders);
    mPesquisaBusiness = new PesquisaBusiness(servidorBusiness.getServidor(), this);
    mCameraBusiness = new CameraBusiness(servidorBusiness.getServidor(), this);
    // Back from the background, recorded pictures go on from the next one.
    if (hourSelected != null) {
      startLoading(mPesquisaBusiness.getUrlForProximaImageDownload(mCamera, "100", dateSelected, hourSelected));
    } else {
      startLoading(mCameraBusiness.getURL(mCamera));
    }
    SessionTimeOutUtil.init(this);
  }

  @OnClick(R.id.set_time)
  public void setTime(View view) {
    selectButton(view);
    Calendar cal = Calendar.getInstance();
    new MyTimePickerDialog(this, new MyTimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(TimePicker picker, int hourOfDay, int minute, int second) {
        // The chosen time is taken on today's date, e.g. 09:07:05 -> "09-07-05".
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
        date.set(Calendar.MINUTE, minute);
        date.set(Calendar.SECOND, second);
        // Only the day of date is used; this hour string keeps the seconds, unlike the HH-mm of
        // the preset buttons.
        showImagesForTime(date.getTime(), String.format("%02d-%02d-%02d", hourOfDay, minute, second));
      }
    }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), true).show();
  }

  @OnClick(R.id.delay_5m)
  public void delay5m(View view) {
    selectButton(view);
    Calendar cal = Calendar.getInstance();
    // Calendar.add rolls the day too: at 00:02 this gives 23:57 on the previous day, and
    // dateSelected follows.
    cal.add(Calendar.MINUTE, -5);
    showImagesForTime(cal.getTime());
  }

  @OnClick(R.id.delay_30m)
  public void delay30m(View view) {
    selectButton(view);
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.MINUTE, -30);
    showImagesForTime(cal.getTime());
  }

  @OnClick(R.id.delay_1h)
  public void delay1h(View view) {
    selectButton(view);
    Calendar cal = Calendar.getInstance();
    // At 00:30 this gives 23:30 of the previous day, so the previous date is requested.
    cal.add(Calendar.HOUR_OF_DAY, -1);
    showImagesForTime(cal.getTime());
  }

  @OnClick(R.id.live)
  public void live(View view) {
    selectButton(view);
    // With hourSelected null, a frame already scheduled would take the camera.cgi branch;
    // startLoading also ends that chain.
    dateSelected = null;
    hourSelected = null;
    // Stops the fade_in begun in showImagesForTime before hiding the icon.
    iconRecording.clearAnimation();
    iconRecording.setVisibility(View.GONE);
    startLoading(mCameraBusiness.getURL(mCamera));
  }

  @OnClick(R.id.bt_save)
  public void saveImage(View view) {
    MiscUtil.makeAnimationImageView(view, this);
    saveImageOnDisk();
  }

  @OnClick(R.id.bt_exit)
  public void exit(View view) {
    // Pending requests are cancelled before leaving, so callbacks don't fire into a finished
    // activity.
    stop();
    MiscUtil.makeAnimationImageView(view, this);
    onBackPressed();
  }

  /**
   * Recorded pictures from the given time, to the minute: the server expects dd-MM-yyyy and HH-mm,
   * e.g. 14:05 becomes "14-05".
   */
  private void showImagesForTime(Date date) {
    showImagesForTime(date, new SimpleDateFormat("HH:mm").format(date).replace(":", "-"));
  }

  private void showImagesForTime(Date date, String hour) {
    dateSelected = dateFormatter.format(date).replace("/", "-");
    hourSelected = hour;
    iconRecording.setVisibility(View.VISIBLE);
    iconRecording.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    // Clears the previous picture while the first one of the new time loads.
    mImageView.setImageResource(R.drawable.no_signal);
    // Argument order differs from getUrlForProximaImageDownload: here the date comes before "100".
    startLoading(mPesquisaBusiness.getUrlForImageDownload(mCamera, dateSelected, "100", hourSelected));
  }

  private void startLoading(String url) {
    closeSnackBar();
    // Bumped before the load starts, so callbacks from the older chain already see a newer id and
    // stop.
    mLoadId++;
    downloadImageIntoImageView(url, mLoadId);
  }

  /**
   * Cancels the pending request and ends the running chain.
   */
  private void stop() {
    // Bumping the id ends a next-frame runnable already posted; cancelRequest drops the download
    // in flight.
    mLoadId++;
    PabloPicasso.with(this, null).cancelRequest(mImageView);
  }

  /**
   * Loads one picture, skipping the memory cache, and after each success schedules the next one:
   * getproxima.cgi while recorded pictures are shown, a new camera.cgi URL while live.
   */
  private void downloadImageIntoImageView(final String url, final int loadId) {
    // The stored preference indexes CameraViewHolder.RESOLUTIONS, as in the zoom pages.
    int cameraResolution = Prefs.with(getApplicationContext()).getInt(CameraZoomActivity.CAMERA_RESOLUTION, 1);
    // When unset the index is 1; a stored index outside RESOLUTIONS throws
    // ArrayIndexOutOfBoundsException.
    final String fullUrl = url + "&resolucao=" + CameraViewHolder.RESOLUTIONS[cameraResolution];
    // The memory cache is skipped so a repeated URL fetches a new frame; no placeholder and no
    // fade keep the last frame on screen until the next one replaces it.
    PabloPicasso.with(this, mHeaders).load(fullUrl).skipMemoryCache()
        .noPlaceholder().noFade()
        .into(mImageView, new Callback() {
          @Override
          public void onSuccess() {
            if (loadId != mLoadId) {
              return;
            }
            // PabloPicasso keeps the response headers under the full URL; the hour shown is the
            // picture's Last-Modified.
            DataResponse response = PabloPicasso.responseData.get(fullUrl);
            if (response != null) {
              tvHour.setText(response.getDayAndHour());
            } else {
              tvHour.setText(R.string.lbl_action_load);
            }
            // The next frame is asked for only 30 ms after this one arrived, so each chain has one
            // request at a time.
            new Handler().postDelayed(new Runnable() {
              public void run() {
                if (loadId != mLoadId) {
                  return;
                }
                if (hourSelected != null) {
                  // The same loadId is passed on, so a later startLoading or stop ends this chain.
                  downloadImageIntoImageView(mPesquisaBusiness.getUrlForProximaImageDownload(mCamera, "100", dateSelected, hourSelected), loadId);
                } else {
                  downloadImageIntoImageView(mCameraBusiness.getURL(mCamera), loadId);
                }
              }
            }, 30);
          }

          @Override
          public void onError() {
            if (loadId != mLoadId) {
              return;
            }
            mImageView.setImageResource(R.drawable.no_signal_error);
            // Stays until the retry is tapped or the next startLoading closes it; the chain has
            // stopped here.
            mSnackBar = Snackbar.make(findViewById(android.R.id.content), R.string.error_cams_images_empty, Snackbar.LENGTH_INDEFINITE);
            mSnackBar.setAction(R.string.lbl_action_try_again, new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Retries the failed URL under a new id; the resolution is appended again from the
                // current preference.
                startLoading(url);
              }
            });
            mSnackBar.show();
          }
        });
  }

  /**
   * Saves the shown picture as JPEG under Pictures/<app_client_name>, the way CameraZoomActivity
   * does, with the share action on the snackbar.
   */
  private void saveImageOnDisk() {
    CameraZoomActivity.verifyStoragePermissions(this);
    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_client_name));
    // The timestamp suffix keeps repeated captures of the same camera from overwriting each other.
    final File dest = new File(file, mCamera.getName() + "-" + System.currentTimeMillis() + ".jpg");
    try {
      // A folder that can't be made surfaces below as an IOException from FileOutputStream.
      file.mkdirs();
      // Until a picture arrives the view holds a placeholder, not a bitmap: that ends in the
      // error snackbar like a failed write.
      Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
      ByteArrayOutputStream outstr = new ByteArrayOutputStream();
      // Quality 100 is the largest JPEG; the bytes reach the file only after compressing in
      // memory.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
      OutputStream out = new FileOutputStream(dest);
      out.write(outstr.toByteArray());
      out.close();
      // Makes the new file visible to gallery apps without waiting for a media rescan.
      MediaScannerConnection.scanFile(this, new String[]{dest.toString()}, null, null);
      final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_tip_cams_download_success, Snackbar.LENGTH_LONG);
      snackbar.setAction(R.string.lbl_action_share, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("image/jpeg");
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dest));
          startActivity(Intent.createChooser(shareIntent, getString(R.string.lbl_action_share)));
        }
      });
      snackbar.show();
    } catch (IOException | ClassCastException e) {
      final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.error_cams_image_download, Snackbar.LENGTH_LONG);
      snackbar.setAction(R.string.lbl_action_close, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          snackbar.dismiss();
        }
      });
      snackbar.show();
    }
  }

  private void selectButton(View view) {
    clearButtonsColors();
    // Only the pressed button keeps the highlight.
    view.setBackgroundColor(getResources().getColor(R.color.theme_client_primary));
    MiscUtil.makeAnimationImageView(view, this);
  }

  private void clearButtonsColors() {
    setTime.setBackgroundColor(getResources().getColor(R.color.theme_bg_bar_light));
    delay5m.setBackgroundColor(getResources().getColor(R.color.theme_bg_bar_light));
    delay30m.setBackgroundColor(getResources().getColor(R.color.theme_bg_bar_light));
    delay1h.setBackgroundColor(getResources().getColor(R.color.theme_bg_bar_light));
    live.setBackgroundColor(getResources().getColor(R.color.theme_bg_bar_light));
  }

  private void closeSnackBar() {
    // Dismisses only a snackbar that is still on screen.
    if (mSnackBar != null && mSnackBar.isShown()) {
      mSnackBar.dismiss();
    }
  }
}
