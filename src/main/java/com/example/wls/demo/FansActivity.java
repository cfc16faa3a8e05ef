/*
 * Holds one request code constant and nothing else.
 */
package com.example.wls.demo;

/**
 * 粉丝列表的请求码（OtherPeopleActivity 从粉丝列表打开时回传结果用）。
 */
public class FansActivity {
    public static final int REQUEST_CODE_FANS = 0x139;
}
