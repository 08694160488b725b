package com.melviro.maydiary.ui.activity;

public class DiaryDetailActivity extends BaseActivity {
}
