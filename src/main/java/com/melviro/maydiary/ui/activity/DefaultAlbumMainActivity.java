package com.melviro.maydiary.ui.activity;

public class DefaultAlbumMainActivity extends BaseActivity {
}
