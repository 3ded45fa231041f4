package com.volcengine.tos;

/**
 * Applies one request option; the single method allows lambdas.
 */
public interface RequestOptionsBuilder {
    /**
     * 设置单个http请求选项
     * @param option http请求选项
     * @see RequestBuilder
     */
    void withOption(RequestBuilder option);
}
