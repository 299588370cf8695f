/*
 * Loads the zone list once and tells the caller when it is ready. If the database already has
 * zones, the handler gets message 0 after 2 seconds. Otherwise the code posts a level-1 zone
 * request, Base64-decodes and unzips the "zone_data" field as UTF-8 text, and runs that text as
 * SQL. The success, failure, decode-error, token-error and connection-error paths all end in
 * toView, which times message 0 against the shared static timestamp.
 */
package com.elvivia.lido.help;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.provider.DbUtils;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.ZipUtil;

import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

public class ZoneHelper {
    public final static String LEVEL_1 = "1";
    public final static String LEVEL_2 = "2";
    public final static String LEVEL_3 = "3";
    /**
     * Set at the start of each network query and read by toView; being static, a second concurrent
     * query overwrites it.
     */
    private static long timestamp;

    public static void queryZone(final Context context, final Handler handler) {
        if (DbUtils.isZoneExist(context)) {
            LogUtil.i("ZoneHelper", "已经获取地区列表");
            // Keeps the same 2-second minimum wait as a network load.
            handler.sendEmptyMessageDelayed(0, 2000L);
            return;
        }
        // Must be set before posting, since every callback measures elapsed time from it.
        timestamp = System.currentTimeMillis();
        RequestParams params = RequestParamsBuilder.begin()
                .add("zone_level", LEVEL_1)
                .end();
        BusinessResponseHandler respHandler = new BusinessResponseHandler(context, false, false) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                String zone_data_encode = response.optString("zone_data");
                try {
                    // The field holds Base64 text of compressed bytes; decoding and then unzipping
                    // yields the statements.
                    byte[] data = Base64.decode(zone_data_encode, Base64.DEFAULT);
                    byte[] zone_data_decompress = ZipUtil.unzip(data);
                    String zone_data = new String(zone_data_decompress, "UTF-8");
                    LogUtil.d("11111111111111111111111111111111", zone_data);
                    ZoneHelper.parseZoneResult(context, zone_data, handler);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A decode, unzip or charset failure still sends the message, so the caller is
                    // never left waiting.
                    toView(handler);
                }
            }

            @Override
            protected void onBusinessFail(JSONObject response, Object extra) {
                super.onBusinessFail(response, extra);
                toView(handler);
            }
        };
        respHandler.setErrorListener(new BusinessResponseHandler.OnErrorListener() {
            @Override
            public void onTokenError() {
                toView(handler);
            }

            @Override
            public void onConnectError() {
                toView(handler);
            }
        });
        HttpUtil.post("https://203.0.113.10/community/rest/community/queryZone", params, respHandler);
    }

    // Sends message 0 no earlier than 2 seconds after the query started.
    private static void toView(Handler handler) {
        // Example: a reply 500 ms after the timestamp gives a 1500 ms delay; a reply at 2500 ms
        // sends the message at once.
        long delta_time = System.currentTimeMillis() - timestamp;
        if (delta_time >= 2000L) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessageDelayed(0, 2000L - delta_time);
        }
    }

    public static void parseZoneResult(Context context, String zone_data, Handler handler) {
        LogUtil.d("111111111", zone_data);
        // The decoded text is executed directly, so it must be valid SQL statements.
        DbUtils.execSQL(context, zone_data);
        toView(handler);
    }

    public static void saveDataToFile(Context context, String data) {
        // Naming the file after the current millisecond count gives each call a new file.
        String path = ViewHelper.getFileSavePath(context) + System.currentTimeMillis() + ".txt";
        FileWriter fw;
        try {
            fw = new FileWriter(path);
            fw.write(data);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
