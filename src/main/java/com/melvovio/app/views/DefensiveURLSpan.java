package com.melvovio.app.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.HashUtils;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UrlUtil;

@SuppressLint("ParcelCreator")
class DefensiveURLSpan extends URLSpan {

    Context context;

    String url;

    public DefensiveURLSpan(Context context, String url) {
        super(url);
        this.context = context;
        this.url = url;

    }

    @Override
    public void onClick(View widget) {
        try {
            Log.d(getClass().getSimpleName(), "Got here!");

            if(StringUtils.isBlank(url)) return;
            AppConfig.Dev.logTagged("VALID URL",url);
            boolean isItAnEmail = HashUtils.isValidEmail(url);
            boolean isItAUrl = UrlUtil.isValidWebUrl(url);

            if(!(url.startsWith("http://")|| url.startsWith("https://")|| url.startsWith("HTTP://")|| url.startsWith("HTTPS://"))& isItAUrl){
                url = "https://" + url;
            }

            PrefsUtils.FingerprintLogin.setSkipNextLogout(context, true);

            if(isItAUrl) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                url = url.replace("\"", "");
                Uri urlUri = Uri.parse(url);
                urlUri = urlUri.normalizeScheme();
                i.setData(urlUri);
                context.startActivity(i);
            } else if(isItAnEmail){

                Intent email = new Intent(Intent.ACTION_SEND);
                // The address goes into EXTRA_EMAIL as a one-element recipient array.
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
                //need this to prompts email client only
                email.setType("message/rfc822");
                context.startActivity(Intent.createChooser(email, "Mail:"));
            }
        } catch (ActivityNotFoundException ignored) {/*No browser to resolve the link*/}
    }

}
