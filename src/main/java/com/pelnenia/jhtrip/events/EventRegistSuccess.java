package com.pelnenia.jhtrip.events;

/** 注册成功的事件 */
public class EventRegistSuccess {
}
