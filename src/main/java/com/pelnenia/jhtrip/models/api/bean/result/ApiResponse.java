package com.pelnenia.jhtrip.models.api.bean.result;

/**
 * 只有结果说明、没有数据的应答
 */
public class ApiResponse {
}
