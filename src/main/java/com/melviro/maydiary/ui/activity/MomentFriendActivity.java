package com.melviro.maydiary.ui.activity;

public class MomentFriendActivity extends BaseActivity {
}
