package com.dalnorix.data.acquisition.beanExternal;

/**
 * 采集页面对象
 *
 */
public interface IPageData extends BaseBeanExternal {

    /**
     * 获取页面携带信息
     *
     * @return
     */
    PageParams getPageParams();

}
