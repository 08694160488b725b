package com.melviro.maydiary.ui.activity;

public class ChooseImageGridActivityAlbum extends BaseActivity {
}
