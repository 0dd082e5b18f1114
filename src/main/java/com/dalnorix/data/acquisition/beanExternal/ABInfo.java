/*
 * Holds an A/B test item's id and tag as a fixed pair. Both are set only by the constructor and
 * read through getters, and toString formats them for logging.
 */
package com.dalnorix.data.acquisition.beanExternal;

/**
 * A/B Test信息
 *
 */
public class ABInfo implements BaseBeanExternal{

    private String test_item_id;//测试条目id
    private String test_item_tag;//测试条目标签

    /**
     * Null arguments are stored as they are, and toString then prints null inside the quotes.
     */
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


    @Override
    public String toString() {
        return "ABInfo{" +
                "test_item_id='" + test_item_id + '\'' +
                ", test_item_tag='" + test_item_tag + '\'' +
                '}';
    }
}
