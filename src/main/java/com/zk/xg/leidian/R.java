package com.zk.xg.leidian;

public final class R {
    private R(){}
    public static final class string{
        public static int zk_union_auth_type=2131493073;
        public static int zk_union_pay_type=2131493074;
        public static int zk_union_store_type=2131493075;

        private string(){}
    }
}
