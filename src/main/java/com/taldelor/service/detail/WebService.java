package com.taldelor.service.detail;

import com.taldelor.service.VoiceEventHandler;
import com.taldelor.service.VoiceModel.SdkConstants;
import com.taldelor.set.Globals;
import com.taldelor.set.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Requests to the voice SDK's web server.
 */
public class WebService {

    /**
     * webService的单例方法
     */
    private static WebService instance;
    /**
     * The shared instance is created lazily. Because the method is synchronized, two threads can't
     * create two instances. The constructor is public, so other instances can still exist.
     */
    public static synchronized WebService getInstance() {
        if (instance == null) {
            instance = new WebService();
        }

        return instance;
    }

    /**
     * 执行后台请求的线程池
     */
    private ExecutorService executor;

    public WebService() {
        // At most four requests run at once, and further tasks wait in the queue.
        executor = Executors.newFixedThreadPool(4);
    }

    public void createToken(String roomId) {
        executor.submit(new CreateTokenTask(this, roomId));
    }

    public void modifyUserInfo(String userGameName, String nickname) {
        executor.submit(new ModifyUserInfoTask(this, userGameName, nickname));
    }

    public void getUserInfo(String userGameName, List<String> userInfo) {
        JSONArray users = new JSONArray(userInfo);
        executor.submit(new UserInfoTask(this, userGameName, users));

    }

    // load sdk config from the server
    public void loadConfig() {
        executor.submit(new LoadConfigTask(this));
    }

    // get roomInfo from the server
    public void getRoomInfo(String roomId) {
        executor.submit(new RoomInfoTask(roomId));
    }

    /**
     * This must be set before submitting any task other than loadConfig, since those tasks call it
     * unconditionally. Callbacks run on pool threads, not on the caller's thread.
     */
    VoiceEventHandler callback;
    public void setCallback(VoiceEventHandler dataCallback) {
        callback = dataCallback;
    }

    /**
     * Each constant's method string becomes the leading "method=" field of the body.
     */
    public enum RequestType {
        GetUserInfo("getUserInfo"),
        ModifyUserInfo("modifyUserInfo"),
        CreateToken("createToken"),
        LoadConfig("loadConfig"),
        GetRoomInfo("getRoomInfo");

        private String method;
        RequestType(String method) {
            this.method = method;
        }
    }

    /**
     * Returns the body decoded as UTF-8, or null on any failure. Failures include a bad URL, a
     * connection error and an HTTP 4xx or 5xx status, where getInputStream throws.
     */
    private static String postRequest(String url, String urlParams) {
        // This logs the full body, including the appKey.
        Globals.logDebug(getInstance(), "url: " + url + " param: " + urlParams);
        HttpURLConnection connection = null;
        try {
            URL urlHandle = null;
            try {
                urlHandle = new URL(url);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            connection = (HttpURLConnection) urlHandle.openConnection();

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Version", "1.5");
            connection.setRequestProperty("Platform", "Android");
            connection.setRequestProperty("PackageName", SdkConstants.packageName);
            connection.setRequestProperty("AppKey", SdkConstants.appKey);

            // The body must be fully written before getInputStream, which sends the request and
            // waits for the reply.
            OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            osw.write(urlParams);
            osw.flush();
            osw.close();

            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // The reply is read in 1 KB chunks until end of stream. Its size is limited only by
            // memory.
            while((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            String res = new String(bos.toByteArray(), "utf-8");
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(connection != null){
                // Disconnecting in finally releases the connection on every path, including after
                // an exception.
                connection.disconnect();
            }
        }

        return null;
    }

    private static String buildParams(Map<String, String> paramMap, RequestType type) {
        // This produces "method=<m>&k1=v1&k2=v2" with no escaping, so callers must encode values.
        // Pair order follows HashMap iteration and is unspecified. A null map yields just
        // "method=<m>". Example: CreateToken with roomId "a b" encodes to
        // "method=createToken&roomId=a+b&...".
        StringBuffer sb = new StringBuffer("method=" + type.method);
        if( paramMap != null ) {
            for(Map.Entry<String, String> e : paramMap.entrySet()) {
                sb.append("&" + e.getKey() + "=" + e.getValue());
            }
        }

        return sb.toString();
    }

    private static String buildHttpUrl(String category) {
        return "http://" + ServerConfig.host + ":" + ServerConfig.port + "/respApi/" + category;
    }

    private static String buildHttpsUrl(String category) {
        return "https://" + ServerConfig.host + ":" + ServerConfig.securePort + "/respApi/" + category;
    }

    public static String requestHttp(String category, Map<String, String> params, RequestType type) {
        String url = buildHttpsUrl(category);
        String postParams = buildParams(params, type);

        return postRequest(url, postParams);
    }

    public static String requestHttps(String category, Map<String,String> params, RequestType type) {
        String url = buildHttpsUrl(category);
        String postParams = buildParams(params, type);

        return postRequest(url, postParams);
    }

}
