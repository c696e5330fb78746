/*
 * Shows one verse over a background image on a full-screen page, fills a banner area with an ad,
 * and shares the screen as a picture with the verse text. onCreate picks the verse from the launch
 * extras, the saved state or a random database row, then posts a runnable that uses the banner
 * container's height to set the verse text size and choose the ad layouts. Loading ads moves
 * through a fallback chain of Facebook native, AdMob native and AdMob banner, sharing
 * attemptCount; once it passes 6, every loader shows a web banner instead. A share that needs the
 * storage permission resumes from the permission callbacks, and onDestroy releases the ads and
 * closes the database.
 */
package bible.catholic.version.beseldomesti;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;
import bible.catholic.version.HomeActivity;
import bible.catholic.version.alabasave.Analytics;
import bible.catholic.version.alabasave.AppHelper;
import bible.catholic.version.alabasave.CorneBurning;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import database.BibleDatabase;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class CovenaJordan extends BaseActivity
    implements EasyPermissions.PermissionCallbacks {

  private final Analytics analytics = Analytics.INSTANCE;
  private final AppHelper utils = AppHelper.INSTANCE;

  /**
   * Set to this activity in onCreate and used as the context by every helper call.
   */
  private Context context;

  /**
   * The same activity typed as AppCompatActivity, used for the AdMob banner size and for opening a
   * chapter.
   */
  private AppCompatActivity host;

  /**
   * Opened in onCreate before any verse is read and closed in onDestroy under this class's simple
   * name.
   */
  private BibleDatabase verseDatabase;

  // Banners
  private String shareFileName;
  /**
   * The Facebook native view inflated from adLayoutId; the error paths remove it from
   * bannerContainer.
   */
  private LinearLayout nativeAdContainer;
  /**
   * Starts at 1 and grows by one on each counted failure or skipped network; at 7, which is above
   * 6, every loader goes straight to the web banner. Some hand-offs in the chain don't count, such
   * as a disabled AdMob banner or a native mode other than 1.
   */
  private int attemptCount = 1;
  /**
   * Layout for the Facebook native ad. onCreate sets a default and layoutUpdater replaces it to
   * suit the banner height, so an ad that loads later uses the size-matched layout.
   */
  private int adLayoutId;
  /**
   * Holds the AdMob native or banner view; its measured height drives layoutUpdater.
   */
  private LinearLayout bannerContainer;
  private AdView admobBanner;
  private WebView webBanner;

  // Admob native
  private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
  /**
   * Inflated fresh from cardLayoutId for each AdMob native ad, with no parent, and then added to
   * bannerContainer.
   */
  private NativeAdView admobNativeView;
  /**
   * Layout for the AdMob native card; it follows the same default-then-resize rule as adLayoutId.
   */
  private int cardLayoutId;

  // Facebook native
  private NativeAd facebookNativeAd;
  /**
   * Media view of the Facebook ad, registered as clickable and destroyed in onDestroy.
   */
  private MediaView adMediaView;
  private NativeAdListener facebookAdListener;
  private NativeAdLayout facebookAdLayout;
  /**
   * Filled from the view with id native_ad_media and passed as the icon view when the Facebook ad
   * is registered.
   */
  private MediaView adIconView;

  /**
   * The verse shown on screen. Along with the ints below, it comes from one of three sources in
   * onCreate and is written back by onSaveInstanceState.
   */
  private String verseText, bookName;
  private int backgroundId, verseNumber, chapterNumber, bookId, chapterCount;
  /**
   * shareCaption is the reference, for example "John 3:16". fromSource is the "from" extra and
   * decides how back navigation ends.
   */
  private String shareCaption, fromSource, referrer;
  /**
   * A database row read by index: 0 verse number, 1 book id, 2 chapter number, 3 book name, 4
   * verse text; the numbers arrive as strings.
   */
  private ArrayList<String> randomVerse;
  /**
   * True when launched with from "call" or with no extras. Only then does the background button
   * also load a new random verse.
   */
  private boolean fromCall;
  /**
   * Set below Lollipop, where the older layout is used and the share button gets the
   * low-resolution image.
   */
  private boolean legacyLayout;
  /**
   * Base text size in sp picked by layoutUpdater; the default of 15 set in onCreate is always
   * replaced before use.
   */
  private int fontSizeSp;
  /**
   * Read from preferences as a number of tenths that onResume adds to the font scale.
   */
  private int fontSize;
  private TextView referenceView;
  private CorneBurning verseView;

  private RelativeLayout rootLayout;
  /**
   * Posted to bannerContainer so it runs after layout; removed on pause and destroy and posted
   * again on resume.
   */
  private Runnable layoutUpdater;

  /**
   * Called on each counted step of the ad fallback chain; no step resets it.
   */
  private void incrementAttempts() {
    attemptCount++;
  }

  /**
   * Runs only when online and the WebView exists in the layout. It makes the WebView visible,
   * enables scripts, storage and multiple windows, and loads this app's banner page.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void loadWebBanner() {
    if (utils.isOnline(context)) {
      webBanner = findViewById(R.id.aqvizdSiege);

      if (webBanner != null) {
        webBanner.setVisibility(View.VISIBLE);
        // Uses a hardware layer from KitKat on and a software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          //chromium, enable hardware acceleration
          webBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
          //older android version, disable hardware acceleration
          webBanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        final WebSettings settings = webBanner.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // The page may set third-party cookies; the API for this exists only from Lollipop.
          CookieManager.getInstance().setAcceptThirdPartyCookies(webBanner, true);
        }

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(true);

        webBanner.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link with an http, https or market scheme opens outside through utils.openUrl
            // unless it ends with ".banner.html". The banner page itself and any other scheme load
            // inside the WebView.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {

              if (!url.endsWith(".banner.html")) {
                utils.openUrl(context, url);
                return true;
              } else {
                return false;
              }
            } else {
              return false;
            }
          }

        });

        // The page is the string resource's value followed by "a/", the package name and
        // ".banner.html", so each package gets its own page.
        String bannerPath = getResources().getString(R.string.euproarSaith) + "a/" + getPackageName() + ".banner.html";

        webBanner.loadUrl(bannerPath);

      }

    }
  }

  /**
   * One step of the fallback chain: the AdMob banner. On failure it counts an attempt and moves to
   * the Facebook native ad.
   */
  private void loadAdmobBanner() {
    // After six counted attempts every loader ends here and shows the web banner.
    if (attemptCount > 6) {
      loadWebBanner();
    } else {

      // If AdMob is disabled or there is no container, it hands over to Facebook native without
      // counting an attempt.
      if (FilledAbomi.admobEnabled && bannerContainer != null) {
        admobBanner = new AdView(context);
        admobBanner.setAdSize(utils.getBannerAdSize(context, host));
        admobBanner.setAdUnitId(context.getString(R.string.aperceiWeighed));
        bannerContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        AdRequest.Builder adRequest = new AdRequest.Builder();

        // The last known location, if any, is added to the request for targeting.
        if (FilledAbomi.lastLocation != null) {
          adRequest.setLocation(FilledAbomi.lastLocation);
        }

        // The view is added to the container before loading, so a failure has to remove it again.
        bannerContainer.addView(admobBanner);
        admobBanner.loadAd(adRequest.build());

        admobBanner.setAdListener(new AdListener() {

          @Override
          public void onAdFailedToLoad(LoadAdError adError) {
            // Removes the empty banner so the next ad in the chain does not sit beside it.
            bannerContainer.removeView(admobBanner);
            analytics.logEvent(context, "Admob", "Banner", "Error: " + adError.toString());
            incrementAttempts();
            loadFacebookNative();
          }

          @Override
          public void onAdClicked() {
            analytics.logEvent(context, "Admob", "Banner", "Click");
          }

          @Override
          public void onAdLoaded() {
          }

          @Override
          public void onAdOpened() {
          }

          @Override
          public void onAdClosed() {
            analytics.logEvent(context, "Admob", "Banner", "Closed");
          }
        });

      } else {
        loadFacebookNative();
      }
    }
  }

  /**
   * Shares the captured view as a JPEG along with the verse text. app chooses the target: "all",
   * "fb", "ig" or "wp". Any other value, or a target that is not installed, leaves the package
   * unset, so every sharing app is offered. A tap (chooser true) without the storage permission
   * asks for it and shares once it is answered, with or without the image.
   */
  private void shareImage(View bmpView, boolean chooser, String app) {
    //-----------------------------------------------------------------------
    //Save permission
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      // The write permission is checked only up to Android 9 and only on a tap. The request code
      // carries the target: 13 fb, 14 wp, 15 ig, and 12 for anything else. The permission
      // callbacks map the code back to the target.
      if (chooser && !EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))  {
        EasyPermissions.requestPermissions(buildPermissionRequest(app.equals("fb") ? 13 : app.equals("wp") ? 14 : app.equals("ig") ? 15 : 12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        return;
      }
    }
    //-----------------------------------------------------------------------
    //Share image
    String text = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

    Intent share = new Intent(Intent.ACTION_SEND);
    share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
    share.putExtra(Intent.EXTRA_TEXT, text);
    // The type is set before the intent is resolved below; a JPEG type is what the target apps are
    // matched against.
    share.setType("image/jpeg");

    switch (app) {
      case "all":
        break;
      case "fb":
        if (utils.isFacebookInstalled(context)) {
          if (analytics != null)
            analytics.logEvent(context, "After", "Share image", "Facebook");
          // Checks the Facebook packages in order and uses the first one installed: katana, then
          // orca, android and lite.
          if (utils.isPackageInstalled(context, "com.facebook.katana")) {
            share.setPackage("com.facebook.katana");
          } else if (utils.isPackageInstalled(context, "com.facebook.orca")) {
            share.setPackage("com.facebook.orca");
          } else if (utils.isPackageInstalled(context, "com.facebook.android")) {
            share.setPackage("com.facebook.android");
          } else if (utils.isPackageInstalled(context, "com.facebook.lite")) {
            share.setPackage("com.facebook.lite");
          }
        }
        break;
      case "ig":
        if (utils.isInstagramInstalled(context)) {
          try {
            if (analytics != null)
              analytics.logEvent(context, "After", "Share image", "Instagram");
            share.setPackage("com.instagram.android");
          } catch (android.content.ActivityNotFoundException ex) {
          }
        }
        break;
      case "wp":
        if (utils.isWhatsappInstalled(context)) {
          try {
            if (analytics != null)
              analytics.logEvent(context, "After", "Share image", "Whatsapp");
            share.setPackage("com.whatsapp");
          } catch (android.content.ActivityNotFoundException ex) {
          }
        }
        break;
    }

    String chooserTitle = context.getResources().getString(R.string.kthriceZrysk);

    // Checks whether any activity handles the intent, limited to the chosen package if one was
    // set. If one does, the screen is captured and attached when saving succeeds; a null URI still
    // shares the text under the JPEG type. If none does, nothing is captured and the type becomes
    // text/plain.
    if (getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {

      Uri imageUri = captureShareUri(bmpView, chooser);
      if (imageUri != null) {
        share.setType("image/jpeg");

        share.putExtra(Intent.EXTRA_STREAM, imageUri);
      }
    } else {
      share.setType("text/plain");
    }
    try {
      // Always goes through a chooser; if no activity can be found, the share is dropped without
      // any message.
      startActivity(Intent.createChooser(share, chooserTitle));
    } catch (android.content.ActivityNotFoundException ex) {
    }

  }

  /**
   * One step of the fallback chain: the Facebook native ad. It shows in its own layout,
   * kpreacPlease, and not in bannerContainer. On error it counts an attempt and moves to AdMob
   * native.
   */
  private void loadFacebookNative() {
    if (attemptCount > 6) {
      loadWebBanner();
    } else {

      // Needs the Facebook app installed, Facebook ads enabled and a container; otherwise it
      // counts an attempt and tries AdMob native.
      if (utils.isFacebookInstalled(context) && FilledAbomi.facebookAdsEnabled && bannerContainer != null) {
        facebookNativeAd = new NativeAd(context, getString(R.string.wbreastsAccuse));
        facebookAdListener = new NativeAdListener() {

          @Override
          public void onMediaDownloaded(Ad ad) {
          }

          // Logs the message, removes any inflated view, counts the attempt and falls through to
          // AdMob native.
          @Override
          public void onError(Ad ad, AdError adError) {
            analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
            bannerContainer.removeView(nativeAdContainer);
            incrementAttempts();
            loadAdmobNative();
          }

          @Override
          public void onAdLoaded(Ad ad) {

            if (facebookNativeAd != null) {
              // Drops any earlier view binding before a new set of views is registered for this
              // ad.
              facebookNativeAd.unregisterView();

              facebookAdLayout = findViewById(R.id.kpreacPlease);
              facebookAdLayout.setVisibility(View.VISIBLE);

              LayoutInflater inflater = LayoutInflater.from(CovenaJordan.this);
              // Inflated with attachToRoot false and added below only after the null checks pass.
              nativeAdContainer = (LinearLayout) inflater.inflate(adLayoutId, facebookAdLayout, false);

              if (nativeAdContainer != null && facebookAdLayout != null) {
                facebookAdLayout.addView(nativeAdContainer);

                // Create native UI using the ad metadata.
                adMediaView = nativeAdContainer.findViewById(R.id.rnoondaNough);
                TextView adSocialContext = nativeAdContainer.findViewById(R.id.ffeedingGathere);
                TextView adBody = nativeAdContainer.findViewById(R.id.tindeeBranche);
                adIconView = nativeAdContainer.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.cbeloveConsul);

                adSocialContext.setText(facebookNativeAd.getAdvertiserName());
                adBody.setText(facebookNativeAd.getAdBodyText());

                // Set the Text.
                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                // The AdChoices slot is looked up in the whole activity and cleared first, so at
                // most one options icon is shown.
                LinearLayout adChoicesContainer = findViewById(R.id.zwhomDepths);

                AdOptionsView adOptionsView = new AdOptionsView(CovenaJordan.this, facebookNativeAd, facebookAdLayout);
                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.hojvbpFainte));
                adOptionsView.setSingleIcon(true);
                adOptionsView.setIconSizeDp(15);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Register the views that listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adMediaView);
                clickableViews.add(adSocialContext);
                clickableViews.add(adBody);
                clickableViews.add(nativeAdCallToAction);

                // Binds clicks and impressions to the container, with adIconView as the icon and
                // adMediaView as the media; only the four listed views react to taps.
                facebookNativeAd.registerViewForInteraction(
                    nativeAdContainer,
                    adIconView,
                    adMediaView,
                    clickableViews);

              }
            } else {
              // A null ad object is treated as a failure but goes to AdMob native without counting
              // an attempt.
              analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
              bannerContainer.removeView(nativeAdContainer);
              loadAdmobNative();
            }
          }

          @Override
          public void onAdClicked(Ad ad) {
            analytics.logEvent(context, "Facebook", "Native", "Click");
          }

          @Override
          public void onLoggingImpression(Ad ad) {
          }
        };

        // The listener is attached through the load config; loading is asynchronous, so the chain
        // continues in the callbacks.
        facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
      } else {
        incrementAttempts();
        loadAdmobNative();
      }
    }
  }

  /**
   * Renders the given view to a bitmap and stores it through utils under shareFileName with the
   * caption and verse text; the result may be null, which shareImage checks.
   */
  private Uri captureShareUri(View bmpView, boolean chooser) {
    Bitmap bmp = utils.getBitmapFromView(bmpView);

    return utils.saveShareImage(
        context,
        bmp, chooser, shareCaption, verseText, shareFileName, "",
        true);
  }

  /**
   * The rationale dialog uses the app's own strings and popup theme; the request code comes back
   * in the permission callbacks.
   */
  private PermissionRequest buildPermissionRequest(int requestCode, String permission) {

    return new PermissionRequest.Builder(this, requestCode, permission)
        .setRationale(context.getString(R.string.einsteadCharge))
        .setPositiveButtonText(context.getString(R.string.icomingDrivin))
        .setNegativeButtonText(context.getString(R.string.jcarriedGrante))
        .setTheme(R.style.popupRationaleStyle)
        .build();
  }

  /**
   * One step of the fallback chain: the AdMob native ad. On failure it counts an attempt and moves
   * to the AdMob banner.
   */
  @SuppressLint("InflateParams")
  private void loadAdmobNative() {
    if (attemptCount > 6) {
      loadWebBanner();
    } else {

      if (FilledAbomi.admobEnabled && bannerContainer != null) {

        // Only native mode 1 loads a native ad; any other mode goes straight to the AdMob banner
        // without counting an attempt.
        if (utils.getAdmobNativeMode(context) == 1) {
          AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.feumeneBetter));

          builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            // OnLoadedListener implementation.
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
              // If this callback occurs after the activity is destroyed, you must call
              // destroy and return or you may get a memory leak.
              boolean isDestroyed = false;
              // isDestroyed exists only from API 17; on older devices the check relies on
              // isFinishing and isChangingConfigurations.
              isDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isDestroyed() : isDestroyed;
              if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
              }
              // You must call destroy on old ads when you are done with them,
              // otherwise you will have a memory leak.
              if (admobNativeAd != null) {
                // Destroys the ad shown before so only one native ad is held at a time.
                admobNativeAd.destroy();
              }
              admobNativeAd = nativeAd;
              admobNativeView = (NativeAdView) getLayoutInflater().inflate(cardLayoutId, null);

              utils.populateNativeAdView(nativeAd, admobNativeView, true);
              // Clears the container so the new card replaces whatever was there.
              bannerContainer.removeAllViews();
              bannerContainer.addView(admobNativeView);
            }
          });

          // Video ads start muted.
          VideoOptions videoOptions = new VideoOptions.Builder()
              .setStartMuted(true)
              .build();

          builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

          AdRequest.Builder adRequest = new AdRequest.Builder();
          if (FilledAbomi.lastLocation != null) {
            adRequest.setLocation(FilledAbomi.lastLocation);
          }

          AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Removes any card from an earlier ad, then counts the attempt and falls back to
                // the banner.
                bannerContainer.removeView(admobNativeView);
                analytics.logEvent(context, "Admob", "Native", "Error: " + adError.toString());
                incrementAttempts();
                loadAdmobBanner();
            }

            @Override
            public void onAdClicked() {
              analytics.logEvent(context, "Admob", "Native", "Click");
            }

            @Override
            public void onAdClosed() {
              analytics.logEvent(context, "Admob", "Native", "Closed");
            }
          }).build();

          adLoader.loadAd(adRequest.build());

        } else {
          loadAdmobBanner();
        }

      } else {
        // AdMob disabled or no container: counts an attempt and goes back to Facebook native. If
        // both networks are off, the loop ends at the web banner once the count passes 6.
        incrementAttempts();
        loadFacebookNative();
      }
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up navigation ends the page in the same way as back.
    onBackPressed();
    return true;
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    analytics.logEvent(context, "Permission", "Write external", "Denied");
    switch (requestCode) {
      case 15:
        shareImage(rootLayout, false, "ig");
        break;
      case 13:
        shareImage(rootLayout, false, "fb");
        break;
      case 14:
        shareImage(rootLayout, false, "wp");
        break;
      case 12:
        shareImage(rootLayout, false, "all");
        break;
    }
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    analytics.logEvent(context, "Permission", "Write external", "Granted");
    switch (requestCode) {
      case 15:
        shareImage(rootLayout, false, "ig");
        break;
      case 13:
        shareImage(rootLayout, false, "fb");
        break;
      case 14:
        shareImage(rootLayout, false, "wp");
        break;
      case 12:
        shareImage(rootLayout, false, "all");
        break;
    }
  }

  /**
   * Click handler where each action has two view ids. The first pair changes the background and,
   * only for fromCall launches, loads a new random verse. The others open the home screen or share
   * to all, Instagram, Facebook or WhatsApp.
   */
  public void jopportuBosoms(View v) {

    switch (v.getId()) {
      case R.id.phebroWedgo:
      case R.id.vrubbisCharity:
        rootLayout.setBackground(utils.getBackgroundDrawable(context, utils.nextBackgroundId(context)));

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slumber_dread);
        rootLayout.startAnimation(animation);

        if (fromCall) {
          // An empty row leaves the current verse in place; chapterCount is reloaded for the new
          // book so tapping the verse opens the right book.
          randomVerse = verseDatabase.getRandomVerse();
          if (randomVerse.size() > 0) {
            verseText = randomVerse.get(4);
            bookName = randomVerse.get(3);
            verseNumber = Integer.parseInt(randomVerse.get(0));
            chapterNumber = Integer.parseInt(randomVerse.get(2));
            bookId = Integer.parseInt(randomVerse.get(1));
            chapterCount = verseDatabase.getChapterCount(bookId);

            // Updated so the reference on screen and the share text match the new verse.
            shareCaption = bookName + " " + chapterNumber + ":" + verseNumber;

            referenceView.setText(shareCaption);
            verseView.setText(verseText);
          }
        }
        break;
      case R.id.ltroopEstabl:
      case R.id.ksionFairs:
        startActivity(new Intent(this, HomeActivity.class));
        break;
      case R.id.cministeIncline:
      case R.id.cvanitBirthri:
        shareImage(rootLayout, true, "all");
        break;
      case R.id.mwithoutTogethe:
      case R.id.dtemperCamp:
        shareImage(rootLayout, true, "ig");
        break;
      case R.id.ndeceiResis:
      case R.id.thumbledArmour:
        shareImage(rootLayout, true, "fb");
        break;
      case R.id.ysinnerHosanna:
      case R.id.eyourApmv:
        shareImage(rootLayout, true, "wp");
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Call launches clear the call state and close every activity in the task; other launches
    // finish only this one.
    super.onBackPressed();
    if (fromSource != null && fromSource.equals("call")) {
      utils.setCallState(getApplicationContext(), false);
      finishAffinity();
    } else {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //--------------------------
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    //--------------------------

    context = this;

    host = this;

    // Premium state is refreshed only while not premium, and the config is loaded only once; both
    // read shared flags from FilledAbomi.
    if (!FilledAbomi.isPremium) {
      utils.refreshPremiumState(getApplicationContext());
    }

    if (!FilledAbomi.isConfigured) {
      utils.initConfig(context.getApplicationContext());
    }

    // The Lollipop layout and the older layout must both contain every view id this class looks
    // up.
    int contentLayoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        ? R.layout.living_accor
        : R.layout.forsake_broth;

    setContentView(contentLayoutId);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      legacyLayout = true;
    }

    final ActionBar actionBar = getSupportActionBar();

    utils.setupWindow(context, getWindow());

    rootLayout = findViewById(R.id.waffairsBalance);
    bannerContainer = findViewById(R.id.mfilthJpkoy);

    verseView = findViewById(R.id.wemulatRecorde);
    referenceView = findViewById(R.id.zmysterSadness);
    TextView packageNameTextView = findViewById(R.id.imannerDesola);

    verseView.setText("");
    referenceView.setText("");
    packageNameTextView.setText("");

    packageNameTextView.setText(context.getPackageName());

    // Defaults equal the 150 to 190 dp band of layoutUpdater, so they apply if an ad loads before
    // that runnable has run.
    cardLayoutId = R.layout.death_malice;
    adLayoutId = R.layout.overth_enemies;
    //--------------------------
    if (actionBar != null) {
      actionBar.hide();
    }
    //--------------------------
    if (analytics != null)
      analytics.logScreen(this, "After");
    //--------------------------
    SharedPreferences sharedPrefs = utils.getPreferences(context, getClass().getSimpleName());

    // The preferences file is named after this class; a purchase or the noBanner flag turns off
    // all ad loading.
    boolean flagPremium = sharedPrefs.getBoolean("isPurchased", false);
    boolean flagNobanner = sharedPrefs.getBoolean("noBanner", false);
    fontSize = sharedPrefs.getInt("fontSize", 0);

    FilledAbomi.backPressCount = 0;

    if (utils.isOnline(context) && !flagNobanner && !flagPremium) {
      // Type 0 clears the container, then loads Facebook native; 1 loads Facebook native; 2 AdMob
      // native; 3 the web banner; any other value shows no ad.
      switch (utils.getBannerType(context)) {
        case 0:
          if (bannerContainer != null) {
            bannerContainer.removeAllViews();
          }
          loadFacebookNative();
          break;
        case 1:
          loadFacebookNative();
          break;
        case 2:
          loadAdmobNative();
          break;
        case 3:
          loadWebBanner();
          break;
        default:
          break;
      }
    }
    //--------------------------
    verseDatabase = BibleDatabase.getInstance(context);
    verseDatabase.open();
    // A random row is always read. bookId is still 0 on first creation, so the branches below read
    // chapterCount again once they know the book.
    randomVerse = verseDatabase.getRandomVerse();
    chapterCount = verseDatabase.getChapterCount(bookId);
    //--------------------------
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      fromSource = extras.getString("from");
      referrer = extras.getString("ref");
      // A call launch shows a random verse unless the screen is being recreated; in that case the
      // saved values below take over.
      if (fromSource != null && fromSource.equals("call")) {
        fromCall = true;
        if (randomVerse.size() > 0 && savedInstanceState == null) {
          verseText = randomVerse.get(4);
          bookName = randomVerse.get(3);
          verseNumber = Integer.parseInt(randomVerse.get(0));
          chapterNumber = Integer.parseInt(randomVerse.get(2));
          bookId = Integer.parseInt(randomVerse.get(1));
          backgroundId = utils.nextBackgroundId(context);
          chapterCount = verseDatabase.getChapterCount(bookId);
        }
      } else {
        // Other launches reuse the background button pair with a different image and label, and
        // read the verse from the extras, which use the same keys as the saved state.
        ImageView imageViewShare = findViewById(R.id.phebroWedgo);
        TextView textViewShare = findViewById(R.id.vrubbisCharity);

        int imageResourceId = legacyLayout ? R.drawable.ic_low_image : R.drawable.should_repqc;
        imageViewShare.setImageResource(imageResourceId);
        textViewShare.setText(R.string.ifavourDorv);

        verseText = extras.getString("v_text");
        bookName = extras.getString("b_name");
        verseNumber = extras.getInt("v_number");
        chapterNumber = extras.getInt("c_number");
        bookId = extras.getInt("b_id");
        chapterCount = extras.getInt("ChapQuant");
        backgroundId = extras.getInt("imgBg");
      }
    }
    // A recreated screen shows the verse it saved.
    if (savedInstanceState != null) {
      verseText = savedInstanceState.getString("v_text");
      bookName = savedInstanceState.getString("b_name");
      verseNumber = savedInstanceState.getInt("v_number");
      chapterNumber = savedInstanceState.getInt("c_number");
      bookId = savedInstanceState.getInt("b_id");
      chapterCount = savedInstanceState.getInt("ChapQuant");
      backgroundId = savedInstanceState.getInt("imgBg");
      referrer = savedInstanceState.getString("ref");
    } else if (extras == null) {
      // No extras at all is handled like a call launch; an empty row is read once more before its
      // fields are used.
      fromCall = true;
      if (randomVerse.size() == 0)
        randomVerse = verseDatabase.getRandomVerse();

      verseText = randomVerse.get(4);
      bookName = randomVerse.get(3);
      verseNumber = Integer.parseInt(randomVerse.get(0));
      chapterNumber = Integer.parseInt(randomVerse.get(2));
      bookId = Integer.parseInt(randomVerse.get(1));
      backgroundId = utils.nextBackgroundId(context);
      chapterCount = verseDatabase.getChapterCount(bookId);
    }

    // Joins the ids without separators: book 43, chapter 3, verse 16 gives the package name
    // followed by "_43316".
    shareFileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

    //--- start ---
    rootLayout.setBackground(utils.getBackgroundDrawable(context, backgroundId));

    Animation backgroundAnimation = AnimationUtils.loadAnimation(context, R.anim.slumber_dread);
    rootLayout.startAnimation(backgroundAnimation);

    // The verse is shown in quotes; only the runnable sets this text, which is why the verse stays
    // empty until it runs.
    final String quotedText = "\"" + verseText + "\"";

    shareCaption = bookName + " " + chapterNumber + ":" + verseNumber;

    fontSizeSp = 15;

    // Picks ad layouts and verse text size from the height available to the banner
    layoutUpdater = new Runnable() {
      @Override
      public void run() {
        // The height in dp picks the band. For example, 200 dp falls in 190 to 250 and gives
        // father_holoc, perishe_state and 16 sp; 150 or less gives 10 sp. Above 350 the layouts
        // stay the same and only the size grows: 22, 24 and then 26 sp.
        int bannerHeight = utils.pxToDp(context, bannerContainer.getHeight());
        if (bannerHeight <= 150) {
          cardLayoutId = R.layout.bjuzm_roari;
          adLayoutId = R.layout.inherit_destroy;
          fontSizeSp = 10;
        } else if (bannerHeight > 150 && bannerHeight <= 190) {
          cardLayoutId = R.layout.death_malice;
          adLayoutId = R.layout.overth_enemies;
          fontSizeSp = 14;
        } else if (bannerHeight > 190 && bannerHeight <= 250) {
          cardLayoutId = R.layout.father_holoc;
          adLayoutId = R.layout.perishe_state;
          fontSizeSp = 16;
        } else if (bannerHeight > 250 && bannerHeight <= 350) {
          cardLayoutId = R.layout.there_phase;
          adLayoutId = R.layout.affri_thousan;
          fontSizeSp = 18;
        } else if (bannerHeight > 350 && bannerHeight <= 450) {
          cardLayoutId = R.layout.perish_becaus;
          adLayoutId = R.layout.spiri_preciou;
          fontSizeSp = 22;
        } else if (bannerHeight > 450 && bannerHeight <= 550) {
          cardLayoutId = R.layout.perish_becaus;
          adLayoutId = R.layout.spiri_preciou;
          fontSizeSp = 24;
        } else {
          fontSizeSp = 26;
          cardLayoutId = R.layout.perish_becaus;
          adLayoutId = R.layout.spiri_preciou;
        }
        // The base size and the quoted text go to utils.fitTextSize, and its result is applied in
        // sp units.
        float sizeInSp = utils.fitTextSize(fontSizeSp, quotedText);

        verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);
        //--- animation ---
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slumber_dread);
        verseView.startAnimation(animation);
        verseView.setText(quotedText);
        referenceView.setText(shareCaption);
      }
    };

    // Posting waits for layout, so getHeight returns the measured height and not 0.
    bannerContainer.post(layoutUpdater);

    verseView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Opens the verse's chapter through utils with the final argument set to 1; tapping the
        // reference does the same.
        utils.openChapter(
            host,
            bookName,
            chapterNumber,
            bookId,
            verseNumber,
            chapterCount,
            1);
      }
    });

    referenceView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        utils.openChapter(
            host,
            bookName,
            chapterNumber,
            bookId,
            verseNumber,
            chapterCount,
            1);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases the native ad, the banner and the WebView, then the pending runnable and the
    // container's children.
    if (admobNativeAd != null) {
      admobNativeAd.destroy();
    }

    if (admobBanner != null) {
      admobBanner.destroy();
    }

    if (webBanner != null) {
      webBanner.destroy();
    }

    if (bannerContainer != null) {
      if (layoutUpdater != null) {
        bannerContainer.removeCallbacks(layoutUpdater);
      }
      bannerContainer.removeAllViews();
    }

    if (facebookNativeAd != null) {
      // The Facebook ad is destroyed, unbound and dropped, so no callback can reach it after the
      // activity is gone.
      facebookNativeAd.destroy();
      facebookNativeAd.unregisterView();
      facebookNativeAd = null;
    }

    if (facebookAdLayout != null) {
      facebookAdLayout.removeAllViews();
      facebookAdLayout = null;
    }

    if (facebookAdListener != null) {
      facebookAdListener = null;
    }

    if (adMediaView != null) {
      adMediaView.destroy();
    }

    if (adIconView != null) {
      adIconView.destroy();
    }

    if (verseDatabase != null) {
      // Closes the database that onCreate opened, passing this class's simple name.
      verseDatabase.close(host.getClass().getSimpleName());
    }

  }

  @Override
  public void onPause() {
    // The WebView is paused only while online, which matches the online check in onResume.
    if (utils.isOnline(context)) {
      if (webBanner != null) {
        webBanner.onPause();
      }
    }
    if (admobBanner != null) {
      admobBanner.pause();
    }

    if (bannerContainer != null) {
      // The posted layout runnable is dropped on pause; onResume posts it again while the verse is
      // still blank.
      if (layoutUpdater != null)
        bannerContainer.removeCallbacks(layoutUpdater);
    }

    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Hands the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
    // on this activity.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onResume() {
    // The stored value adds tenths to the scale. For example, fontSize 2 gives "1.2f", which is
    // 1.2, and 0 gives 1.0. A two-digit value such as 15 gives 2.5.
    String fontSizeScale = (10 + fontSize) / 10f + "f";
    // The scale is applied through utils to the current configuration before super.onResume.
    utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeScale));

    if (admobBanner != null) {
      admobBanner.resume();
    }

    if (utils.isOnline(context)) {
      if (webBanner != null) {
        webBanner.onResume();
      }
    }
    // The layout runnable dropped by a pause before the first layout is posted again.
    if (layoutUpdater != null && verseView.getText().length() == 0) {
      // Removed first so the runnable is not queued twice.
      bannerContainer.removeCallbacks(layoutUpdater);
      bannerContainer.post(layoutUpdater);
    }
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same keys that onCreate restores. fromSource and fromCall are not stored; onCreate
    // reads them again from the launch extras, which a recreated activity still receives.
    outState.putInt("ChapQuant", chapterCount);
    outState.putString("v_text", verseText);
    outState.putString("b_name", bookName);
    outState.putInt("v_number", verseNumber);
    outState.putInt("c_number", chapterNumber);
    outState.putInt("b_id", bookId);
    outState.putInt("imgBg", backgroundId);
    outState.putString("ref", referrer);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

}
