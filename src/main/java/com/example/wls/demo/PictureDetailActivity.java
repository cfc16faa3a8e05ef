package com.example.wls.demo;

/**
 * 图片帖的详情，与文章详情同一个界面。
 */
public class PictureDetailActivity extends ArticalDetailActivity {
}
