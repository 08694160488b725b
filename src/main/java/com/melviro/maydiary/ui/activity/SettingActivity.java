package com.melviro.maydiary.ui.activity;

public class SettingActivity extends BaseActivity {
}
