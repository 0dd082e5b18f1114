/*
 * Plain data holder for one comment record, with a getter and setter pair for each of its fourteen
 * fields. Every scalar is stored as a String, including the counts and the score, so callers must
 * parse numbers themselves. Fields start as empty strings and an empty JSONArray, so a freshly
 * built instance never returns null. The setters store whatever they are given, including null.
 */
package cn.obrinex.kznk.entity;

import org.json.JSONArray;

public class CommentInfo {
    /**
     * With empty-string defaults, the getters return "" rather than null until a setter replaces
     * the value.
     */
    private String nns_id = "";
    private String nns_third_id = "";
    private String nns_type = "";
    private String nns_name = "";
    private String nns_user_id = "";
    private String nns_content = "";
    private String nns_status = "";
    /**
     * Counts are kept as strings, so a value such as "12" must be parsed before any arithmetic.
     */
    private String nns_good_count = "";
    private String nns_bad_count = "";
    private String nns_create_time = "";
    private String nns_user_name = "";
    private String nns_user_headimgurl = "";
    private String nns_score = "";
    /**
     * A new empty array is created per instance, so replies can be iterated without a null check.
     */
    private JSONArray nns_review_reply = new JSONArray();

    /**
     * Leaves every field at its default value.
     */
    public CommentInfo() {
    }

    public String getNns_id() {
        return nns_id;
    }

    public void setNns_id(String nns_id) {
        this.nns_id = nns_id;
    }

    public String getNns_third_id() {
        return nns_third_id;
    }

    public void setNns_third_id(String nns_third_id) {
        this.nns_third_id = nns_third_id;
    }

    public String getNns_type() {
        return nns_type;
    }

    public void setNns_type(String nns_type) {
        this.nns_type = nns_type;
    }

    public String getNns_name() {
        return nns_name;
    }

    public void setNns_name(String nns_name) {
        this.nns_name = nns_name;
    }

    public String getNns_user_id() {
        return nns_user_id;
    }

    public void setNns_user_id(String nns_user_id) {
        this.nns_user_id = nns_user_id;
    }

    public String getNns_content() {
        return nns_content;
    }

    public void setNns_content(String nns_content) {
        this.nns_content = nns_content;
    }

    public String getNns_status() {
        return nns_status;
    }

    public void setNns_status(String nns_status) {
        this.nns_status = nns_status;
    }

    public String getNns_good_count() {
        return nns_good_count;
    }

    public void setNns_good_count(String nns_good_count) {
        this.nns_good_count = nns_good_count;
    }

    public String getNns_bad_count() {
        return nns_bad_count;
    }

    public void setNns_bad_count(String nns_bad_count) {
        this.nns_bad_count = nns_bad_count;
    }

    public String getNns_create_time() {
        return nns_create_time;
    }

    public void setNns_create_time(String nns_create_time) {
        this.nns_create_time = nns_create_time;
    }

    public String getNns_user_name() {
        return nns_user_name;
    }

    public void setNns_user_name(String nns_user_name) {
        this.nns_user_name = nns_user_name;
    }

    public String getNns_user_headimgurl() {
        return nns_user_headimgurl;
    }

    public void setNns_user_headimgurl(String nns_user_headimgurl) {
        this.nns_user_headimgurl = nns_user_headimgurl;
    }

    public String getNns_score() {
        return nns_score;
    }

    public void setNns_score(String nns_score) {
        this.nns_score = nns_score;
    }

    public JSONArray getNns_review_reply() {
        // Returns the stored array itself, so appending to the result changes this object.
        return nns_review_reply;
    }

    public void setNns_review_reply(JSONArray nns_review_reply) {
        // Replaces the array reference rather than copying entries into the existing array.
        this.nns_review_reply = nns_review_reply;
    }
}
