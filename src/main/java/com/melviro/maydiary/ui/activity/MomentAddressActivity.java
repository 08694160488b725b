package com.melviro.maydiary.ui.activity;

public class MomentAddressActivity extends BaseActivity {
}
