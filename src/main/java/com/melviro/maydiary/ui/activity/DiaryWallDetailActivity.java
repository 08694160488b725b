package com.melviro.maydiary.ui.activity;

public class DiaryWallDetailActivity extends BaseActivity {
}
