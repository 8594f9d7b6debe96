package com.nornenix.bookshelf.local;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.FileUtils;
import com.nornenix.view.BaseDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;

public class WifiTransferDialog extends BaseDialog {
    private Context context = null;
    private TextView settingButton = null;
    private TextView cancelButton = null;
    private LinearLayout noteTip = null;
    private TextView subtitleView = null;
    private TextView iconView = null;
    private TextView addressView = null;
    private SharedPreferences preferences = null;
    private Activity activity;

    /**
     * Returns the dotted IP only when Wi-Fi is enabled and the address is non-zero, otherwise an
     * empty string; the int is unpacked by intToInetAddress.
     */
    private String getWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ipString = "";
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            if (ipAddress != 0) {
                InetAddress address = intToInetAddress(ipAddress);
                ipString = address.getHostAddress();
            }
        return ipString;
        }
        return ipString;
    }

    /**
     * The SD card check comes first: without a card the whole Wi-Fi body is hidden and the network
     * is never consulted.
     */
    private void updateNetworkState() {
        if (!FileUtils.isSdCardAvailable()) {
            findViewById(R.id.hint_nosdcard).setVisibility(View.VISIBLE);
            findViewById(R.id.wifi_body).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.hint_nosdcard).setVisibility(View.GONE);
        findViewById(R.id.wifi_body).setVisibility(View.VISIBLE);
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Only an available active network whose type name equals WIFI, ignoring case, leads to
        // the address state; no active network, or a network of any other type, falls to the
        // failure state below.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
            if (!FileUtils.isSdCardAvailable()) {
                findViewById(R.id.hint_nosdcard).setVisibility(View.VISIBLE);
                findViewById(R.id.wifi_body).setVisibility(View.GONE);
            } else {
                InetAddress address = getLocalAddress();
                noteTip.setVisibility(View.VISIBLE);
                settingButton.setVisibility(View.GONE);
                iconView.setSelected(true);
                iconView.setText("在电脑浏览器地址栏输入");
                addressView.setVisibility(View.VISIBLE);
                if (address != null) {
                    // Port 2121 is also hard-coded in refreshState, so both places must change
                    // together.
                    addressView.setText("http://" + address.getHostAddress() + ":" + 2121);
                } else {
                    // Reached when Wi-Fi is the active network but getLocalAddress found no
                    // manager, no connection info or a zero IP.
                    addressView.setText("获取地址失败 \n 请设置相关安全软件以获取Wifi信息");
                }
            }
        } else {
            noteTip.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
            subtitleView.setText("请检查您的网络设置");
            subtitleView.setVisibility(View.VISIBLE);
            iconView.setSelected(false);
            iconView.setText("启动HTTP服务失败");
            addressView.setVisibility(View.GONE);
        }
    }

    /**
     * Byte 0, the lowest, becomes the first octet. For example, 0x0100A8C0 gives the bytes C0, A8,
     * 00, 01, which is 192.168.0.1.
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = {byteAt(hostAddress, 0), byteAt(hostAddress, 1),
                byteAt(hostAddress, 2), byteAt(hostAddress, 3)};

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Shifts right by 8 bits per position and keeps the low 8 bits through the cast, so position 0
     * is the least significant byte.
     */
    public static byte byteAt(int hostAddress, int position) {
        return (byte) (hostAddress >> (position * 8));
    }

    /**
     * Whatever the URI, the response is the same: the file at the asset path below as the body, a
     * content type guessed from its name's extension, and status 200.
     */
    private void handleRequest(HttpRequest request, HttpResponse response,
                              HttpContext context) {
        String uri = request.getRequestLine().getUri();
        new File("file:///android_asset/wifi");
        uri.equals("/");
        File file = new File("file:///android_asset/index.html");

        try {
            StringEntity param = new StringEntity("Request Success!!");
            FileEntity body = new FileEntity(file, URLConnection.guessContentTypeFromName(file.getName()));
            response.setEntity(body);
            response.setStatusCode(200);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the Wi-Fi radio state, not the active network, onto the view states that
     * updateNetworkState uses; any other state, such as disabling, leaves the views as they are.
     */
    private void refreshState() {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        switch (wifiManager.getWifiState()) {
            case  WifiManager.WIFI_STATE_DISABLED:
                noteTip.setVisibility(View.GONE);
                settingButton.setVisibility(View.VISIBLE);
                subtitleView.setText("请检查您的网络设置");
                subtitleView.setVisibility(View.VISIBLE);
                iconView.setSelected(false);
                iconView.setText("启动HTTP服务失败");
                addressView.setVisibility(View.GONE);
                break;

            case WifiManager.WIFI_STATE_ENABLING:
                settingButton.setVisibility(View.GONE);
                noteTip.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                iconView.setSelected(false);
                iconView.setText("正在获取地址...");
                addressView.setVisibility(View.GONE);
                break;

            case WifiManager.WIFI_STATE_ENABLED:
                // With a null address the views are not touched, so the earlier state stays on
                // screen.
                InetAddress address = getLocalAddress();
                if (address != null) {
                    noteTip.setVisibility(View.VISIBLE);
                    settingButton.setVisibility(View.GONE);
                    iconView.setSelected(true);
                    iconView.setText("在电脑浏览器地址栏输入");
                    addressView.setVisibility(View.VISIBLE);
                    addressView.setText("http://" + address.getHostAddress() + ":" + 2121);
                }
                break;

            default:
                break;
        }

        // isShown needs the button and all its ancestors to be visible and attached to a window.
        // The failure layout is therefore applied again after the disabled case, or whenever an
        // earlier state left the button visible.
        if (settingButton.isShown()) {
            noteTip.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
            subtitleView.setText("请检查您的网络设置");
            subtitleView.setVisibility(View.VISIBLE);
            iconView.setSelected(false);
            iconView.setText("启动HTTP服务失败");
            addressView.setVisibility(View.GONE);
        }
    }


    /**
     * show() comes last because it runs onCreate, which reads activity and preferences; assigning
     * them after show() would pass nulls to TransferManager.start.
     */
    public WifiTransferDialog(Context context, String title, Activity activity, SharedPreferences sp) {
        super(context);
        this.context = context;
        this.preferences = sp;
        this.activity = activity;
        setCanceledOnTouchOutside(true);
        // The dialog is its own cancel listener, so the cancel button and outside touches both end
        // in onCancel.
        setOnCancelListener(this);
        show();
    }

    /**
     * themeId is not used here, and activity and preferences stay null, so onCreate passes null to
     * TransferManager.start.
     */
    public WifiTransferDialog(Context context, int themeId) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
        setOnCancelListener(this);
        show();
    }

    /**
     * Unpacks the IP lowest byte first, as intToInetAddress does, masking each shift to 8 bits; a
     * missing service, missing connection info, a zero IP or any thrown error gives null.
     */
    public InetAddress getLocalAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        int ipAddress = wifiInfo.getIpAddress();
        if (ipAddress == 0) {
            return null;
        }
        try {
            InetAddress localAddress = InetAddress.getByAddress(new byte[]{(byte) (0xFF & ipAddress),
                    (byte) (0xFF & ipAddress >> 8), (byte) (0xFF & ipAddress >> 16),
                    (byte) (0xFF & ipAddress >> 24)});
            return localAddress;
        } catch (Throwable e) {
        }

    return null;
    }



    /**
     * The "*" pattern matches every request URI, so all paths go to handleRequest.
     */
    protected void registerHandlers() {
        HttpRequestHandlerRegistry reg = new HttpRequestHandlerRegistry();
        HttpRequestHandler handler = new HttpRequestHandler() {
            @Override
            public void handle(HttpRequest request, HttpResponse response,
                               HttpContext context) throws HttpException, IOException {
                handleRequest(request, response, context);
            }
        };
        reg.register("*", handler);
    }

    /**
     * A later updateNetworkState or refreshState can hide or overwrite this subtitle.
     */
    protected void showUploadWarning() {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText("上传过程中请勿离开此页或锁屏");
    }

    @Override
    protected View getContentView() {
        return View.inflate(context, R.layout.bookshelf__wifi_book_transfer_view, null);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Runs for the cancel button and for touches outside the dialog, which both cancel it.
        TransferManager.getInstance().stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets x to 0, y to the display height and width to the display width. The cast assumes
        // context is an Activity; any failure, including that cast, is swallowed and the window
        // keeps its default layout.
        try {
            Window window = this.getWindow();
            WindowManager windowManager = ((Activity) context).getWindowManager();
            window.setWindowAnimations(R.style.bottom_dialog_anim);
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.x = 0;
            lp.y = windowManager.getDefaultDisplay().getHeight();
            lp.width = display.getWidth();
            getWindow().setAttributes(lp);
        } catch (Exception e) {
        }

        // These lookups must happen before updateNetworkState, which dereferences every one of
        // these fields.
        settingButton = (TextView) findViewById(R.id.wifi_transfer_setting);
        cancelButton = (TextView) findViewById(R.id.wifi_transfer_cancel);
        noteTip = (LinearLayout) findViewById(R.id.note_tip);
        subtitleView = (TextView) findViewById(R.id.wifi_transfer_subtitle);
        iconView = (TextView) findViewById(R.id.wifi_transfer_icon);
        addressView = (TextView) findViewById(R.id.wifi_transfer_address);

        final WifiTransferDialog dialog = this;

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings through the context passed to the constructor.
                dialog.context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() is used rather than dismiss() so that onCancel runs and stops
                // TransferManager.
                dialog.cancel();
            }
        });

        updateNetworkState();
        // Runs on each creation of the dialog, after the views show the current network state;
        // stop in onCancel is its counterpart.
        TransferManager.getInstance().start(activity, preferences);
    }

    /**
     * Created once when the class loads and bound to the main Looper, so anything posted to it
     * runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

}
