/*
 * Shows a full-screen web view that opens a portal page with the device's Wi-Fi MAC address
 * appended as a query value, or shows a blocking dialog and closes when no network is active.
 * onCreate checks isOnline, builds the address, sets up the web view and loads it, and
 * onPageFinished swaps the loading image for the page. The back key walks web history before
 * closing, and onResume reloads the same address on each resume after the first.
 */
package mijn.netpoint.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MijnNetpointActivity extends Activity {

    private WebView wvWeb;
    /**
     * The MAC string is appended after "m="; when Wi-Fi reports no MAC it stays empty and the URL
     * ends in "m=".
     */
    private String sNaarAdres = "https://www.portal.example/PortalApp/index.php?m=";
    private String sMacAddress = "";
    /**
     * The first onResume follows onCreate, which has already loaded the page, so this flag skips
     * that reload.
     */
    boolean bFirstLoad = true;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        if(isOnline()){
            WifiManager wfManager = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wifiInf = wfManager.getConnectionInfo();

            // The MAC address, none with wifi off, is sent with its octets in reverse order and without separators
            if(wifiInf.getMacAddress() != null){
                sMacAddress = wifiInf.getMacAddress();
                String[] arrMacAddress = sMacAddress.split(":");
                // Needs six colon-separated parts, e.g. "00:11:22:33:44:55" becomes
                // "554433221100".
                sMacAddress = arrMacAddress[5] + arrMacAddress[4] + arrMacAddress[3] + arrMacAddress[2] + arrMacAddress[1] + arrMacAddress[0];
            }

            wvWeb = findViewById(R.id.wvWeb);

            wvWeb.getSettings().setJavaScriptEnabled(true);
            wvWeb.getSettings().setSavePassword(false);
            wvWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Passing true also drops cached disk files, so the portal is fetched fresh.
            wvWeb.clearCache(true);

            wvWeb.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after every finished load, including back navigation and resume
                    // reloads.
                    findViewById(R.id.imageLoad1).setVisibility(View.GONE);
                    findViewById(R.id.wvWeb).setVisibility(View.VISIBLE);
                    findViewById(R.id.wvWeb).requestFocus(View.FOCUS_DOWN);
                }

            });

            wvWeb.loadUrl(sNaarAdres + sMacAddress);

        }else{
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Geen internet verbinding...");
            // Not cancelable, so the OK button, which finishes the activity, is the only way out.
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Er is geen actieve internet verbinding beschikbaar. Probeer het later nogmaals.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
            });
            alertDialog.show();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        wvWeb = findViewById(R.id.wvWeb);
        
        // Only the press is handled, so a back press acts once and not again on release.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
           switch(keyCode){
              case KeyEvent.KEYCODE_BACK:
                if(wvWeb.canGoBack() == true){
                    wvWeb.goBack();
                }else{
                   finish();
                }
                // Returning true consumes the key, so the default back handling does not also run.
                return true;
           }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override 
    public void onResume()  {
        if(!bFirstLoad){
            Log.v("Resuming", "Restart applicatie!");
            // The web view is only set up when the device was online at start
            if(wvWeb != null){
                wvWeb.loadUrl(sNaarAdres + sMacAddress);
            }
        }else{
            bFirstLoad = false;
        }
        super.onResume();
    }

}
