/*
 * Holds one user's profile and login details as plain text fields plus a login type, and its
 * setters turn a null argument into "" so that the getters never hand back null text. The class
 * has no logic beyond these get/set pairs.
 */
package cn.obrinex.kznk.entity;

import cn.obrinex.kznk.utils.LoginManager;

/**
 * The user as PrefsStore stores it (prefs file user_info) and the login answer fills it. Text
 * fields are never null: they start as "".
 */
public class UserInfo {

    /**
     * Every text field, age and user_growth_value included, is held as text; a caller that needs a
     * number must parse it, and Integer.parseInt fails on the "" default.
     */
    private String user_id = "";
    private String web_token = "";
    private String telephone = "";
    private String password = "";
    private String login_name = "";
    private String sex = "";
    private String age = "";
    private String job = "";
    private String address = "";
    private String header = "";
    private String user_level_begin_time = "";
    private String user_level_end_time = "";
    private String user_growth_value = "";
    private String nns_vip_level = "";
    private String nns_vip_name = "";
    private String nns_img_h = "";
    private String nns_status = "";
    /**
     * This is the only field with no "" default: it stays null until setUser_type runs.
     */
    private LoginManager.LoginType user_type;

    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        // This is the pattern of every String setter here: null becomes "", which keeps the
        // never-null rule after construction too, so setUser_id(null) then getUser_id() yields "".
        this.user_id = user_id == null ? "" : user_id;
    }

    public String getWeb_token() {
        return web_token;
    }
    public void setWeb_token(String web_token) {
        this.web_token = web_token == null ? "" : web_token;
    }

    public String getTelephone() {
        return telephone;
    }
    public void setTelephone(String telephone) {
        this.telephone = telephone == null ? "" : telephone;
    }

    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        // The password is stored exactly as given, with no transformation beyond the null-to-""
        // mapping.
        this.password = password == null ? "" : password;
    }

    public String getLogin_name() {
        return login_name;
    }
    public void setLogin_name(String login_name) {
        this.login_name = login_name == null ? "" : login_name;
    }

    public String getSex() {
        return sex;
    }
    public void setSex(String sex) {
        this.sex = sex == null ? "" : sex;
    }

    public String getAge() {
        return age;
    }
    public void setAge(String age) {
        this.age = age == null ? "" : age;
    }

    public String getJob() {
        return job;
    }
    public void setJob(String job) {
        this.job = job == null ? "" : job;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public String getHeader() {
        return header;
    }
    public void setHeader(String header) {
        this.header = header == null ? "" : header;
    }

    public String getUser_level_begin_time() {
        return user_level_begin_time;
    }
    public void setUser_level_begin_time(String user_level_begin_time) {
        // Both level times are kept as raw text; nothing here checks their format or that the
        // begin time precedes the end time.
        this.user_level_begin_time = user_level_begin_time == null ? "" : user_level_begin_time;
    }

    public String getUser_level_end_time() {
        return user_level_end_time;
    }
    public void setUser_level_end_time(String user_level_end_time) {
        this.user_level_end_time = user_level_end_time == null ? "" : user_level_end_time;
    }

    public String getUser_growth_value() {
        return user_growth_value;
    }
    public void setUser_growth_value(String user_growth_value) {
        this.user_growth_value = user_growth_value == null ? "" : user_growth_value;
    }

    public String getNns_vip_level() {
        return nns_vip_level;
    }
    public void setNns_vip_level(String nns_vip_level) {
        this.nns_vip_level = nns_vip_level == null ? "" : nns_vip_level;
    }

    public String getNns_vip_name() {
        return nns_vip_name;
    }
    public void setNns_vip_name(String nns_vip_name) {
        this.nns_vip_name = nns_vip_name == null ? "" : nns_vip_name;
    }

    public String getNns_img_h() {
        return nns_img_h;
    }
    public void setNns_img_h(String nns_img_h) {
        this.nns_img_h = nns_img_h == null ? "" : nns_img_h;
    }

    public String getNns_status() {
        return nns_status;
    }
    public void setNns_status(String nns_status) {
        this.nns_status = nns_status == null ? "" : nns_status;
    }

    public LoginManager.LoginType getUser_type() {
        return user_type;
    }
    /**
     * Unlike the text setters, this one passes null through, so callers of getUser_type must
     * handle null.
     */
    public void setUser_type(LoginManager.LoginType user_type) {
        this.user_type = user_type;
    }
}
