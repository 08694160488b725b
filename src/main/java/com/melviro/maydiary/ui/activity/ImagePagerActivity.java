package com.melviro.maydiary.ui.activity;

public class ImagePagerActivity extends BaseActivity {
}
