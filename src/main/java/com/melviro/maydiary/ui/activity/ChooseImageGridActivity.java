package com.melviro.maydiary.ui.activity;

public class ChooseImageGridActivity extends BaseActivity {
}
