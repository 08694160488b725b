package com.melviro.maydiary.ui.activity;

public class TenYearsDiaryActivity extends BaseActivity {
}
