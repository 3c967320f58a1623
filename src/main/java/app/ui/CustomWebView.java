/*
 * WebView subclass that sets up JavaScript, zoom, multiple windows and app caching when it is
 * built, and installs two inner clients. WebChromeHandler opens popups as nested CustomWebViews,
 * drives the shared MF.mProgressDialog from load progress, and launches an image chooser that can
 * also offer the camera. WebPageClient shows and dismisses the same dialog on page start and
 * finish, and sends sms and LINE Pay URLs to external activities. The constructor casts its
 * Context to Activity. The static filePathCallback and photoPath hold the pending chooser state
 * while the request with code 9001 is open.
 */
package app.ui;

import app.device.AppLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorvafen.mfsdk.base.MF;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomWebView extends WebView
{
  /**
   * Set from the constructor's Context; used to resolve the camera intent and to start the chooser
   * for a result.
   */
  public Activity activity;
  /**
   * Static, so one value is shared by all instances; holds the file: path of the camera output
   * once a temp file has been created.
   */
  public static String photoPath;
  /**
   * Static and shared by every instance, so only one chooser request is tracked at a time.
   */
  public static ValueCallback<Uri[]> filePathCallback;

  public class WebChromeHandler extends WebChromeClient
  {
    /**
     * The most recent popup created by onCreateWindow; null until a window has been opened.
     */
    public WebView childView;

    public WebChromeHandler()
    {
      this.childView = null;
    }

    // Replace default close handler
    public void onCloseWindow(WebView window)
    {
      if (this.childView != null)
      {
        this.childView.setVisibility(View.GONE);
      }

      if (this.childView != null)
      {
        window.removeView(this.childView);
      }
      else if (window.getParent() instanceof CustomWebView)
      {
        // A popup that closes itself has no child; it leaves the web view that opened it.
        ((CustomWebView) window.getParent()).removeView(window);
      }

      // Closing a window also dismisses any loading dialog left showing from the popup's load.
      if (MF.mProgressDialog != null)
      {
          MF.mProgressDialog.dismiss();
      }
    }

    // Allows popups and dialogs
    public boolean onCreateWindow(WebView window, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
      // The popup's constructor runs setup, so it gets its own WebChromeHandler and WebPageClient
      // with the same popup, progress and chooser handling.
      this.childView = new CustomWebView(CustomWebView.this.getContext());

      window.addView(this.childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

      ((WebView.WebViewTransport) resultMsg.obj).setWebView(this.childView);
      // Handing the child to the transport and sending the message lets WebView load the new
      // window into it; returning true reports that the window was created.
      resultMsg.sendToTarget();
      return true;
    }

    public void onProgressChanged(WebView webView, int progress)
    {
      // At 100 the load is complete and the dialog is dismissed; any lower value, for example 40,
      // shows it again if it is hidden.
      if (progress == 100)
      {
        MF.mProgressDialog.dismiss();


      }
      else
      {
        if (!MF.mProgressDialog.isShowing())
        {
          MF.mProgressDialog.show();
        }
      }

      super.onProgressChanged(webView, progress);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
      // A chooser request still pending from an earlier call is answered with null before its
      // callback is replaced.
      if (CustomWebView.filePathCallback != null)
      {
        CustomWebView.filePathCallback.onReceiveValue(null);
      }

      CustomWebView.filePathCallback = filePathCallback;

      // Set up the take picture intent
      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The camera option is offered only when some activity handles ACTION_IMAGE_CAPTURE and a
      // temp file for its output could be created.
      if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null)
      {
        // Create the file where the photo should go
        File photoFile = null;
        try
        {
          photoFile = createImageFile(CustomWebView.this);

          takePictureIntent.putExtra("PhotoPath", "file:" + photoFile.getAbsolutePath());
        }
        catch (IOException ex)
        {
          // Error occurred while creating the file
          AppLog.log(Log.WARN, "Image file creation failed", ex.getMessage());
        }

        // Continue only if the file was successfully created
        if (photoFile != null)
        {
          // Kept in the static field as well as in the intent extra above.
          CustomWebView.photoPath = "file:" + photoFile.getAbsolutePath();
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        else
        {
          // Nulling the intent drops the camera option, so the chooser gets an empty
          // initial-intents array.
          takePictureIntent = null;
        }
      }

      // Picker limited to openable images; it becomes the chooser's main intent, and the camera
      // intent, if any, is added as an extra choice.
      Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
      contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
      contentSelectionIntent.setType("image/*");

      Intent[] intentArray;
      if (takePictureIntent != null)
      {
        intentArray = new Intent[] { takePictureIntent };
      }
      else
      {
        intentArray = new Intent[0];
      }

      Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
      chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
      chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

      // Returning true tells WebView that the chooser is handled and that filePathCallback will be
      // answered later.
      activity.startActivityForResult(chooserIntent, 9001);

      return true;
    }
  }

  public class WebPageClient extends WebViewClient
  {


    public void onPageFinished(WebView view, String url)
    {
      // Image loading is unblocked once the page has finished.
      getSettings().setBlockNetworkImage(false);

      super.onPageFinished(view, url);

      if (MF.mProgressDialog.isShowing())
      {
          MF.mProgressDialog.dismiss();
      }

      if (url.contains("notice/detail"))
      {
          url.split("noticeID=");
      }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);

      // Each page start shows the shared dialog unless it is already visible.
      if (!MF.mProgressDialog.isShowing())
      {
          MF.mProgressDialog.show();
      }
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
      // Defers to the WebViewClient default, which cancels the load on an SSL error.
      super.onReceivedSslError(view, handler, error);
    }

    // Open "sms" links and LINE Pay pages in external apps
    public  boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // Any URL beginning with "sms" is sent to the messaging app; NEW_TASK is set because the
      // view's context is used to start it.
      if (url.startsWith("sms"))
      {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.setData(Uri.parse(url));
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(smsIntent);
        return true;
      }
      else if (url.startsWith("https://web-pay.line.me"))
      {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(intent);
        return true;
      }

      // False lets the WebView load every other URL itself.
      return false;
    }
  }

  public CustomWebView(Context context)
  {
    super(context);

    // Throws ClassCastException if the context is not an Activity.
    this.activity = ((Activity) context);

    this.setup();
  }

  // Initial setup
  public final void setup()
  {
    // Setup interface adapters
    this.setInitialScale(100);
    this.setWebChromeClient(new WebChromeHandler());
    this.setWebViewClient(new WebPageClient());

    // Apply settings
    this.getSettings().setJavaScriptEnabled(true);
    this.getSettings().setBuiltInZoomControls(true);
    this.getSettings().setSupportZoom(true);
    this.getSettings().setUseWideViewPort(true);
    // Multiple-window support together with automatic window opening is what routes window.open to
    // onCreateWindow.
    this.getSettings().setSupportMultipleWindows(true);
    this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    this.getSettings().setLoadsImagesAutomatically(true);
    this.getSettings().setLightTouchEnabled(true);
    this.getSettings().setDomStorageEnabled(true);
    // 8388608 bytes is an 8 MiB app cache, stored in the app's cache directory.
    this.getSettings().setAppCacheMaxSize(8388608L);
    String appCachePath = this.getContext().getCacheDir().getAbsolutePath();
    this.getSettings().setAppCachePath(appCachePath);
    this.getSettings().setAllowFileAccess(true);
    this.getSettings().setAppCacheEnabled(true);
    this.getSettings().setLoadWithOverviewMode(true);
  }


  public static File createImageFile(CustomWebView webView) throws IOException
  {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "img_" + timeStamp + "_";
    // Temp file in the public Pictures directory; createTempFile adds a random part between the
    // prefix and ".jpg", giving names like img_<yyyyMMdd_HHmmss>_<random>.jpg.
    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    File imageFile = File.createTempFile(
      imageFileName,  /* prefix */
      ".jpg",         /* suffix */
      storageDir      /* directory */
    );
    return imageFile;
  }
}
