package com.dalnorix.data.acquisition.bean.type;

/**
 * 路径类型
 *
 */
public enum PagePathType {
    /**
     * Constant names are the page codes that name() returns, so renaming any of them changes that
     * string.
     */
    p_index,               //大厅页
    p_list_star,           //排行榜页
    p_detail_star,         //明星入口详情页
    p_detail_video,        //电影入口详情页
    p_list_video,          //影片列表页
    p_search,              //搜索弹窗页
    p_user_center,         //个人中心
    p_user_collect,        //我的收藏页
    p_fillter_video,       //影片筛选页
    p_player,              //播放页
    p_history,
    p_login,               //登录页
    p_reister,             //注册页
    p_setting,             //设置页
    p_pay_info,            //支付信息页
    p_pay_ok,              //支付成功页
    p_pay_failed,          //支付失败信息页
    p_muti_screen,         //多屏互动页
    p_channel_list,        //频道列表页
    p_share,               //分享页
    p_user_homepage,       //用户主页
    p_vod_list,            //专题机构列表页
    p_user_edit,           //编辑用户信息页
    p_add_review,          //添加评论页
    p_all_reply,           //查看全部回复信息页
    /**
     * undefine stands for a page outside this list.
     */
    undefine
}
