/*
 * Callback that receives either a bare title, or an id, title and detail together.
 */
package cn.obrinex.kznk.callback;

public interface TitleListener {
    void onTitle(String title);

    void onTitleDetail(String id, String title, String detail);
}
