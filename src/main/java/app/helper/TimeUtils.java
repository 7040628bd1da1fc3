/*
 * Time helpers: converting days to milliseconds, fetching the server clock asynchronously through
 * Bmob, and counting whole days between two timestamp strings. fetchServerTime adapts Bmob's
 * QueryListener to ServerTimeCallback and sends exactly one of onSuccess or onError per done call.
 * daysBetween parses both strings with the device's default time zone.
 */
package app.helper;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 时间处理工具
 */
public class TimeUtils {


    public static long daysToMillis(int days) {
        // The long literal forces 64-bit arithmetic, so 30 days gives 2,592,000,000 without int
        // overflow.
        return days * 86400000L;
    }


    /**
     * 回调接口
     */
    public interface ServerTimeCallback {
        void onSuccess(Long currentTime);

        void onError(Exception e);
    }

    public static void fetchServerTime(ServerTimeCallback callback) {
        Bmob.getServerTime(new QueryListener<Long>() {
            @Override
            public void done(Long serverTime, BmobException e) {
                if (e == null) {
                    callback.onSuccess(serverTime);
                } else {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 比较日期相差天数
     *
     * @param startDate String 起始时间，格式为yyyy-MM-dd HH:mm:ss
     * @param endDate   String 结束时间，格式为yyyy-MM-dd HH:mm:ss
     * @return int 相差天数，任一参数为空或解析失败时为-1
     */
    public static int daysBetween(String startDate, String endDate) {

        // A new formatter on each call keeps this static method free of any shared
        // SimpleDateFormat state.
        DateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long startTime = 0;

        long endTime = 0;

        if(startDate.isEmpty() || endDate.isEmpty() ){
            return -1;
        }

        try {

            startTime = sd.parse(startDate).getTime();

            endTime = sd.parse(endDate).getTime();

        } catch (ParseException e) {

            e.printStackTrace();

            return -1;
        }

        // Integer division drops partial days; for example, an end 36 hours after the start gives
        // 1.
        return (int) ((endTime - startTime) / (86400000));   //得到天数结果

    }

}
