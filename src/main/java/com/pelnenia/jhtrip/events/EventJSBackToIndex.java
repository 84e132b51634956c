package com.pelnenia.jhtrip.events;

/** 用于处理js页面返回到首页的消息 */
public class EventJSBackToIndex {
}
