package com.melviro.maydiary.ui.activity;

public class SearchActivity extends BaseActivity {
}
