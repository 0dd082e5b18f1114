/*
 * Plain data classes for the list of followed series, filled by Gson, which matches JSON keys to
 * field names, so a renamed field would no longer be filled. All values are kept as strings, and
 * there are only getters, so instances come only from parsing.
 */
package cn.obrinex.kznk.entity;

import java.util.List;

/**
 * The answer of get_catch_list_v2 (the series the user follows), read with Gson:
 * {"l":{"il":[{"name","img_h","arg_list":{"video_id","video_new_index","video_type","media_assets_id"}}]}}
 */
public class CatchEntity {
    /**
     * An object or list missing from the answer stays null, so l, il and arg_list each need a null
     * check before going deeper.
     */
    private LBean l;

    public LBean getL() {
        return l;
    }

    public static class LBean {
        private List<IlBean> il;

        public List<IlBean> getIl() {
            return il;
        }

        public static class IlBean {
            private String name;
            private String img_h;
            private ArgListBean arg_list;

            public String getName() {
                return name;
            }

            public String getImg_h() {
                return img_h;
            }

            public ArgListBean getArg_list() {
                return arg_list;
            }

            public static class ArgListBean {
                private String video_id;
                private String video_new_index;
                private String video_type;
                private String media_assets_id;

                public String getVideo_id() {
                    return video_id;
                }

                public String getVideo_new_index() {
                    return video_new_index;
                }

                public String getVideo_type() {
                    return video_type;
                }

                public String getMedia_assets_id() {
                    return media_assets_id;
                }
            }
        }
    }
}
