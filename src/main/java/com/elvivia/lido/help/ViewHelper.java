/*
 * Static helpers shared across the app's screens: Gson list types, view lookup, money, distance
 * and date formatting, input checks, contact and asset reading, and a parser that turns a
 * delimited string into Zone objects. The methods mostly stand alone, with two exceptions.
 * isFastClick and isLongFastClick share one lastClickTime, so a click accepted by either one
 * restarts the window for both. getFileSavePath relies on checkDirExsit to create the folder it
 * returns. Most failures are logged or printed and turned into a fallback value such as an empty
 * string, null or 0, rather than thrown.
 */
package com.elvivia.lido.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.entity.Zone;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class ViewHelper {
    private static final String TAG = "ViewHelper";
    /**
     * One shared loader and display options for every caller; the options show img_def while an
     * image loads and cache results both in memory and on disk.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.img_def)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * 获取 Info List<Type> 类型
     * @return
     */
    public static Type getInfoListType() {
        // The anonymous TypeToken subclass keeps the List<Info> type argument at runtime, which a
        // plain List.class cannot carry, so Gson can build Info elements instead of generic maps.
        Type listType = new TypeToken<List<Info>>() {
        }.getType();
        return listType;
    }

    /**
     * 获取列表类型
     * @param c
     * @param <T>
     * @return
     */
    public static <T> Type getListType(final Class<T> c) {
        // Builds the same kind of List<T> type as getInfoListType at runtime from a Class, so one
        // method serves any element type without a new TypeToken subclass; a null owner marks List
        // as a top-level type.
        Type listType = new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return new Type[]{c};
            }

            public Type getRawType() {
                return List.class;
            }

            public Type getOwnerType() {
                return null;
            }
        };
        return listType;
    }

    /**
     * 返回view的方法
     * @param act
     * @param id
     * @param <T>
     * @return
     */
    public static <T extends View> T get(Activity act, int id) {
        // The cast is unchecked; asking for the wrong view type fails with ClassCastException at
        // the call site, not here.
        return (T) act.findViewById(id);
    }

    public static <T extends View> T get(View view, int id) {
        return (T) view.findViewById(id);
    }

    /***
     * 获取SD卡文件存储路径
     *
     * @return
     */
    public static String getFileSavePath(Context context) {
        // The result always ends with a separator, so callers can append a file name directly; the
        // pic folder is created on demand by checkDirExsit.
        String path = context.getExternalFilesDir(null) + File.separator + "pic" + File.separator;
        checkDirExsit(path);
        return path;
    }

    /**
     * 文件夹是否存在
     *
     * @param path
     */
    public static void checkDirExsit(String path) {
        File file = new File(path);
        if (!file.exists()) {
            LogUtil.i(TAG, "path not exsit, create it");
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }
    }

    /**
     * 获取屏幕宽度
     *
     * @param act
     * @return
     */
    public static int getScreenWidth(Activity act) {
        // A width of 0 means the cached screen size has not been filled in yet, so it is measured
        // again through AppUtil.getScreenSize and read back.
        int w = App.getInstance().appData.getWidth();
        if (w == 0) { //app被销毁后，重新启动
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize(act);
            w = App.getInstance().appData.getWidth();
        }
        return w;
    }

    /**
     * 删除临时下载的文件
     */
    public static void deleteTempFiles(String path) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        // listFiles returns null when the path is missing or is not a directory; only direct
        // children are deleted, and File.delete leaves non-empty subfolders in place.
        File[] files = dir.listFiles();
        if(files == null) {
            LogUtil.i(TAG, "dir not exsit");
        } else {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * 根据米来计算距离
     *
     * @param deviation 距离 米
     * @return
     */
    public static String getDistance(long deviation) {
        // Converts metres to kilometres with two decimals, rounding half up, so 1234 becomes 1.234
        // and then "1.23", and 500 becomes "0.50".
        BigDecimal deviationDec = new BigDecimal((double) deviation / 1000);
        deviationDec = deviationDec.setScale(2, BigDecimal.ROUND_HALF_UP);
        return deviationDec.toString();
    }

    /**
     * 获取显示价格
     * @param price 原价
     * @return
     */
    public static String getDisplayPrice(long price) {
        // Price is in cents: 1999 becomes 19.99 and is shown as "￥19.99"; 5 becomes "￥0.05".
        BigDecimal priceDec = new BigDecimal((double) price / 100);
        priceDec = priceDec.setScale(2, BigDecimal.ROUND_HALF_UP);
        String priceStr = priceDec.toString();
        return "￥" + priceStr;
    }

    /* 手机拨号功能 */
    public static void toDialView(Context context, String mobile) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; NEW_TASK
        // lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 保存 购物车数量
     * @param count
     */
    public static void saveCartCount(Context context, int count){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under the key "cartCount" in the default preferences; commit writes synchronously
        // before returning.
        editor.putInt("cartCount", count);
        editor.commit();
    }

    /**
     * 获取商品价格
     * @param price 原价
     * @return
     */
    public static String getProductPrice(Context context,String price) {
        String result="";
        if(StringUtil.isEmpty(price)){
            return  result;
        }
        // A range in cents such as "1000-2500" is split on the dash and each end formatted on its
        // own, giving "￥10.00-25.00". A single value such as "1999" gives "￥19.99". Any part that
        // is not a whole number throws NumberFormatException.
        if(price.indexOf("-")!=-1){
            String[] ary = price.split("-");
            long price1 = Long.parseLong(ary[0]);
            long price2 = Long.parseLong(ary[1]);
            BigDecimal p1 = new BigDecimal((double)price1/100);
            BigDecimal p2 = new BigDecimal((double)price2/100);
            String s1= p1.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            String s2= p2.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            result="￥"+s1+"-"+s2;
        }else
        {
            long originPrice = Long.parseLong(price);
            BigDecimal priceDec = new BigDecimal((double) originPrice/ 100);
            priceDec = priceDec.setScale(2, BigDecimal.ROUND_HALF_UP);
            String priceStr = priceDec.toString();
            result="￥"+priceStr;
        }
        return result;
    }

    /**
     * 验证手机号
     * @param mobile
     * @return
     */
    public static boolean isMobileNO(String mobile){
        // Accepts exactly 11 characters: a leading 1, one character from the bracket set, then
        // nine digits, so "13812345678" matches and "12812345678" does not.
        Pattern p = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$"); 
        Matcher m = p.matcher(mobile);  
        return m.matches();
    }    

    /**
     * 验证车牌号
     * @param id
     * @return
     */
    public static boolean isCarCode(String id){
        // One character from the CJK range, one letter, then exactly five letters, digits or
        // underscores, seven characters in total.
        Pattern p = Pattern.compile("^[\u4e00-\u9fa5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{5}$"); 
        Matcher m = p.matcher(id);
        return m.matches();
    }    

    /**
     * 获取显示的时间
     */
    public static String getDisplayTime(String str) {
        // Parsing and then formatting with the same pattern normalises the text, so "2020-1-5
        // 8:03:00" comes back as "2020-01-05 08:03:00"; null, empty or unparsable input is
        // returned unchanged.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (StringUtil.isNotEmpty(str)) {
            try {
                Date date = sim.parse(str);
                str = sim.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static String getDisplayData(String str) {
        // Same normalisation with a date-only pattern, so "2020-1-5" becomes "2020-01-05"; a
        // trailing time part is dropped because parse ignores text after the match.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (StringUtil.isNotEmpty(str)) {
            try {
                Date date = sim.parse(str);
                str = sim.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static String[] getContactPhone(Context context, Uri contactData) {
        Cursor cursorCantacts = context.getContentResolver().query(contactData,
                null, null, null, null);
        if(cursorCantacts == null) {
            return null;
        }
        // Only the first row of the picked contact is read; an empty cursor or a missing
        // has_phone_number column makes getInt throw, which ends in the toast and a null result.
        cursorCantacts.moveToFirst();
        String[] result = null;
        // 取得电话号码(可能存在多个号码)
        int columnIndex = cursorCantacts.getColumnIndex("has_phone_number");
        int hasPhone = 0;
        try {
            hasPhone = cursorCantacts.getInt(columnIndex);
        } catch (Exception e) {
            ToastUtil.show(context, "获取电话号码失败！");
            LogUtil.i(null ,"get contact failed");
            if (!cursorCantacts.isClosed()) {
                cursorCantacts.close();
            }
            return null;
        }
        if (hasPhone > 0) {
            columnIndex = cursorCantacts.getColumnIndex("_id");
            String id = cursorCantacts.getString(columnIndex);

            // Looks up every phone row that belongs to the contact's _id; the array is sized to
            // the row count, so the numbers come back in cursor order with one slot per row.
            Cursor cursorPhone = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            result = new String[cursorPhone.getCount()];
            if (cursorPhone.moveToFirst()) {
                int i = 0;
                while (!cursorPhone.isAfterLast()) {
                    // 遍历所有电话号码;
                    columnIndex = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = cursorPhone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    cursorPhone.getInt(typeindex);
                    String phoneNumber = cursorPhone.getString(columnIndex);
                    result[i++] = phoneNumber;
                    cursorPhone.moveToNext();
                }
                if (!cursorPhone.isClosed()) {
                    cursorPhone.close();
                }
            }
        }
        if (!cursorCantacts.isClosed()) {
            cursorCantacts.close();
        }
        // Null when the contact query or the has_phone_number read fails, or when the contact has
        // no phone number.
        return result;
    }

    /***
     * 获得apk 同 App 下 Assess 目录下的文件内容
     * @param ctx
     * @param fileName 包含路径
     * @return
     */
    public static String getFromAssets(Context ctx, String fileName) {
        String result = "";
        try {
            // The whole asset is read into one buffer sized by available() and decoded as UTF-8;
            // on IOException the empty string is returned.
            InputStream in = ctx.getResources().getAssets().open(fileName);
           //获取文件大小
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读入到byte数组中
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 组装预约时间
     * @return
     */
    public static String getReseriveTime(String date, String time) {
        String reserive = "";
        String week = "星期";
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (StringUtil.isNotEmpty(date)) {
            try {
                Calendar c = Calendar.getInstance();
                // With date "2024-03-09" and time "09:00,10:00", month 2 is bumped to 3, and
                // single digits get two leading spaces for alignment, giving "  3月  9日星期六 09:00
                // 10:00".
                c.setTime(sim.parse(date));
                int m = c.get(Calendar.MONTH);
                int d = c.get(Calendar.DAY_OF_MONTH);
                m = ++m;
                reserive += ((m)<10? "  " : "") + (m) + "月";
                reserive += ((d)<10? "  " : "") + (d) + "日";
                // Calendar numbers days from Sunday = 1 to Saturday = 7, so case 1 appends the
                // Sunday character and case 7 the Saturday one.
                switch (c.get(Calendar.DAY_OF_WEEK)) {
                    case 1:
                        week += "天";
                        break;
                    case 2:
                        week += "一";
                        break;
                    case 3:
                        week += "二";
                        break;
                    case 4:
                        week += "三";
                        break;
                    case 5:
                        week += "四";
                        break;
                    case 6:
                        week += "五";
                        break;
                    case 7:
                        week += "六";
                        break;
                }
                reserive += week;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (StringUtil.isNotEmpty(time)) {
            // Commas in the time text become spaces, and a space separates it from the date part,
            // even when the date part is empty.
            String mTime = time.replace(",", " ");
            reserive = reserive + " ";
            reserive = reserive + mTime;
        }
        return reserive;
    }

    public static boolean compareDate(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());//设置日期格式
        Date dt1 = null;
        Date dt2 = null;
        boolean falg = false;
        try {
            dt1 = df.parse(date);
            dt2 = new Date();
            // True only when the given time is earlier than now; an equal time, a later time or
            // unparsable text leaves the result false.
            if (dt1.getTime() > dt2.getTime()) {
                Log.i(TAG, "dt1在dt2前");

            } else if (dt1.getTime() < dt2.getTime()) {
                Log.i(TAG, "dt1在dt2后");
                falg = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return falg;
    }

    /**
     * 获取app的版本号
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context, String pkgName) {
        PackageInfo pInfo;
        int code = 0;
        try {
            pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            // Returns 0 when no package with that name is installed.
            code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i(TAG, "未找到该应用");
        }
        return code;
    }

    /**
     * Time of the last accepted click, shared by both click guards.
     */
    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Reports a repeat if under 1000 ms have passed since the last accepted click; the time is
        // only updated on an accepted click, so quick taps do not extend the window.
        if ( time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public synchronized static boolean isLongFastClick() {
        long time = System.currentTimeMillis();
        // Same guard with a 3000 ms window; since it shares lastClickTime with isFastClick, a
        // click accepted by one also blocks the other.
        if ( time - lastClickTime < 3000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static Uri getImageTempUri(Context context, String dirPath){
        // The file name is the current time in milliseconds, inside dirPath.
        File file = new File(dirPath, String.valueOf(System.currentTimeMillis()));
        if (file.exists()) {
            file.delete();
        }
        String storageState = Environment.getExternalStorageState();		
        // With external storage mounted, only a log line is written and no file is created;
        // otherwise the file is created and opened to all users before its Uri is returned.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {        
            LogUtil.i(TAG, "sd卡状态正常");
        } else {
            try {
                file.createNewFile();
                chmodPermission(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(file);
    }

    public static void chmodPermission(String path) {        
        // Starts an external chmod process and does not wait for it to finish, so the mode may not
        // have changed yet when this returns.
        String[] cmds = { "chmod", "777", path};
        ProcessBuilder builder = new ProcessBuilder(cmds);
        try {
            builder.start();            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInputFromWindow(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard against, so nothing
        // is done.
        if (focusView == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(focusView
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public static List<Zone> getZoneList(Context context, String data) {
        List<Zone> result = new ArrayList<Zone>();
        // Expects rows separated by "|" and fields by commas, with parentheses and single quotes
        // removed first: "('11','A','0','1')" becomes code 11, name A, parent 0, level 1. Each row
        // needs at least four fields or ArrayIndexOutOfBoundsException is thrown, and an empty
        // string fails the same way.
        data = data.replace("(", "").replace(")", "").replace("'", "");
        String[] data2 = data.split("\\|");
        for (int i = 0; i < data2.length; i++) {
            String[] data3 = data2[i].split(",");
            Zone zone = new Zone();
            zone.setZone_code(data3[0]);
            zone.setZone_name(data3[1]);
            zone.setParent_code(data3[2]);
            zone.setZone_level(data3[3]);
            result.add(zone);
        }

        return result;
    }

}
