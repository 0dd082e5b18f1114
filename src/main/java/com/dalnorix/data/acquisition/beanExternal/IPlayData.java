package com.dalnorix.data.acquisition.beanExternal;

/**
 * 播放对象
 *
 */
public interface IPlayData extends BaseBeanExternal {


    /**
     * 获取播放携带的信息
     *
     * @return
     */
    PlayParams getPlayParams();

}
