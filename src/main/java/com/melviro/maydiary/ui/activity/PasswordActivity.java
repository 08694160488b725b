package com.melviro.maydiary.ui.activity;

public class PasswordActivity extends BaseActivity {
}
