/*
 * Static helpers shared across the app: string constants read from the application resources, a
 * lookup of resource ids by name, an intent that opens a Facebook page, the server API URL, a text
 * share chooser and a connectivity check. The constants are static finals, set once when the class
 * is first loaded, so BookApplication.resources must already be set by then.
 */
package com.zenvodor.nctb_book;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.zenvodor.nctb_book.ui.BookApplication;

public class AppUtils {

    /**
     * Each constant is read once, at class load. If BookApplication.resources is null at that
     * moment, getString throws and class initialisation fails.
     */
    public static final String facebookPage=BookApplication.resources.getString(R.string.facebook_page);
    public static final String storeName=BookApplication.resources.getString(R.string.store_name);
    public static final String admobInterstitialId=BookApplication.resources.getString(R.string.admob_intestitial);
    public static final String dataLoadingMessage=BookApplication.resources.getString(R.string.data_loading);
    public static final String pleaseWaitMessage=BookApplication.resources.getString(R.string.plz_w8);
    public static final String backButtonRatingDescription=BookApplication.resources.getString(R.string.back_button_rating_dialog_description);
    public static final String downloadNowDescription=BookApplication.resources.getString(R.string.download_now_description);
    public static final String checkInternetMessage=BookApplication.resources.getString(R.string.check_internet);
    /**
     * getIdentifier searches only the application's own package and returns 0 when no resource has
     * this name and type.
     */
    public static int getResourceId(Context context,String name,String type){
       return context.getResources().getIdentifier(name,type, context.getApplicationContext().getPackageName());
    }

    public static Intent openFacebookIntent(PackageManager pm, String facebookUrl) {
        Uri uri = Uri.parse(facebookUrl);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + AppUtils.facebookPage);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

       return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * The URL is looked up by name, so a build can define the string server_books_api to override
     * it. An id of 0 means the string is not defined, and the built-in default is returned.
     */
    public  static String getServerApiUrl(Context context){
        int resourceId=getResourceId(context,"server_books_api","string");
        if(resourceId==0){
            // default resource if not set
            return "https://books.example/api/v2/pdf_server/com.zenvodor.nctb_book";
        }else{
            return context.getString(resourceId);
        }

    }

    /**
     * Wraps an ACTION_SEND text/plain intent in a chooser whose title is the given title. The
     * title is also logged.
     */
    public static void shareText(String shareText, String title, Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        Log.e("share",title);
        context.startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo returns null). Otherwise
     * it reports whether that network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }
}
