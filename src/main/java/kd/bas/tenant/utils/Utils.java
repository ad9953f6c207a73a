/*
 * Sends JSON parameters to a remote HTTP API and also builds a small JSON result message. A public
 * post serializes the parameters and wraps them in a form body with the enterprise id, a random
 * nonce and the encrypted payload. It then hands off to a private post that tries up to three
 * times and turns a null or blank data field into an empty list. The SyncParam variants take host,
 * id and key from that object and also record success and a message on it. An encryption failure
 * returns an empty string without any network call.
 */
package kd.bas.tenant.utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bas.tenant.model.SyncParam;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class Utils {
    private static final Logger LOGGER = Logger.getLogger(Utils.class);

    /**
     * JDBC escape timestamp, spliced unquoted into the SQLUtils inserts as the open-ended end
     * date.
     */
    public final static String END_DATE = "{ts'2999-12-31 00:00:00'}";

    /**
     * Counts attempts, not retries. With 3 minutes to connect and 10 to read, one post can block
     * for about 39 minutes.
     */
    private final static int DEFAULT_RETRY_COUNT = 3;
    private final static int DEFAULT_CONNECTIONTIMEOUT = 3 * 60 * 1000;  // 连接超时 3分钟
    private final static int DEFAULT_READTIMEOUT = 10 * 60 * 1000;// 读取超时 10分钟

    /**
     * msg is inserted as is; null becomes empty, so (0, null) gives
     * {"errorcode":0,"description":""}.
     */
    public static String generateResultMsg(int errorCode, String msg) {
        if (msg == null) {
            msg = "";
        }
        return String.format("{\"errorcode\":%s,\"description\":\"%s\"}", errorCode, msg);
    }

    /**
     * @param eid       云之家企业ID
     * @param key       云之家企业加密数据传输Key
     * @param api       云之家接口
     * @param paramMap 接口参数
     * @return 调用接口获取的对象
     * @Description 加密发送到云之家，获取加密后的字符串
     **/
    public static String post(String eid, Key key, String host, String api, Object paramMap) {
        // A null parameter object is sent as an empty JSON object.
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        String paramJson;
        Map<String, Object> body;
        try {
            paramJson = JSONUtils.toString(paramMap);
            LOGGER.info(String.format(ResManager.loadKDString("调用云之家接口[%1$s]，参数：%2$s",
                "Utils_0", "bas-tenant"), api, paramJson));
            body = getHttpRequestBody(eid, key, paramJson);
        } catch (Exception e) {
            LOGGER.error(String.format(ResManager.loadKDString("加密发送消息到云之家的参数失败(%1$s)：%2$s",
                "Utils_1", "bas-tenant"), api, e.getMessage()));
            // A serialization or encryption failure yields the same empty string that a send can
            // return when every attempt throws.
            return "";
        }
        return post(host, api, body);
    }

    /**
     * @param api      云之家接口
     * @param body     接口参数
     * @return 调用接口获取的对象
     * @Description 发送到云之家，获取加密后的字符串
     **/
    private static String post(String host, String api, Map<String, Object> body) {

        Map<String, String> header = getHttpRequestHeader();
        String response = "";
        String url = host + api;

        // Stops at the first non-blank normalized reply; a thrown attempt logs header and body and
        // moves on. After three misses the last value is returned: empty when every attempt threw,
        // or the last blank reply.
        for (int i = 1; i <= DEFAULT_RETRY_COUNT; i++) {
            try {
                response = HttpClientUtils.post(url, header, body, DEFAULT_CONNECTIONTIMEOUT, DEFAULT_READTIMEOUT);
                response = nullDataToEmptyList(response);
                if (StringUtils.isNotBlank(response)) {
                    return response;
                }
            } catch (Exception e){
                LOGGER.error(String.format(ResManager.loadKDString("第%1$s次尝试发送消息到云之家失败(%2$s)：%3$s",
                    "Utils_2", "bas-tenant"), i, api, e.getMessage()));
                LOGGER.error(String.format(ResManager.loadKDString("发送header：%1$s，body：%2$s",
                    "Utils_3", "bas-tenant"), header, body));
            }
        }

        return response;
    }


    /**
     * @param syncParam 组织同步参数
     * @param api       云之家接口
     * @param paramMap 接口参数
     * @return 调用接口获取的对象
     * @Description 加密发往云之家，获取加密后的字符串
     **/
    public static String post(SyncParam syncParam, String api, Object paramMap) {
        // Without a SyncParam there is no host or key, and nothing to record the outcome on, so
        // nothing is sent.
        if (syncParam == null) {
            return "";
        }
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        String paramJson;
        Map<String, Object> body;
        try {
            paramJson = JSONUtils.toString(paramMap);
            LOGGER.info(String.format(ResManager.loadKDString("调用云之家接口[%1$s]，参数：%2$s",
                "Utils_0", "bas-tenant"), api, paramJson));
            body = getHttpRequestBody(syncParam, paramJson);
        } catch (Exception e) {
            // Records failure on syncParam, so callers checking it see the error although no
            // request was made.
            syncParam.setSuccess(false);
            syncParam.setMsg(ResManager.loadKDString("加密发送消息到云之家的参数失败",
                "Utils_12", "bas-tenant"));
            LOGGER.error(ResManager.loadKDString("加密发送消息到云之家的参数失败：",
                "Utils_5", "bas-tenant") + api + ResManager.loadKDString(" 异常：",
                "Utils_6", "bas-tenant") + e.getMessage());
            return "";
        }
        return post(syncParam, api, body);
    }

    /**
     * @param syncParam 组织同步参数
     * @param api      云之家接口
     * @param body     接口参数
     * @return 调用接口获取的对象
     * @Description 发送到云之家，获取加密后的字符串
     **/
    private static String post(SyncParam syncParam, String api, Map<String, Object> body) {

        Map<String, String> header = getHttpRequestHeader();
        boolean isSuccess = false;
        String response = "";
        String url = syncParam.getYzjUrl() + api;

        // Works like the host variant but logs every raw reply and breaks rather than returning,
        // so the outcome can be written to syncParam. Only failure sets a message.
        for (int i = 1; i <= DEFAULT_RETRY_COUNT; i++) {
            try {
                response = HttpClientUtils.post(url, header, body, DEFAULT_CONNECTIONTIMEOUT, DEFAULT_READTIMEOUT);
                LOGGER.info(ResManager.loadKDString("与云之家工作圈通信结果：",
                    "Utils_7", "bas-tenant") + response);
                response = nullDataToEmptyList(response);
                if (StringUtils.isNotBlank(response)) {
                    isSuccess = true;
                    break;
                }
            } catch (Exception e) {
                LOGGER.error(ResManager.loadKDString("第",
                    "Utils_8", "bas-tenant") + i + ResManager.loadKDString("次尝试发送消息到云之家失败：",
                    "Utils_9", "bas-tenant") + api + ResManager.loadKDString(" 参数header：%s",
                    "Utils_10", "bas-tenant", header.toString()) + ResManager.loadKDString(" 参数body：%s",
                    "Utils_11", "bas-tenant", body.toString()) + ResManager.loadKDString(" 异常：",
                    "Utils_6", "bas-tenant") + e.getMessage());
            }
        }
        syncParam.setSuccess(isSuccess);
        if (!isSuccess) {
            syncParam.setMsg(ResManager.loadKDString("与云之家通信失败，请稍后重试",
                "Utils_13", "bas-tenant"));
        }
        return response;
    }


    private static Map<String, String> getHttpRequestHeader() {
        Map<String, String> header = new HashMap<>();
        // Declares the body as URL-encoded form data in UTF-8.
        header.put("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
        return header;
    }

    private static Map<String, Object> getHttpRequestBody(SyncParam syncParam, String paramJson) throws Exception {
        return getHttpRequestBody(syncParam.getEid(), syncParam.getPrivateKey(), paramJson);
    }

    /**
     * The nonce is a fresh UUID on every call. data is the parameter JSON passed through
     * EncryptUtils.encryptWithEncodeBase64UTF8 with key, looked up by reflection at run time.
     * Errors are logged and rethrown so the public post can return an empty string.
     */
    private static Map<String, Object> getHttpRequestBody(String eid, Key key, String paramJson) throws Exception {

        Map<String, Object> mpBody = new HashMap<>();
        mpBody.put("eid", eid);
        mpBody.put("nonce", UUID.randomUUID().toString());
        String data;
        try {
            Class encryptUtils = Class.forName("kd.bos.util.EncryptUtils");
            Method method = encryptUtils.getDeclaredMethod("encryptWithEncodeBase64UTF8", String.class, Key.class);
            data = (String)method.invoke(encryptUtils, paramJson, key);
        } catch (Exception e) {
            LOGGER.info("Invoke encryptWithEncodeBase64UTF8 error: " + e.getMessage());
            throw e;
        }

        mpBody.put("data", data);
        return mpBody;
    }

    /**
     * @param sHttpResponse 接口返回数据
     * @Description 返回数据中data为空时，将data置为空数组
     **/
    private static String nullDataToEmptyList(String sHttpResponse) {

        // Blank replies pass through unchanged, so the retry loop counts them as misses.
        if (StringUtils.isBlank(sHttpResponse)) {
            return sHttpResponse;
        }
        try {
            // A reply whose data is missing, null or blank, such as {"data":null}, is rewritten
            // with data as [], so callers can treat data as a list.
            Map<String, Object> resMap = (Map<String, Object>)JSONUtils.cast(sHttpResponse, HashMap.class, true);
            if (resMap != null && (resMap.get("data") == null || (StringUtils.isBlank(resMap.get("data").toString())))) {
                resMap.put("data", new ArrayList<>());
                return JSONUtils.toString(resMap);
            }
        } catch (IOException e) {
            // Text that does not parse as JSON is logged and returned unchanged.
            LOGGER.error(e.getMessage());
        }

        return sHttpResponse;
    }

}
