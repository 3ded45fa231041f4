package com.bytedance.llama.cllama.engine;

import java.util.List;
import java.util.Map;

/**
 * Http服务
 */
public interface ILMHttpService {
    /**
     * Gets the outcome of get or post as a code plus response text. The timeouts given to both
     * methods are in milliseconds.
     */
    interface Callback {
        void onResponse(int code, String content);
    }

    /**
     * get请求
     *
     * @param urls     首选URL
     * @param backUrls 备选URL
     * @param headers  请求头
     * @param params   请求参数
     * @param callback 回调
     * @param timeout  超时时间, 单位ms
     */
    void get(List<String> urls, List<String> backUrls,
             Map<String, String> headers, Map<String, String> params,
             Callback callback, long timeout);


    /**
     * post请求
     *
     * @param urls     首选URL
     * @param backUrls 备选URL
     * @param headers  请求头
     * @param params   请求参数
     * @param body     请求体
     * @param callback 回调
     * @param timeout  超时时间, 单位ms
     */
    void post(List<String> urls, List<String> backUrls,
              Map<String, String> headers, Map<String, String> params, String body,
              Callback callback, long timeout);
}
