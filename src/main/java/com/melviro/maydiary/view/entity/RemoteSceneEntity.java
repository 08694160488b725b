/*
 * Carries one scene record as a plain mutable bean of twenty-two private fields, each reached only
 * through its own getter and setter. No accessor validates, converts or copies anything: a setter
 * stores exactly what it is given, null included, and the getter hands back that same reference.
 * Until a setter runs, scene_id and user_id read as 0 and every String field reads as null, so a
 * caller cannot tell an unset field from one set to 0 or null. The class defines no equals,
 * hashCode or toString, so two instances holding identical values are still unequal.
 */
package com.melviro.maydiary.view.entity;

public class RemoteSceneEntity {

    /**
     * A long, while user_id is an int, so assigning scene_id to an int needs an explicit cast and
     * loses any value above 2147483647.
     */
    private long scene_id;
    private int user_id;
    private String scene_name;
    private String scene_img;
    /**
     * Status, version and both delete flags are free text; nothing here limits their values, so
     * any check on them must compare strings and allow for null.
     */
    private String syn_status;
    private String version;
    private String client_delete_flag;
    /**
     * All four timestamps are Strings with no enforced format, so sorting or comparing them
     * compares characters, not instants; "9" sorts after "10".
     */
    private String client_create_time;
    private String client_update_time;
    private String delete_flag;
    private String update_time;
    private String create_time;

    /**
     * Ten more String slots with identical plain accessors; within this class each is touched only
     * by its own getter and setter.
     */
    private String beikao01;
    private String beikao02;
    private String beikao03;
    private String beikao04;
    private String beikao05;
    private String beikao06;
    private String beikao07;
    private String beikao08;
    private String beikao09;
    private String beikao10;

    /**
     * Accessor names keep the field names underscore for underscore (getScene_id for scene_id), so
     * renaming a field means renaming its pair of accessors to match.
     */
    public long getScene_id() {
        return scene_id;
    }

    public void setScene_id(long scene_id) {
        this.scene_id = scene_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getScene_name() {
        return scene_name;
    }

    public void setScene_name(String scene_name) {
        this.scene_name = scene_name;
    }

    public String getScene_img() {
        return scene_img;
    }

    public void setScene_img(String scene_img) {
        this.scene_img = scene_img;
    }

    public String getSyn_status() {
        return syn_status;
    }

    public void setSyn_status(String syn_status) {
        this.syn_status = syn_status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getClient_delete_flag() {
        return client_delete_flag;
    }

    public void setClient_delete_flag(String client_delete_flag) {
        this.client_delete_flag = client_delete_flag;
    }

    public String getClient_create_time() {
        return client_create_time;
    }

    public void setClient_create_time(String client_create_time) {
        this.client_create_time = client_create_time;
    }

    public String getClient_update_time() {
        return client_update_time;
    }

    public void setClient_update_time(String client_update_time) {
        this.client_update_time = client_update_time;
    }

    public String getDelete_flag() {
        return delete_flag;
    }

    public void setDelete_flag(String delete_flag) {
        this.delete_flag = delete_flag;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getBeikao01() {
        return beikao01;
    }

    public void setBeikao01(String beikao01) {
        this.beikao01 = beikao01;
    }

    public String getBeikao02() {
        return beikao02;
    }

    public void setBeikao02(String beikao02) {
        this.beikao02 = beikao02;
    }

    public String getBeikao03() {
        return beikao03;
    }

    public void setBeikao03(String beikao03) {
        this.beikao03 = beikao03;
    }

    public String getBeikao04() {
        return beikao04;
    }

    public void setBeikao04(String beikao04) {
        this.beikao04 = beikao04;
    }

    public String getBeikao05() {
        return beikao05;
    }

    public void setBeikao05(String beikao05) {
        this.beikao05 = beikao05;
    }

    public String getBeikao06() {
        return beikao06;
    }

    public void setBeikao06(String beikao06) {
        this.beikao06 = beikao06;
    }

    public String getBeikao07() {
        return beikao07;
    }

    public void setBeikao07(String beikao07) {
        this.beikao07 = beikao07;
    }

    public String getBeikao08() {
        return beikao08;
    }

    public void setBeikao08(String beikao08) {
        this.beikao08 = beikao08;
    }

    public String getBeikao09() {
        return beikao09;
    }

    public void setBeikao09(String beikao09) {
        this.beikao09 = beikao09;
    }

    public String getBeikao10() {
        return beikao10;
    }

    public void setBeikao10(String beikao10) {
        this.beikao10 = beikao10;
    }
}
