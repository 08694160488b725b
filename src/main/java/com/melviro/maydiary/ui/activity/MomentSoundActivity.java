package com.melviro.maydiary.ui.activity;

public class MomentSoundActivity extends BaseActivity {
}
