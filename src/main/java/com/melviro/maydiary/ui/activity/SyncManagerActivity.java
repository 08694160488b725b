package com.melviro.maydiary.ui.activity;

public class SyncManagerActivity extends BaseActivity {
}
