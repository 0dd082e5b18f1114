/*
 * Gson classes for the hot feed. Unlike CatchEntity they have setters, so after parsing a caller
 * can swap the item list, mark rows as ads and update the collect, like and click counts in place.
 * Objects missing from the answer stay null.
 */
package cn.obrinex.kznk.entity;

import java.util.List;

/**
 * The answer of get_media_asset_list_v2 (the hot feed), read with Gson:
 * {"result":{"state":0},"l":{"il":[{"name","img_h","arg_list":{"video_id","collect_count","good","total_click"}}]}}
 * An ad row carries adv_id only; favoriteId and praiseId are filled in locally.
 */
public class MediaAseetListEntity {
    private ResultBean result;
    private LBean l;

    public ResultBean getResult() {
        return result;
    }

    public LBean getL() {
        return l;
    }

    public void setL(LBean l) {
        this.l = l;
    }

    public static class ResultBean {
        /**
         * A primitive int, so an answer without state reads 0.
         */
        private int state;

        public int getState() {
            return state;
        }
    }

    public static class LBean {
        private List<IlBean> il;

        public List<IlBean> getIl() {
            return il;
        }

        /**
         * Replaces the whole list instead of merging into it.
         */
        public void setIl(List<IlBean> il) {
            this.il = il;
        }

        public static class IlBean {
            private String name;
            private String img_h;
            /**
             * Set on ad rows, which have no arg_list, so adv_id should be checked before reading
             * arg_list.
             */
            private String adv_id;
            private ArgListBean arg_list;

            public String getName() {
                return name;
            }

            public String getImg_h() {
                return img_h;
            }

            public String getAdv_id() {
                return adv_id;
            }

            public void setAdv_id(String adv_id) {
                this.adv_id = adv_id;
            }

            public ArgListBean getArg_list() {
                return arg_list;
            }

            public static class ArgListBean {
                private String video_id;
                /**
                 * The counts are strings as in the answer, so a change means parsing, adjusting
                 * and writing back a string, e.g. "12" becomes "13".
                 */
                private String collect_count;
                private String good;
                private String total_click;
                /**
                 * favoriteId and praiseId are not in the answer, so they stay null after parsing
                 * until set.
                 */
                private String favoriteId;
                private String praiseId;

                public String getVideo_id() {
                    return video_id;
                }

                public String getCollect_count() {
                    return collect_count;
                }

                public void setCollect_count(String collect_count) {
                    this.collect_count = collect_count;
                }

                public String getGood() {
                    return good;
                }

                public void setGood(String good) {
                    this.good = good;
                }

                public String getTotal_click() {
                    return total_click;
                }

                public void setTotal_click(String total_click) {
                    this.total_click = total_click;
                }

                public String getFavoriteId() {
                    return favoriteId;
                }

                public void setFavoriteId(String favoriteId) {
                    this.favoriteId = favoriteId;
                }

                public String getPraiseId() {
                    return praiseId;
                }

                public void setPraiseId(String praiseId) {
                    this.praiseId = praiseId;
                }
            }
        }
    }
}
