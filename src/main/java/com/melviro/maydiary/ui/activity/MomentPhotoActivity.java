package com.melviro.maydiary.ui.activity;

public class MomentPhotoActivity extends BaseActivity {
}
