/*
 * Wraps one shared OkHttp client for asynchronous GET requests. getInstance creates the single
 * instance lazily, using double-checked locking on a private lock. The constructor sets timeouts
 * and installs a TLS socket factory backed by the platform's default trust manager before building
 * the client. get appends URL-encoded query parameters to the base URL, while getSimple sends the
 * URL as given. Both enqueue the call and forward the failure or response to the caller's
 * HttpCallback.
 */
package app.helper;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkClient {    //单例模式
    /**
     * volatile, so a thread that sees a non-null instance in the unlocked first check also sees
     * the fully constructed object.
     */
    private static volatile NetworkClient instance;
    private static final byte[] LOCK = new byte[0];

    public static NetworkClient getInstance() {
        // The outer check skips locking once the instance exists; the inner check under LOCK stops
        // two racing threads from both constructing one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    private OkHttpClient client;

    /**
     * Mirrors OkHttp's Callback with the same two methods, and the anonymous callbacks below
     * forward to it unchanged.
     */
    public interface HttpCallback {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, Response response) throws IOException;
    }

    private NetworkClient() {   //init okhttp
        OkHttpClient.Builder okhttpCliBuilder = new OkHttpClient.Builder();
        // Connection setup may take at most 6 s, each read wait 20 s and each write 60 s.
        okhttpCliBuilder.readTimeout(20, TimeUnit.SECONDS);
        okhttpCliBuilder.connectTimeout(6, TimeUnit.SECONDS);
        okhttpCliBuilder.writeTimeout(60, TimeUnit.SECONDS);
        configureSsl(okhttpCliBuilder);
        client = okhttpCliBuilder.build();
    }

    public void configureSsl(OkHttpClient.Builder builder) {
        // If any step here throws, the exception is dropped and the builder keeps OkHttp's default
        // TLS setup.
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // The cast assumes the first manager from the default algorithm is an
            // X509TrustManager. The same instance goes to both the SSL context and the builder,
            // because OkHttp takes the socket factory together with the trust manager behind it.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            builder.sslSocketFactory(socketFactory, trustManager);
        } catch (Exception e) {
        }
    }


    //---对外提供方法-------------

    public void get(String urlIn, HashMap<String, String> dataOut, HttpCallback callback) {
        StringBuffer query = new StringBuffer();
        Request.Builder requestBuilder = new Request.Builder();
        // When dataOut is null or empty, query stays empty and urlIn is requested exactly as
        // passed.
        if (null != dataOut && !dataOut.isEmpty()) {
            query.append("?");
            for (Map.Entry<String, String> entry : dataOut.entrySet()) {
                // Keys and values are URL-encoded and leave a trailing '&'. For example, {a=1 2}
                // gives "?a=1%202&". HashMap order decides the parameter order.
                query.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue()) + "&");
            }
        }
        // Request.Builder.url throws IllegalArgumentException when the combined string is not a
        // valid http or https URL, so nothing is enqueued in that case.
        Request request = requestBuilder.get().url(urlIn + query.toString()).build();
        /**
         *请求入队列，异步请求，不阻塞
         */
        client.newCall(request).enqueue(new Callback() {

            //网络请求失败

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            //网络请求成功

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * Same asynchronous flow as get but with no query building; it also logs failures under the
     * NetUtils tag before forwarding them.
     */
    public void getSimple(String urlIn, HttpCallback callback) {
        Request request = new Request.Builder().get().url(urlIn).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("NetUtils", "onFailure: ", e);
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(call, response);
            }
        });
    }

}
