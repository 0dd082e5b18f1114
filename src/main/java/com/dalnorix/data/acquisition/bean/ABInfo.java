/*
 * Holds an A/B test item id and its tag, both set once by the constructor and only read back
 * through the getters.
 */
package com.dalnorix.data.acquisition.bean;

/**
 * ab实验信息(ab测试)
 */
public class ABInfo {
    //AB测试测试项ID
    private String test_item_id;
    //AB测试测试项标签
    private String test_item_tag;

    public ABInfo(String test_item_id, String test_item_tag) {
        this.test_item_id = test_item_id;
        this.test_item_tag = test_item_tag;
    }

    public String getTest_item_id() {
        return test_item_id;
    }

    public String getTest_item_tag() {
        return test_item_tag;
    }
}
