package com.melviro.maydiary.ui.activity;

public class MyDiaryWallActivity extends BaseActivity {
}
