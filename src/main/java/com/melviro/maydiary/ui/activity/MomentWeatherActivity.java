package com.melviro.maydiary.ui.activity;

public class MomentWeatherActivity extends BaseActivity {
}
