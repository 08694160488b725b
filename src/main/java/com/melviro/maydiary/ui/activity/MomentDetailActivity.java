package com.melviro.maydiary.ui.activity;

public class MomentDetailActivity extends BaseActivity {
}
