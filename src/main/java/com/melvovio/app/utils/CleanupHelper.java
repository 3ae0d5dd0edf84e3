/*
 * Builds an app chooser for sharing a post. ShareTask renders a view to a JPEG in the app's files
 * directory off the main thread, then passes that path to shareText. shareText asks the package
 * manager for every activity that accepts plain-text ACTION_SEND and builds one explicit intent
 * per app, choosing by package name whether to attach the image and which text and subject to add.
 * Those intents go into a chooser as initial intents. The shorter overloads fill in a null image
 * path and preferImage false.
 */
package com.melvovio.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.melvovio.app.TCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CleanupHelper {

    /**
     * Only delegates to TCApplication.initialize.
     */
    public static void initApp()
    {
        TCApplication.initialize();
    }

    /**
     * Holds the fragment weakly so a pending task does not keep a closed fragment alive; the view
     * and post data are held strongly until the task ends.
     */
    public static class ShareTask extends AsyncTask<String, Void, String> {
        private String facebookText;
        private WeakReference<Fragment> fragmentRef;
        private View viewToCapture;
        private ContentRecord postData;

        public ShareTask(Fragment frag, String facebookText, View viewToCapture, ContentRecord postData) {
            fragmentRef = new WeakReference<>(frag);
            this.facebookText = facebookText;
            this.viewToCapture = viewToCapture;
            this.postData = postData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops silently once the fragment is collected or detached, since both the toast and
            // the share need its activity.
            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null) return;

            if (!StringUtils.isBlank(result)) {
                if (new File(result).exists()) {
                    // PostText is URL-decoded only when non-blank; PostImage goes in as
                    // shareText's url argument, which only steers whether the image is attached.
                    String text = postData.values.get("PostText");
                    if (!StringUtils.isBlank(postData.values.get("PostText")))
                        text = StringUtils.urlDecode(text);

                    CleanupHelper.shareText(fragmentRef.get().getActivity().getApplicationContext(),
                            text, postData.values.get("PostImage"), "Share", result, facebookText
                    );
                } else {
                    Toast.makeText(fragmentRef.get().getActivity(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(fragmentRef.get().getActivity(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Every failure returns an empty string, which onPostExecute treats as an error and
            // reports with a toast.
            if (fragmentRef.get() == null)
                return "";
            if (viewToCapture == null)
                return "";
            try {
                Bitmap imageToShare = ImageUtil.captureView(viewToCapture);
                if (imageToShare != null) {
                    String path = fragmentRef.get().getActivity().getFilesDir() + "/images";
                    File dir = new File(path);
                    dir.mkdirs();

                    if (!dir.exists())
                        return "";

                    // The name is fixed, so each share overwrites the previous capture;
                    // onPostExecute re-checks that the file exists before sharing it.
                    File file = new File(dir, "ShareImage" + ".jpeg");
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        // Quality 100 is the highest JPEG setting; the return inside try still
                        // runs the finally block that closes the stream.
                        imageToShare.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        return file.getAbsolutePath();
                    } catch (IOException e) {
                    } finally {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                        }
                    }
                } else {
                    return "";
                }
            } catch (Exception e) {
            }
            return "";
        }

    }

    // Shares without an image; preferImage is false
    public static void shareTextWithImage(Context context, final String text, final String url, final String title, final String facebookText)
    {
        shareText(context, text, url, title, null, facebookText);
    }

    public static void shareTextSimple(Context context, final String text, final String url,final String title)
    {
        shareTextWithImage(context, text, url, title, null);
    }

    public static void shareText(Context context, final String text, final String url, final String title, final String shareImagePath, final String facebookText)
    {
        shareText(context, text, url, title, shareImagePath, facebookText, false);
    }

    public static void shareText(Context context, final String text, final String url, final String title, final String shareImagePath, final String facebookText,
                                 boolean preferImage /* Use image as main content - For Facebook only */)
    {
        // This rfc822 intent is the one the chooser wraps; the per-app intents built below are
        // added to it as initial intents.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The event name becomes the subject here and again for Gmail and the fallback branch
        // below.
        String subject = EventSession.getInstance().getEventName(context);

        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.setType("message/rfc822");

        final PackageManager pm = context.getPackageManager();
        // Used only to discover apps that accept plain-text ACTION_SEND; it is never started
        // itself.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        Intent openInChooser = Intent.createChooser(i, title);

        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        // Each resolved activity gets its own explicit intent, so its extras can be tailored by
        // package name.
        for (int h = 0; h < resInfo.size(); h++) {
            ResolveInfo ri = resInfo.get(h);
            String packageName = ri.activityInfo.packageName;
            Intent intent2 = new Intent();
            intent2.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent2.setAction(Intent.ACTION_SEND);
            intent2.setType("text/plain");

            boolean text_image = false; // Both text and image

            // Case table: text and url set gives text_image; text only gives shareWithTextOnly;
            // url only gives text_image; both blank leaves both false. The url value itself is
            // never put into any extra.
            boolean se1 = (!StringUtils.isBlank(text) && !StringUtils.isBlank(url));
            boolean se2 = (!StringUtils.isBlank(text) && StringUtils.isBlank(url));
            boolean se3 = (StringUtils.isBlank(text) && !StringUtils.isBlank(url));
            boolean shareWithTextOnly = false;

            if (se1) {
                text_image = true;
                shareWithTextOnly = false;
            }

            if (se2) {
                text_image = false;
                shareWithTextOnly = true;
            }

            if (se3) {
                text_image = true;
                shareWithTextOnly = false;
            }

            // Facebook gets the image unless the share is text-only; for example text "Hi" with a
            // blank url keeps text_image false.
            if (packageName.contains("facebook") && !shareWithTextOnly)
            {
                text_image = true;
            }

            // preferImage is true only through this seven-argument overload; then Facebook gets
            // the image only when the text has no "http" in it.
            if (packageName.contains("facebook"))
            {
                if (preferImage && !StringUtils.isBlank(text))
                    text_image = !text.contains("http");
            }


            // The image is attached only when a path is given, that file exists and text_image is
            // set; otherwise the intent stays text/plain.
            if (!StringUtils.isBlank(shareImagePath) && new File(shareImagePath).exists())
            {
                if (text_image)
                {
                    // Share image with text
                    intent2.setType("image/*");
                    File file = new File(shareImagePath);

                    // One fixed file in the public Pictures directory, so each share replaces the
                    // last one there.
                    final File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ "/TCShare"+ ".jpeg");

                    boolean isCopied = false;
                    try {
                        isCopied = FileUtil.copyFile(file, dest);
                    } catch (IOException ex) {
                        Log.e("TC : Share", "Error while copying file : " + ex.getMessage());
                    }

                    // A failed copy returns from shareText entirely, so no chooser opens for any
                    // app.
                    if (!isCopied) {
                        Toast.makeText(context, Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent2.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", dest));
                        }
                        else
                            intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dest));
                    }

                    boolean isImageTypeSupported = true;
                    PackageManager p = context.getPackageManager();
                    ResolveInfo resolveInfo = p.resolveActivity(intent2, PackageManager.MATCH_DEFAULT_ONLY);

                    if (null == resolveInfo) {
                        isImageTypeSupported = false;
                    }
                    if (isImageTypeSupported == false) {
                        Toast.makeText(context, Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            if (packageName.contains("twitter")) {
                intent2.putExtra(Intent.EXTRA_TEXT, text);

            } else if (packageName.contains("facebook")) {
                // facebookText is used when non-blank or when the share is not text-only; only a
                // text-only share with blank facebookText falls back to the cookie base URL.
                if (!StringUtils.isBlank(facebookText) || !shareWithTextOnly) {
                    intent2.putExtra(Intent.EXTRA_TEXT, facebookText);
                }
                else {
                    intent2.putExtra(Intent.EXTRA_TEXT, UrlUtil.getCookieBaseUrl(context));
                }

                // Gmail
            } else if(packageName.contains("android.gm")){
                // Gmail gets the text rendered from HTML, the event name as subject, and
                // message/rfc822 in place of any image type set above.
                intent2.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                intent2.putExtra(Intent.EXTRA_SUBJECT, EventSession.getInstance().getEventName(context));
                intent2.setType("message/rfc822");


            } else if (packageName.contains("linkedin")) {
                intent2.putExtra(Intent.EXTRA_TEXT, text);
            } else {
                intent2.putExtra(Intent.EXTRA_TEXT, text);
                intent2.putExtra(Intent.EXTRA_SUBJECT, EventSession.getInstance().getEventName(context));
            }

            // Label and icon come from the resolved activity so each app appears in the chooser
            // under its usual name and icon.
            intentList.add(new LabeledIntent(intent2, packageName,
                    ri.loadLabel(pm), ri.icon));
        }

        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

        // FLAG_ACTIVITY_NEW_TASK is required because the context may be an application context, as
        // ShareTask passes.
        openInChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Initial intents are listed first in the chooser, ahead of targets resolved for the
        // rfc822 intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(openInChooser);
    }
}
