package com.melviro.maydiary.ui.activity;

public class MomentCustonMenuActivity extends BaseActivity {
}
