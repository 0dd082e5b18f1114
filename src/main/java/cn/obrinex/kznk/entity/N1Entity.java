/*
 * Holds a tree of configuration values in which every field except parameter_list is a small bean
 * carrying a url string and a url_backup string, plus a list of records of named string settings.
 * Each bean getter on the outer class creates and stores an empty bean when its field is null, so
 * callers can chain straight into the nested getters and setters. The nested url getters turn a
 * null field into "" and store it, so reads along that path yield strings and never null. The
 * parameter list is the exception: its getter returns whatever was set, including null, and its
 * records return their strings unchanged.
 */
package cn.obrinex.kznk.entity;

import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until a
 * getter or setter runs; each bean getter then fills its field on first call.
 */
public class N1Entity {

    /**
     * Each of these fields has a getter that lazily creates the matching nested bean and a setter
     * that stores the given reference as is, including null; the declaration order here differs
     * from the order of the accessors below.
     */
    private N100ABean n100_a;
    private N200ABean n200_a;
    private N201ABean n201_a;
    private N202ABean n202_a;
    private N208ABean n208_a;
    private N209ABean n209_a;
    private N211ABean n211_a;
    private N212ABean n212_a;
    /**
     * n212_b sits beside n212_a with its own bean type of identical shape, so the two are stored
     * and lazily created independently.
     */
    private N212BBean n212_b;
    private N215ABean n215_a;
    private N217ABean n217_a;
    private N219ABean n219_a;
    private N21ABean n21_a;
    private N224ABean n224_a;
    private N22ABean n22_a;
    private N23ABean n23_a;
    private N24ABean n24_a;
    private N26ABean n26_a;
    private N2ABean n2_a;
    private N31ABean n31_a;
    private N35ABean n35_a;
    private N36ABean n36_a;
    private N38ABean n38_a;
    private N39ABean n39_a;
    /**
     * This field and its accessors getN3_a_2 and setN3_a_2 keep the extra underscore segment, so
     * the bean property name is n3_a_2 rather than ending in a single letter like the others.
     */
    private N3A2Bean n3_a_2;
    private N40ABean n40_a;
    /**
     * The n40 fields use suffixes a through g, then j, l and p; each has its own bean class, so
     * setting one never affects another even though all those classes have the same members.
     */
    private N40BBean n40_b;
    private N40CBean n40_c;
    private N40DBean n40_d;
    private N40EBean n40_e;
    private N40FBean n40_f;
    private N40GBean n40_g;
    private N40JBean n40_j;
    private N40LBean n40_l;
    private N40PBean n40_p;
    private N41ABean n41_a;
    private N50ABean n50_a;
    private N51ABean n51_a;
    private N60ABean n60_a;
    private N650ABean n650_a;
    private N651ABean n651_a;
    private N7ABean n7_a;
    private N800ABean n800_a;
    /**
     * Unlike the bean fields, this list has no lazy default: it stays null until setParameter_list
     * is called with a value.
     */
    private List<ParameterListBean> parameter_list;


    /**
     * Lazy default: when n2_a is null a fresh N2ABean is created and stored, so repeated calls
     * return the same instance and a chained write such as getN2_a().setUrl(u) stays in this
     * entity. Example: the first call on a new entity creates bean B and returns it, and a second
     * call returns B again.
     */
    public N2ABean getN2_a() {
        if(n2_a==null){
            n2_a=new N2ABean();
        }
        return n2_a;
    }

    /**
     * Stores the reference given; passing null clears the field, and the next getN2_a() builds a
     * new empty bean, so a caller still holding the old bean no longer edits this entity.
     */
    public void setN2_a(N2ABean n2_a) {
        this.n2_a = n2_a;
    }

    /**
     * Same lazy pattern as getN2_a. Under JavaBean naming the property read from getN3_a_2 is
     * n3_a_2, because the first letter after get is lowercased when the second character is not
     * upper case.
     */
    public N3A2Bean getN3_a_2() {
        if(n3_a_2==null){
            n3_a_2=new N3A2Bean();
        }
        return n3_a_2;
    }

    public void setN3_a_2(N3A2Bean n3_a_2) {
        this.n3_a_2 = n3_a_2;
    }

    /**
     * Never returns null: a missing n7_a is replaced by a new N7ABean that stays stored, so the
     * chain getN7_a().getUrl() yields "" on a new entity without any null check.
     */
    public N7ABean getN7_a() {
        if(n7_a==null){
            n7_a=new N7ABean();
        }
        return n7_a;
    }

    public void setN7_a(N7ABean n7_a) {
        this.n7_a = n7_a;
    }

    /**
     * Calling this getter has a side effect: it changes n21_a from null to a bean, so code that
     * later reads the field directly no longer sees it as unset.
     */
    public N21ABean getN21_a() {
        if(n21_a==null){
            n21_a=new N21ABean();
        }
        return n21_a;
    }

    public void setN21_a(N21ABean n21_a) {
        this.n21_a = n21_a;
    }

    /**
     * Returns the stored N22ABean, building an empty one only when the field is null; a bean
     * passed earlier to setN22_a is handed back as the same reference.
     */
    public N22ABean getN22_a() {
        if(n22_a==null){
            n22_a=new N22ABean();
        }
        return n22_a;
    }

    public void setN22_a(N22ABean n22_a) {
        this.n22_a = n22_a;
    }

    /**
     * An N26ABean created here reports "" for both url and url_backup until its setters run.
     */
    public N26ABean getN26_a() {
        if(n26_a==null){
            n26_a=new N26ABean();
        }
        return n26_a;
    }

    public void setN26_a(N26ABean n26_a) {
        this.n26_a = n26_a;
    }

    public N31ABean getN31_a() {
        if(n31_a==null){
            n31_a=new N31ABean();
        }
        return n31_a;
    }

    public void setN31_a(N31ABean n31_a) {
        this.n31_a = n31_a;
    }

    /**
     * Same lazy rule as the accessors above; n23_a is created only by this getter or supplied
     * through setN23_a.
     */
    public N23ABean getN23_a() {
        if(n23_a==null){
            n23_a=new N23ABean();
        }
        return n23_a;
    }

    public void setN23_a(N23ABean n23_a) {
        this.n23_a = n23_a;
    }

    public N24ABean getN24_a() {
        if(n24_a==null){
            n24_a=new N24ABean();
        }
        return n24_a;
    }

    public void setN24_a(N24ABean n24_a) {
        this.n24_a = n24_a;
    }

    public N35ABean getN35_a() {
        if(n35_a==null){
            n35_a=new N35ABean();
        }
        return n35_a;
    }

    public void setN35_a(N35ABean n35_a) {
        this.n35_a = n35_a;
    }

    /**
     * Two calls with no setN36_a in between return the identical object, so a comparison with ==
     * between the results holds.
     */
    public N36ABean getN36_a() {
        if(n36_a==null){
            n36_a=new N36ABean();
        }
        return n36_a;
    }

    public void setN36_a(N36ABean n36_a) {
        this.n36_a = n36_a;
    }

    public N38ABean getN38_a() {
        if(n38_a==null){
            n38_a=new N38ABean();
        }
        return n38_a;
    }

    public void setN38_a(N38ABean n38_a) {
        this.n38_a = n38_a;
    }

    public N39ABean getN39_a() {
        if(n39_a==null){
            n39_a=new N39ABean();
        }
        return n39_a;
    }

    public void setN39_a(N39ABean n39_a) {
        this.n39_a = n39_a;
    }

    /**
     * Returns an N40ABean that is distinct from the beans returned by the other n40 getters, so
     * getN40_a() and getN40_b() never share an object.
     */
    public N40ABean getN40_a() {
        if(n40_a==null){
            n40_a=new N40ABean();
        }
        return n40_a;
    }

    /**
     * Accepts any N40ABean, including one already held by another N1Entity; both entities then see
     * each other's writes through that shared bean.
     */
    public void setN40_a(N40ABean n40_a) {
        this.n40_a = n40_a;
    }

    public N40BBean getN40_b() {
        if(n40_b==null){
            n40_b=new N40BBean();
        }
        return n40_b;
    }

    public void setN40_b(N40BBean n40_b) {
        this.n40_b = n40_b;
    }

    public N40CBean getN40_c() {
        if(n40_c==null){
            n40_c=new N40CBean();
        }
        return n40_c;
    }

    public void setN40_c(N40CBean n40_c) {
        this.n40_c = n40_c;
    }

    public N40DBean getN40_d() {
        if(n40_d==null){
            n40_d=new N40DBean();
        }
        return n40_d;
    }

    public void setN40_d(N40DBean n40_d) {
        this.n40_d = n40_d;
    }

    public N40EBean getN40_e() {
        if(n40_e==null){
            n40_e=new N40EBean();
        }
        return n40_e;
    }

    public void setN40_e(N40EBean n40_e) {
        this.n40_e = n40_e;
    }

    public N40FBean getN40_f() {
        if(n40_f==null){
            n40_f=new N40FBean();
        }
        return n40_f;
    }

    public void setN40_f(N40FBean n40_f) {
        this.n40_f = n40_f;
    }

    public N40GBean getN40_g() {
        if(n40_g==null){
            n40_g=new N40GBean();
        }
        return n40_g;
    }

    public void setN40_g(N40GBean n40_g) {
        this.n40_g = n40_g;
    }

    public N40JBean getN40_j() {
        if(n40_j==null){
            n40_j=new N40JBean();
        }
        return n40_j;
    }

    public void setN40_j(N40JBean n40_j) {
        this.n40_j = n40_j;
    }

    /**
     * The p accessors come before the l accessors here; both follow the lazy pattern, and neither
     * field is touched by any other accessor.
     */
    public N40PBean getN40_p() {
        if(n40_p==null){
            n40_p=new N40PBean();
        }
        return n40_p;
    }

    public void setN40_p(N40PBean n40_p) {
        this.n40_p = n40_p;
    }

    public N40LBean getN40_l() {
        if(n40_l==null){
            n40_l=new N40LBean();
        }
        return n40_l;
    }

    public void setN40_l(N40LBean n40_l) {
        this.n40_l = n40_l;
    }

    public N41ABean getN41_a() {
        if(n41_a==null){
            n41_a=new N41ABean();
        }
        return n41_a;
    }

    public void setN41_a(N41ABean n41_a) {
        this.n41_a = n41_a;
    }

    /**
     * After setN50_a(null), this call puts a new empty N50ABean in place, so a null set through
     * the setter is never visible through this getter.
     */
    public N50ABean getN50_a() {
        if(n50_a==null){
            n50_a=new N50ABean();
        }
        return n50_a;
    }

    public void setN50_a(N50ABean n50_a) {
        this.n50_a = n50_a;
    }

    public N51ABean getN51_a() {
        if(n51_a==null){
            n51_a=new N51ABean();
        }
        return n51_a;
    }

    public void setN51_a(N51ABean n51_a) {
        this.n51_a = n51_a;
    }

    public N60ABean getN60_a() {
        if(n60_a==null){
            n60_a=new N60ABean();
        }
        return n60_a;
    }

    public void setN60_a(N60ABean n60_a) {
        this.n60_a = n60_a;
    }

    /**
     * Same lazy default; a bean created here has null url fields internally until its own getters
     * replace them with "".
     */
    public N100ABean getN100_a() {
        if(n100_a==null){
            n100_a=new N100ABean();
        }
        return n100_a;
    }

    public void setN100_a(N100ABean n100_a) {
        this.n100_a = n100_a;
    }

    public N200ABean getN200_a() {
        if(n200_a==null){
            n200_a=new N200ABean();
        }
        return n200_a;
    }

    public void setN200_a(N200ABean n200_a) {
        this.n200_a = n200_a;
    }

    public N201ABean getN201_a() {
        if(n201_a==null){
            n201_a=new N201ABean();
        }
        return n201_a;
    }

    public void setN201_a(N201ABean n201_a) {
        this.n201_a = n201_a;
    }

    public N202ABean getN202_a() {
        if(n202_a==null){
            n202_a=new N202ABean();
        }
        return n202_a;
    }

    public void setN202_a(N202ABean n202_a) {
        this.n202_a = n202_a;
    }

    public N208ABean getN208_a() {
        if(n208_a==null){
            n208_a=new N208ABean();
        }
        return n208_a;
    }

    public void setN208_a(N208ABean n208_a) {
        this.n208_a = n208_a;
    }

    public N209ABean getN209_a() {
        if(n209_a==null){
            n209_a=new N209ABean();
        }
        return n209_a;
    }

    public void setN209_a(N209ABean n209_a) {
        this.n209_a = n209_a;
    }

    /**
     * Creates and keeps an N650ABean on first access, so a lone read leaves the field non-null.
     */
    public N650ABean getN650_a() {
        if(n650_a==null){
            n650_a=new N650ABean();
        }
        return n650_a;
    }

    public void setN650_a(N650ABean n650_a) {
        this.n650_a = n650_a;
    }

    public N651ABean getN651_a() {
        if(n651_a==null){
            n651_a=new N651ABean();
        }
        return n651_a;
    }

    public void setN651_a(N651ABean n651_a) {
        this.n651_a = n651_a;
    }

    /**
     * n212_a and n212_b are separate beans: writing a url through getN212_a() leaves
     * getN212_b().getUrl() at its own value, which is "" on a new entity.
     */
    public N212ABean getN212_a() {
        if(n212_a==null){
            n212_a=new N212ABean();
        }
        return n212_a;
    }

    public void setN212_a(N212ABean n212_a) {
        this.n212_a = n212_a;
    }

    public N212BBean getN212_b() {
        if(n212_b==null){
            n212_b=new N212BBean();
        }
        return n212_b;
    }

    public void setN212_b(N212BBean n212_b) {
        this.n212_b = n212_b;
    }

    public N211ABean getN211_a() {
        if(n211_a==null){
            n211_a=new N211ABean();
        }
        return n211_a;
    }

    public void setN211_a(N211ABean n211_a) {
        this.n211_a = n211_a;
    }

    public N215ABean getN215_a() {
        if(n215_a==null){
            n215_a=new N215ABean();
        }
        return n215_a;
    }

    public void setN215_a(N215ABean n215_a) {
        this.n215_a = n215_a;
    }

    public N217ABean getN217_a() {
        if(n217_a==null){
            n217_a=new N217ABean();
        }
        return n217_a;
    }

    public void setN217_a(N217ABean n217_a) {
        this.n217_a = n217_a;
    }

    public N219ABean getN219_a() {
        if(n219_a==null){
            n219_a=new N219ABean();
        }
        return n219_a;
    }

    public void setN219_a(N219ABean n219_a) {
        this.n219_a = n219_a;
    }

    /**
     * Lazy default as for the other bean getters; N800ABean has the same two members as the
     * others.
     */
    public N800ABean getN800_a() {
        if(n800_a==null){
            n800_a=new N800ABean();
        }
        return n800_a;
    }

    public void setN800_a(N800ABean n800_a) {
        this.n800_a = n800_a;
    }

    /**
     * Returns the stored N224ABean, creating an empty one when the field is null.
     */
    public N224ABean getN224_a() {
        if(n224_a==null){
            n224_a=new N224ABean();
        }
        return n224_a;
    }

    public void setN224_a(N224ABean n224_a) {
        this.n224_a = n224_a;
    }

    /**
     * Returns the stored list reference itself with no default, so it is null on a new entity;
     * callers iterating it must check for null first, and the returned list is the same object
     * held here.
     */
    public List<ParameterListBean> getParameter_list() {
        return parameter_list;
    }

    /**
     * Keeps the given list object without copying it, so later changes the caller makes to that
     * list show through getParameter_list().
     */
    public void setParameter_list(List<ParameterListBean> parameter_list) {
        this.parameter_list = parameter_list;
    }

    /**
     * Record of named string settings. Unlike the url beans, its getters return fields as stored,
     * so any value never set comes back as null.
     */
    public static class ParameterListBean {

        /**
         * Field names mix lower case, camel case and upper case; each getter and setter repeats
         * the field name after get or set, and that spelling decides the JavaBean property name.
         */
        private String adv_player_banner;
        private String group;
        private String adv_table_plaque;
        private String big_data_interface;
        /**
         * Under JavaBean naming getEXEMPT_FLOW yields the property EXEMPT_FLOW unchanged, because
         * a name whose first two letters are both upper case keeps its case, while getGroup yields
         * group.
         */
        private String EXEMPT_FLOW;
        private String GAME_URL;
        private String HELP_CENTER;
        private String m3u8_vod_enable;
        private String mobile_msg_system_addr;
        private String OPEN_VIP_URL;
        private String PER_FOLLOW;
        /**
         * Several POLICY_ fields share a number with an outer bean field, such as N217_A and
         * n217_a, but nothing in this class links them; each is a plain string with no default.
         */
        private String POLICY_N16_A;
        private String POLICY_N217_A;
        private String POLICY_N218_A;
        private String POLICY_N219_A;
        private String POLICY_N221_A;
        private String POLICY_N50_A;
        private String POLICY_N51_A;
        private String POLICY_N60_A;
        private String POLICY_N7_A;
        private String SHOP_URL;
        private String starc_adv_player_banner;
        private String starc_adv_table_plaque;
        private String STARC_ADV_URL;
        private String STARC_REPORT_URL;
        private String STATISTICS_URL;
        private String unicom_url;
        private String wxId;

        /**
         * Plain read with no null fallback: a fresh record returns null here, not "".
         */
        public String getAdv_player_banner() {
            return adv_player_banner;
        }

        public void setAdv_player_banner(String adv_player_banner) {
            this.adv_player_banner = adv_player_banner;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getAdv_table_plaque() {
            return adv_table_plaque;
        }

        public void setAdv_table_plaque(String adv_table_plaque) {
            this.adv_table_plaque = adv_table_plaque;
        }

        public String getBig_data_interface() {
            return big_data_interface;
        }

        public void setBig_data_interface(String big_data_interface) {
            this.big_data_interface = big_data_interface;
        }

        public String getEXEMPT_FLOW() {
            return EXEMPT_FLOW;
        }

        public void setEXEMPT_FLOW(String EXEMPT_FLOW) {
            this.EXEMPT_FLOW = EXEMPT_FLOW;
        }

        public String getGAME_URL() {
            return GAME_URL;
        }

        public void setGAME_URL(String GAME_URL) {
            this.GAME_URL = GAME_URL;
        }

        public String getHELP_CENTER() {
            return HELP_CENTER;
        }

        public void setHELP_CENTER(String HELP_CENTER) {
            this.HELP_CENTER = HELP_CENTER;
        }

        /**
         * The value is held as a String although the name ends in enable; any conversion to a
         * boolean is left to callers.
         */
        public String getM3u8_vod_enable() {
            return m3u8_vod_enable;
        }

        public void setM3u8_vod_enable(String m3u8_vod_enable) {
            this.m3u8_vod_enable = m3u8_vod_enable;
        }

        public String getMobile_msg_system_addr() {
            return mobile_msg_system_addr;
        }

        public void setMobile_msg_system_addr(String mobile_msg_system_addr) {
            this.mobile_msg_system_addr = mobile_msg_system_addr;
        }

        public String getOPEN_VIP_URL() {
            return OPEN_VIP_URL;
        }

        public void setOPEN_VIP_URL(String OPEN_VIP_URL) {
            this.OPEN_VIP_URL = OPEN_VIP_URL;
        }

        public String getPER_FOLLOW() {
            return PER_FOLLOW;
        }

        public void setPER_FOLLOW(String PER_FOLLOW) {
            this.PER_FOLLOW = PER_FOLLOW;
        }

        /**
         * Returns the raw string as stored; an unset value is null, so a call such as
         * getPOLICY_N16_A().isEmpty() on a fresh record throws a NullPointerException.
         */
        public String getPOLICY_N16_A() {
            return POLICY_N16_A;
        }

        public void setPOLICY_N16_A(String POLICY_N16_A) {
            this.POLICY_N16_A = POLICY_N16_A;
        }

        public String getPOLICY_N217_A() {
            return POLICY_N217_A;
        }

        public void setPOLICY_N217_A(String POLICY_N217_A) {
            this.POLICY_N217_A = POLICY_N217_A;
        }

        public String getPOLICY_N218_A() {
            return POLICY_N218_A;
        }

        public void setPOLICY_N218_A(String POLICY_N218_A) {
            this.POLICY_N218_A = POLICY_N218_A;
        }

        public String getPOLICY_N219_A() {
            return POLICY_N219_A;
        }

        public void setPOLICY_N219_A(String POLICY_N219_A) {
            this.POLICY_N219_A = POLICY_N219_A;
        }

        public String getPOLICY_N221_A() {
            return POLICY_N221_A;
        }

        public void setPOLICY_N221_A(String POLICY_N221_A) {
            this.POLICY_N221_A = POLICY_N221_A;
        }

        public String getPOLICY_N50_A() {
            return POLICY_N50_A;
        }

        public void setPOLICY_N50_A(String POLICY_N50_A) {
            this.POLICY_N50_A = POLICY_N50_A;
        }

        public String getPOLICY_N51_A() {
            return POLICY_N51_A;
        }

        public void setPOLICY_N51_A(String POLICY_N51_A) {
            this.POLICY_N51_A = POLICY_N51_A;
        }

        public String getPOLICY_N60_A() {
            return POLICY_N60_A;
        }

        public void setPOLICY_N60_A(String POLICY_N60_A) {
            this.POLICY_N60_A = POLICY_N60_A;
        }

        public String getPOLICY_N7_A() {
            return POLICY_N7_A;
        }

        public void setPOLICY_N7_A(String POLICY_N7_A) {
            this.POLICY_N7_A = POLICY_N7_A;
        }

        public String getSHOP_URL() {
            return SHOP_URL;
        }

        public void setSHOP_URL(String SHOP_URL) {
            this.SHOP_URL = SHOP_URL;
        }

        public String getStarc_adv_player_banner() {
            return starc_adv_player_banner;
        }

        public void setStarc_adv_player_banner(String starc_adv_player_banner) {
            this.starc_adv_player_banner = starc_adv_player_banner;
        }

        public String getStarc_adv_table_plaque() {
            return starc_adv_table_plaque;
        }

        public void setStarc_adv_table_plaque(String starc_adv_table_plaque) {
            this.starc_adv_table_plaque = starc_adv_table_plaque;
        }

        public String getSTARC_ADV_URL() {
            return STARC_ADV_URL;
        }

        public void setSTARC_ADV_URL(String STARC_ADV_URL) {
            this.STARC_ADV_URL = STARC_ADV_URL;
        }

        public String getSTARC_REPORT_URL() {
            return STARC_REPORT_URL;
        }

        public void setSTARC_REPORT_URL(String STARC_REPORT_URL) {
            this.STARC_REPORT_URL = STARC_REPORT_URL;
        }

        public String getSTATISTICS_URL() {
            return STATISTICS_URL;
        }

        public void setSTATISTICS_URL(String STATISTICS_URL) {
            this.STATISTICS_URL = STATISTICS_URL;
        }

        public String getUnicom_url() {
            return unicom_url;
        }

        public void setUnicom_url(String unicom_url) {
            this.unicom_url = unicom_url;
        }

        /**
         * The property name is wxId: the first letter after get is lowercased because the second
         * letter is not upper case, which matches the field.
         */
        public String getWxId() {
            return wxId;
        }

        /**
         * Accepts null and empty strings alike; no check is made here or in the other setters of
         * this record.
         */
        public void setWxId(String wxId) {
            this.wxId = wxId;
        }
    }

    /**
     * Pair of url strings whose getters never return null: a null field is replaced by "" and that
     * "" is written back, so after the first read the field itself is no longer null.
     */
    public static class N224ABean {

        private String url;
        private String url_backup;

        /**
         * Example: after setUrl(null), getUrl() sets url to "" and returns it, and a later direct
         * read of the field sees "" rather than null.
         */
        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        /**
         * Stores the value unchanged, so null is accepted here and only turned into "" on the next
         * getUrl().
         */
        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Same empty-string fallback as getUrl, applied separately, so one of the two can be ""
         * while the other holds a value.
         */
        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Same two-string shape as N224ABean but a distinct class, so an instance cannot be assigned
     * to n224_a; getN800_a() creates one on demand.
     */
    public static class N800ABean {

        private String url;
        private String url_backup;

        /**
         * Returns "" for an unset url, so callers cannot tell through this getter an unset value
         * from one explicitly set to "".
         */
        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Held in n219_a; url and url_backup are independent, and each defaults to "" only when its
     * own getter is called.
     */
    public static class N219ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Reading url_backup on a new bean writes "" into the field, so this getter is not a pure
         * read.
         */
        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n217_a; setters store values as given and getters substitute "" for null, as in the
     * other url beans.
     */
    public static class N217ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        /**
         * Writes url only; url_backup keeps its value, so replacing one does not reset the other.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Stored in n215_a and created by getN215_a(); both strings start null until first read.
     */
    public static class N215ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Used by n211_a. Because the outer getter and these getters both fill in defaults,
     * getN211_a().getUrl() on a new entity returns "" and leaves both n211_a and its url non-null.
     */
    public static class N211ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * A separate type from N212ABean even though the members are identical, so each of n212_a and
     * n212_b accepts only its own class.
     */
    public static class N212BBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n212_a; a change made through setUrl_backup here leaves any N212BBean unchanged.
     */
    public static class N212ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n651_a; the empty-string fallback means a blank value and a missing value both reach
     * callers as "".
     */
    public static class N651ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Held by n650_a; two calls to getUrl() with no set in between return the same "" object
     * stored on the first call.
     */
    public static class N650ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Used by n209_a; setting url to "" and leaving it null give the same getUrl() result.
     */
    public static class N209ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n208_a; calling setUrl_backup(null) after a read puts the field back to null until the
     * next getUrl_backup().
     */
    public static class N208ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n202_a. Being a static nested class, it can be built without an N1Entity, as new
     * N1Entity.N202ABean(), and then passed to setN202_a.
     */
    public static class N202ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n201_a. No equals is declared, so two instances holding the same url and url_backup
     * are unequal under equals, which falls back to object identity.
     */
    public static class N201ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n200_a. No toString is declared, so printing an instance shows the class name and a
     * hash code, not the urls.
     */
    public static class N200ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n100_a. Example: with url set to "a" and url_backup never set, getUrl() returns "a"
     * and getUrl_backup() returns "", leaving both fields non-null.
     */
    public static class N100ABean {

        private String url;
        private String url_backup;

        /**
         * Because this never returns null, callers can test for a missing value with
         * getUrl().isEmpty() instead of a null check.
         */
        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n60_a; no trimming or validation is done, so a value with spaces or in any format is
     * stored and returned exactly as set.
     */
    public static class N60ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n51_a; String values are immutable, so once a value is stored nothing outside this
     * bean can alter it except through setUrl or setUrl_backup.
     */
    public static class N51ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n50_a; the two fields are read and written only through their own accessors, with no
     * method touching both at once.
     */
    public static class N50ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n41_a, which is created by getN41_a() on first access and replaced by whatever
     * setN41_a stores.
     */
    public static class N41ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_l; same members as the other n40 beans but a distinct class, so it cannot be
     * stored in n40_p or any other field.
     */
    public static class N40LBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_p; the getters write "" into null fields, so reading this bean changes its state
     * the first time.
     */
    public static class N40PBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_j. A read of url_backup does not affect url; each fallback is applied only to the
     * field being read.
     */
    public static class N40JBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_g; after setUrl("x") and setUrl(null), getUrl() returns "" again, because the null
     * is replaced on read.
     */
    public static class N40GBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_f; a bean made here by getN40_f() stays attached to the entity, so writes through
     * it are kept.
     */
    public static class N40FBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_e; setters accept any string, including "", with no checks.
     */
    public static class N40EBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_d; both getters return "" on a new instance and store it.
     */
    public static class N40DBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_c; once a value is set, the getters return it untouched, since the fallback runs
     * only when the field is null.
     */
    public static class N40CBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_b; independent of N40ABean, so values set here never appear under n40_a.
     */
    public static class N40BBean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n40_a, the first of the n40 group; same two-string layout and empty-string fallback.
     */
    public static class N40ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n39_a; reading url on a fresh bean yields "" and leaves url_backup null until it is
     * read too.
     */
    public static class N39ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n38_a; setting url_backup does not change what getUrl() returns.
     */
    public static class N38ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n36_a; held by reference in the outer entity, so a bean passed to setN36_a and edited
     * afterwards shows the edits through getN36_a().
     */
    public static class N36ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n35_a; getters never throw, returning either the stored string or "".
     */
    public static class N35ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n24_a; no constructor sets defaults, so the "" values exist only after the getters
     * run.
     */
    public static class N24ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n23_a; the same instance is returned by every getN23_a() call until setN23_a replaces
     * it.
     */
    public static class N23ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n31_a; a value stored with setUrl is returned verbatim, with no fallback to url_backup
     * when it is "".
     */
    public static class N31ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n26_a; url_backup is never consulted by getUrl, so any choice between the two values
     * is left to callers.
     */
    public static class N26ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n22_a; same empty-string fallback on both getters.
     */
    public static class N22ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n21_a; a bean created by getN21_a() reads as "" for both fields.
     */
    public static class N21ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n7_a; getN7_a().setUrl_backup(b) on a new entity creates this bean and stores b in one
     * chain.
     */
    public static class N7ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs the n3_a_2 field; although the field name carries an extra segment, the class has the
     * same two members as the others.
     */
    public static class N3A2Bean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }

    /**
     * Backs n2_a. Example: setUrl("p") then getUrl_backup() returns "" and stores it, while
     * getUrl() still returns "p".
     */
    public static class N2ABean {

        private String url;
        private String url_backup;

        public String getUrl() {
            if (url == null) {
                url = "";
            }
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_backup() {
            if (url_backup == null) {
                url_backup = "";
            }
            return url_backup;
        }

        public void setUrl_backup(String url_backup) {
            this.url_backup = url_backup;
        }
    }
}
