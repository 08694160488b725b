package com.melviro.maydiary.ui.activity;

public class MomentTagActivity extends BaseActivity {
}
