/*
 * Runs a feedback form with a description, a contact field driven by a contact-method spinner, and
 * three image slots, restoring the last contact from the "feedback" shared preferences when
 * inflated. Each picked image is downscaled and written as a JPEG into the cache directory, one
 * file per slot, and those files are what gets uploaded. On commit the form validates its input,
 * saves the contact, starts the upload through LocalService, binds to that service to receive a
 * ReportResult, and arms a 39-second timeout message. A result or the timeout hides progress,
 * re-enables the button on failure and unbinds. release() drops the callback, unbinds and deletes
 * the cached images.
 */
package com.cmcm.osvideo.feedback.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.feedback.activity.FeedBackActivity;
import com.cmcm.osvideo.feedback.activity.FeedbackCallback;
import com.cmcm.osvideo.feedback.activity.FeedbackConfig;
import com.cmcm.osvideo.feedback.activity.FeedbackInfo;
import com.cmcm.osvideo.feedback.util.LocalService;
import com.cmcm.osvideo.feedback.util.ReportResult;
import com.cmcm.osvideo.feedback.util.ServiceBinder;
import com.cmcm.osvideo.sdk.userlog.UserLog;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.SystemProperties;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;
import com.cmcm.osvideo.utilities.AppUtils;
import com.cmcm.videome.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackLayout extends RelativeLayout implements FeedbackCallback {

  /**
   * Passed as the last argument to LocalService.startUpload on every commit.
   */
  static String feedbackType = "feedback";
  // The first selection event comes from initializing the spinner and is ignored.
  boolean skipNextSelection = true;
  View commitButton;
  Spinner contactSpinner;
  EditText contactEdit;
  EditText descriptionEdit;
  ProgressBar progressBar;
  TextView addTextView;
  FeedbackAddView addView0;
  FeedbackAddView addView1;
  private FeedbackAddView addView2;
  /**
   * Created on the first commit and reused. Non-null means a binding is held, so every path that
   * unbinds also nulls it so the service is not unbound twice.
   */
  ServiceConnection serviceConnection;
  /**
   * Set when the service connects. release() clears its callback so the service stops calling back
   * into this view.
   */
  ServiceBinder feedbackService;

  public FeedbackLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Clears slots 0 to 2. It runs on inflation and in release so that images left from an earlier
   * form are never uploaded.
   */
  private static void clearCachedImages(Context context) {
    for (int index = 0; index < 3; index++) {
      deleteCachedImage(context, index);
    }
  }

  /**
   * Also used when the user deletes a slot's image, so the upload then skips that slot.
   */
  private static void deleteCachedImage(Context context, int index) {
    File file = new File(context.getCacheDir(), getCacheFileName(index));
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Example: slot 1 maps to image_1.jpg in the cache directory. Every read and write of a slot
   * image goes through this name.
   */
  private static String getCacheFileName(int index) {
    return "image_" + index + ".jpg";
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    clearCachedImages(getContext());
    // The "unknown" default keeps compareTo from ever seeing null.
    String model = SystemProperties.getSystemProperty("ro.product.model", "unknown");
    // Device-specific height for the empty view on the MX4
    if ("MX4".compareTo(model) == 0) {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.empty_view)).getLayoutParams();
      layoutParams.height = FeedbackConfig
          .dpToPx(getContext(), 55.0F);
      ((RelativeLayout) findViewById(R.id.empty_view)).setLayoutParams(layoutParams);
    }
    progressBar = ((ProgressBar) findViewById(R.id.progress));
    commitButton = findViewById(R.id.btn_commit);
    descriptionEdit = ((EditText) findViewById(R.id.edit_des));

    // The focus and touch listeners below both act on the contact field: one restores its
    // background, the other copies an email hint into the text.
    contactEdit = ((EditText) findViewById(R.id.edit_connect));
    contactEdit.setOnFocusChangeListener(focusListener);
    contactSpinner = ((Spinner) findViewById(R.id.spinner_connect_method));
    contactEdit.setOnTouchListener(touchListener);

    // Reset before the adapter and any restored selection are applied, so the spinner's first
    // selection event does not clear the restored contact text.
    skipNextSelection = true;

    // The position in contact_methods is saved as selected_index on commit and restored below.
    ArrayAdapter adapter = ArrayAdapter.createFromResource(getContext(),
        R.array.contact_methods, R.layout.contact_spinnerview);
    contactSpinner.setAdapter(adapter);
    contactSpinner.setOnItemSelectedListener(spinnerListener);
    commitButton.setOnClickListener(clickListener);
    addTextView = ((TextView) findViewById(R.id.add_text2));

    addView0 = ((FeedbackAddView) findViewById(R.id.feed_add_0));
    // Slot views get ids 0..2. That index reaches operListener, is used as the request code when
    // picking, and comes back in onImageResult.
    addView0.setId(0);
    addView1 = ((FeedbackAddView) findViewById(R.id.feed_add_1));
    addView1.setId(1);
    addView2 = ((FeedbackAddView) findViewById(R.id.feed_add_2));
    addView2.setId(2);

    addView0.setOnFeedbackOperListener(operListener);
    addView1.setOnFeedbackOperListener(operListener);
    addView2.setOnFeedbackOperListener(operListener);

    // Restores the contact saved by the last successful validation in clickListener.
    SharedPreferences preferences = OApplication.getInstance()
        .getSharedPreferences("feedback", Context.MODE_PRIVATE);
    ContactInfo contactInfo = new ContactInfo();
    contactInfo.contact = preferences.getString("contact", "");
    contactInfo.index = preferences.getInt("selected_index", -1);
    // Cleared first so the only hint that can remain is the account email.
    contactEdit.setHint("");
    if ((("-1".equals(contactInfo.index)) || ("".equals(contactInfo.contact)))) {
      String email = AppUtils.getAccountEmail(OApplication.getInstance());
      if (!TextUtils.isEmpty(email)) {
        contactEdit.setHint(email);
      } else {
        contactEdit.setText("");
      }
    } else {
      // Restores the saved spinner position and contact text.
      contactSpinner.setSelection(contactInfo.index);
      contactEdit.setText(contactInfo.contact);
    }
    final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
    final RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
    getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Removed on the first layout so the height is computed only once and later layouts
            // don't resize the view again.
            AppUtils.removeOnGlobalLayoutListener(FeedbackLayout.this, this);
            // The empty view takes the screen height left below the form
            int height = ScreenUtils.getScreenHeight()
                - relativeLayout.getHeight()
                - FeedbackConfig
                .dpToPx(getContext(), 50.0F)
                - CommonUtils
                .getStatusBarHeight((Activity) getContext());
            // Example: screen 1920, form 1200, 50dp at density 3 = 150, status bar 72, giving a
            // height of 498. The Activity cast requires an Activity context.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            // Keeps the empty view anchored under text_other_feedback, since the new params
            // replace the old rules.
            params.addRule(RelativeLayout.BELOW, R.id.text_other_feedback);
            emptyView.setLayoutParams(params);
          }
        });
  }

  /**
   * Maps a slot index to its view and returns null for any other index. onImageSelected relies on
   * that for i + 1 == 3.
   */
  private FeedbackAddView getAddView(int index) {
    switch (index) {
      case 0:
        return addView0;
      case 1:
        return addView1;
      case 2:
        return addView2;
    }
    return null;
  }

  /**
   * Returns an array aligned with the slots. Missing or zero-length files stay null, e.g. slots 0
   * and 2 filled give [path0, null, path2].
   */
  private static String[] getCachedImagePaths(Context context) {
    String[] paths = new String[3];
    for (int i = 0; i < 3; i++) {
      File file = new File(context.getCacheDir(), getCacheFileName(i));
      if ((file != null) && (file.exists()) && (file.length() > 0L)) {
        paths[i] = file.getAbsolutePath();
      }
    }
    return paths;
  }

  /**
   * The index is the request code used in onAddClicked. A cancelled pick with no data does
   * nothing.
   */
  public final void onImageResult(int index, Intent data) {
    if ((data != null) && (data.getData() != null)) {
      loadImage(index, data.getData());
    }
  }

  /**
   * Copies the picked image into the slot's cache file at a shorter side of at most 600, then
   * re-reads that file as a thumbnail of at most 200 and shows it with the original uri. That uri
   * is later stored by saveState. A bad index or a failed save shows a toast.
   */
  private void loadImage(int index, Uri uri) {
    ContentResolver contentResolver = getContext().getContentResolver();
    FileInputStream inputStream = null;
    try {
      // The index check comes first, so an out-of-range index never opens the uri or writes a
      // file. A missing uri throws FileNotFoundException, which is caught below.
      if ((index >= 0) && (index < 3) && saveScaledImage(contentResolver.openInputStream(uri), index)) {
        inputStream = new FileInputStream(new File(getContext().getCacheDir(),
            getCacheFileName(index)));
        Bitmap bitmap = decodeSampledBitmap(inputStream, 200);
        if (bitmap != null) {
          FeedbackAddView addView = getAddView(index);
          if (addView != null) {
            addView.setImage(bitmap, uri.toString());
          }
        }
      } else {
        Toast
            .makeText(getContext(),
                getContext().getString(R.string.feedback_load_image_fail),
                Toast.LENGTH_SHORT).show();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      Toast
          .makeText(getContext(),
              getContext().getString(R.string.feedback_load_image_fail),
              Toast.LENGTH_SHORT).show();
    } finally {
      // Only the cache-file stream is closed here; the content stream is closed inside
      // saveScaledImage.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns true only when the slot's JPEG was written. The source stream is closed even when
   * decoding fails, and the bitmap is recycled in finally because only the file is needed
   * afterwards.
   */
  private boolean saveScaledImage(InputStream inputStream, int index) {
    boolean success = false;
    Bitmap bitmap = decodeSampledBitmap(inputStream, 600);
    try {
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (bitmap == null) {
      return false;
    }
    // The old file is removed only after a new bitmap was decoded, so a failed decode keeps the
    // slot's previous image.
    deleteCachedImage(getContext(), index);
    FileOutputStream fileOutputStream = null;
    try {
      File file = new File(getContext().getCacheDir(), getCacheFileName(index));
      file.createNewFile();
      fileOutputStream = new FileOutputStream(file);
      // Quality 90 JPEG regardless of the source format.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
      success = true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if ((bitmap != null) && (!bitmap.isRecycled())) {
        bitmap.recycle();
      }
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return success;
  }

  /**
   * Reads the whole stream into memory because the same bytes are decoded several times: bound
   * passes, then the real decode. Returns null on a read failure or any decode exception.
   */
  private Bitmap decodeSampledBitmap(InputStream inputStream, int maxSide) {
    byte[] bytes = readStream(inputStream);
    if (bytes != null) {
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sampleSize = 1;
        // If the bytes can't be decoded, BitmapFactory sets both sizes to -1, so the loop is
        // skipped and the final decode returns null.
        int shorterSide = Math.min(options.outWidth, options.outHeight);
        // Raises the sample size by one until the decoded shorter side is at most maxSide. This
        // relies on outWidth/outHeight reporting the sampled size. Example: a 1600x1200 image with
        // a limit of 600 stops at size 2, because the shorter side becomes 600.
        while (shorterSide > maxSide) {
          sampleSize++;
          options.inSampleSize = sampleSize;
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
          shorterSide = Math.min(options.outWidth, options.outHeight);
        }
        options.inSampleSize = sampleSize;
        // The only pass that allocates pixels, at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
            options);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Must be called when the form is torn down. The callback is cleared before unbinding so a late
   * result can't reach this view, and then the cached slot images are deleted.
   */
  public final void release() {
    if (feedbackService != null) {
      feedbackService.setCallback(null);
      feedbackService = null;
    }
    if (serviceConnection != null) {
      getContext().unbindService(serviceConnection);
      serviceConnection = null;
    }
    clearCachedImages(getContext());
  }

  /**
   * Copies in 1 KB chunks until read returns -1. It returns null on an IOException, which
   * decodeSampledBitmap treats as no bitmap. The caller still owns and closes the stream.
   */
  private static byte[] readStream(InputStream inputStream) {
    ByteArrayOutputStream outputStream = null;
    try {
      outputStream = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      while (true) {
        int read = inputStream.read(buffer, 0, 1024);
        if (read == -1) {
          break;
        }
        outputStream.write(buffer, 0, read);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return outputStream.toByteArray();
  }

  /**
   * Logs only successful submissions; calls with false record nothing.
   */
  private static void logFeedbackClick(boolean success) {
    if (success)
      UserLog.onClick(false, "videogb_setting_feedback", "action", "1");
  }

  @Override
  public final void onResult(final ReportResult result) {
    // handleResult shows toasts and changes views, so it is always run on the UI thread.
    ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
      @Override
      public void run() {
        FeedbackLayout.this.handleResult(result);
      }
    });
  }

  /**
   * A slow result only re-enables the button and returns, leaving progress, the timeout and the
   * binding in place. Otherwise it cancels the timeout and hides progress. The response JSON's
   * "code" decides the outcome. Example: {"code":0} shows success, hides the keyboard and finishes
   * the activity. {"code":1}, an empty response or unparsable JSON shows failure and re-enables
   * commit.
   */
  public final void handleResult(ReportResult result) {
    if (result.isSlow()) {
      logFeedbackClick(false);
      if (commitButton != null)
        commitButton.setEnabled(true);
      return;
    }
    if (timeoutHandler != null) {
      timeoutHandler.removeMessages(0);
    }
    progressBar.setVisibility(View.GONE);
    if ((result == null) || (TextUtils.isEmpty(result.response))) {
      Toast.makeText(getContext(), getContext().getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
      logFeedbackClick(false);
      if (commitButton != null) {
        commitButton.setEnabled(true);
      }
    } else {
      try {
        int code = new JSONObject(result.response).getInt("code");
        if (code == 0) {
          Toast.makeText(getContext(), getContext().getString(R.string.feedback_success),
              Toast.LENGTH_SHORT).show();
          // This cast requires the hosting context to be a FeedBackActivity.
          FeedBackActivity activity = (FeedBackActivity) getContext();
          InputMethodManager inputMethodManager = (InputMethodManager) activity
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          // Hides the soft keyboard from the focused window before the activity finishes.
          if (inputMethodManager.isActive()) {
            View focusView = activity.getCurrentFocus();
            if (focusView != null) {
              IBinder windowToken = focusView.getWindowToken();
              if (windowToken != null)
                inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
          }
          logFeedbackClick(true);
          ((Activity) getContext()).finish();
        } else {
          Toast
              .makeText(getContext(),
                  getContext().getString(R.string.feedback_fail),
                  Toast.LENGTH_SHORT).show();
          logFeedbackClick(false);
          if (commitButton != null) {
            commitButton.setEnabled(true);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
        Toast
            .makeText(getContext(),
                getContext().getString(R.string.feedback_fail),
                Toast.LENGTH_SHORT).show();
        logFeedbackClick(false);
        if (commitButton != null) {
          commitButton.setEnabled(true);
        }
      }
    }
    // Every non-slow outcome releases the binding. Nulling it keeps release and the timeout from
    // unbinding again.
    if (serviceConnection != null) {
      getContext().unbindService(serviceConnection);
      serviceConnection = null;
    }
  }

  /**
   * Stores the uri of each slot that shows an image under add_image0 to add_image2. Slots whose
   * delete button is hidden hold no image and are skipped.
   */
  public final void saveState(Bundle bundle) {
    for (int i = 0; i < 3; i++) {
      FeedbackAddView addView = getAddView(i);
      if (addView == null || addView.isDeleteHidden())
        continue;
      bundle.putString("add_image" + i, addView.getImageUri());
    }
  }

  /**
   * Each stored uri is reloaded through loadImage, which decodes it again and rewrites the slot's
   * cache file. A null bundle means there is nothing to restore.
   */
  public final void restoreState(Bundle bundle) {
    if (bundle == null) {
      return;
    }
    for (int i = 0; i < 3; i++) {
      String uri = bundle.getString("add_image" + i);
      if (!TextUtils.isEmpty(uri)) {
        loadImage(i, Uri.parse(uri));
      }
    }
  }

  /**
   * Message 0 is the upload timeout posted at commit; it hides progress, reports failure and ends
   * the binding, so the form can be sent again.
   */
  Handler timeoutHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          progressBar.setVisibility(View.GONE);
          Toast.makeText(getContext(), getContext().getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
          logFeedbackClick(false);
          if (commitButton != null) {
            commitButton.setEnabled(true);
          }
          if (serviceConnection != null) {
            getContext().unbindService(serviceConnection);
            serviceConnection = null;
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * Receives slot events from the three FeedbackAddView views. The index is the id set in
   * onFinishInflate.
   */
  private FeedbackOperListener operListener = new FeedbackOperListener() {
    @Override
    public void onDeleteClicked(int index) {
      // Removes only the cache file so the upload skips this slot; the layout of the slots is
      // adjusted in onImageRemoved.
      deleteCachedImage(getContext(), index);
    }

    @Override
    public void onAddClicked(int index) {
      // The request code is the slot index, returned later in onImageResult.
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      ((Activity) getContext()).startActivityForResult(intent, index);
    }

    @Override
    public void onImageSelected() {
      // Reveals the slot after each filled one, meaning one whose delete button shows. Example:
      // filling slot 0 makes slot 1 visible. For i = 2 there is no next view, so nothing happens.
      for (int i = 0; i < 3; i++) {
        FeedbackAddView currentAddView = getAddView(i);
        FeedbackAddView nextAddView = getAddView(i + 1);
        if ((currentAddView != null) && (!currentAddView.isDeleteHidden())
                && (nextAddView != null) && (nextAddView.isHidden()) && (nextAddView.getVisibility() != View.VISIBLE)) {
          nextAddView.setVisibility(View.VISIBLE);
        }
      }
      // The add hint is hidden once any image is selected.
      if (addTextView != null) {
        addTextView.setVisibility(View.GONE);
      }
    }

    @Override
    public void onImageRemoved() {
      // Acts only when the last slot is empty. Walking back from slot 2, it hides a slot when both
      // it and the one before it are empty. Example: slot 0 filled with 1 and 2 empty hides slot 2
      // and keeps slot 1 for adding. With all three empty, slots 2 and 1 are hidden.
      if (getAddView(2).isDeleteHidden()) {
        for (int i = 2; i > 0; i--) {
          FeedbackAddView currentAddView = getAddView(i);
          FeedbackAddView previousAddView = getAddView(i - 1);
          if ((currentAddView != null) && (currentAddView.isDeleteHidden())
                  && (previousAddView != null) && (previousAddView.isDeleteHidden())) {
            if (currentAddView.getVisibility() != View.GONE)
              currentAddView.setVisibility(View.GONE);
          }
        }
        // When only the empty first slot remains, the add hint is shown again.
        if ((addView0.isDeleteHidden()) && (addView1.isHidden()) && (addTextView != null)) {
          addTextView.setVisibility(View.VISIBLE);
        }
      }
    }
  };

  /**
   * On losing focus, the default background replaces the highlight set for an invalid contact. The
   * left padding is kept because setting a background resource can reset padding; the other sides
   * become 0.
   */
  private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (!hasFocus) {
        int paddingLeft = contactEdit.getPaddingLeft();
        contactEdit.setBackgroundResource(
                R.drawable.feedback_edittext_default_bg);
        contactEdit.setPadding(paddingLeft, 0, 0, 0);
      }
    }
  };

  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // When the email method is selected and the hint holds the account email, a touch moves that
      // email into the text so it can be edited. Returning false lets normal touch handling go on.
      String selectedString = contactSpinner.getSelectedItem().toString();
      String emailMethod = getContext().getString(
              R.string.contact_email);
      String hint;
      if ((emailMethod != null) && (emailMethod.equals(selectedString))) {
        hint = contactEdit.getHint().toString();
        if (!TextUtils.isEmpty(hint)) {
          contactEdit.setText(hint);
          contactEdit.setHint("");
        }
      }
      return false;
    }
  };

  private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Consumes the first event, which comes from setting up the spinner.
      if (skipNextSelection) {
        skipNextSelection = false;
      } else {
        String emailMethod = getContext().getString(
                R.string.contact_email);
        // Every later change clears the text. Picking email brings back the account email as the
        // hint, if there is one.
        contactEdit.setHint("");
        CharSequence email;
        if ((emailMethod != null)
                && (emailMethod.equals(parent
                .getItemAtPosition(position).toString()))) {
          email = AppUtils.getAccountEmail(OApplication.getInstance());
          if (!TextUtils.isEmpty(email)) {
            contactEdit.setText("");
            contactEdit.setHint(email);
          } else {
            contactEdit.setText("");
          }
        } else {
          contactEdit.setText("");
        }
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

  };

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_commit:
          // An empty description shows a dialog and stops the commit.
          if (TextUtils.isEmpty(descriptionEdit.getEditableText().toString())) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.feedback_title))
                    .setMessage(getContext().getString(R.string.feedback_no_content))
                    .setPositiveButton(getContext().getString(R.string.feedback_btn_ok), null).show();
            break;
          }
          // An empty contact is accepted only when the email method is selected and the hint holds
          // an email. That hint then becomes the contact below.
          boolean invalidContact = false;
          String contactString = contactEdit.getEditableText().toString();
          if ((TextUtils.isEmpty(contactString))) {
            String emailMethod = getContext().getString(
                    R.string.contact_email);
            String selectedString = contactSpinner.getSelectedItem().toString();
            if ((emailMethod != null)
                    && (emailMethod.equals(selectedString))
                    && (!TextUtils.isEmpty(contactEdit.getHint().toString()))) {
              invalidContact = false;
            } else {
              invalidContact = true;
            }
          }
          if (invalidContact) {
            // Focuses and highlights the contact field; focusListener restores the background when
            // focus leaves.
            contactEdit.requestFocus();
            int padding = contactEdit.getPaddingLeft();
            contactEdit.setBackgroundResource(R.drawable.feedback_contacttext_focus_bg);
            contactEdit.setPadding(padding, 0, 0, 0);
            Toast.makeText(getContext(), getContext().getString(R.string.feedback_no_contact), Toast.LENGTH_SHORT).show();
          } else {
            // Any pending timeout is removed before a new 39000 ms (39 s) one is armed, so
            // repeated commits keep one timeout.
            timeoutHandler.removeMessages(0);
            timeoutHandler.sendEmptyMessageDelayed(0, 39000L);
            progressBar.setVisibility(View.VISIBLE);
            String description = descriptionEdit.getText().toString();
            // The contact defaults to the hint, i.e. the account email, and is overridden by any
            // typed text.
            String contact = contactEdit.getHint().toString();
            if (!TextUtils.isEmpty(contactEdit.getText().toString())) {
              contact = contactEdit.getText().toString();
            }
            int selectedPosition = contactSpinner.getSelectedItemPosition();
            SharedPreferences preferences = OApplication
                .getInstance()
                .getSharedPreferences("feedback", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences
                    .edit();
            // Saved here so the next inflation restores this method and contact.
            editor.putInt("selected_index", selectedPosition);
            editor.putString("contact", contact);
            editor.commit();
            // Extra info from FeedbackConfig is appended to the description after a newline.
            FeedbackInfo info = FeedbackConfig.getInstance().buildFeedbackInfo();
            if ((info != null) && (!TextUtils.isEmpty(info.extraInfo))) {
              description = description + "\n" + info.extraInfo;
            }
            String selectContactMethod = contactSpinner.getSelectedItem().toString();
            // Slots without a usable cache file are passed as null.
            String[] cachedImagePaths = getCachedImagePaths(getContext());
            // The upload is started here. The binding below only serves to receive the result
            // callback.
            LocalService.startUpload(getContext(), description, selectContactMethod,
                contact, cachedImagePaths, feedbackType);
            Intent intent = new Intent();
            intent.setClass(getContext(), LocalService.class);
            if (serviceConnection == null) {
              serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                  feedbackService = (ServiceBinder) service;
                  // From here on, results reach onResult.
                  feedbackService.setCallback(FeedbackLayout.this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
              };
            }
            // BIND_AUTO_CREATE keeps the service running while bound.
            getContext().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
            if (commitButton == null) {
              break;
            }
            // Commit stays disabled until a failure result, a slow result or the timeout
            // re-enables it.
            commitButton.setEnabled(false);
          }
          break;
        default:
          break;
      }
    }
  };

}
