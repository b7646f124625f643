package com.mimezo.iphotograph;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int a=0x7f020000;
        public static final int b=0x7f020001;
        public static final int backbackground=0x7f020002;
        public static final int blackdot=0x7f020003;
        public static final int c=0x7f020004;
        public static final int camera=0x7f020005;
        public static final int can_small=0x7f020006;
        public static final int cloud_small=0x7f020007;
        public static final int d=0x7f020008;
        public static final int dawu=0x7f020009;
        public static final int dawu_s=0x7f02000a;
        public static final int dawuselector=0x7f02000b;
        public static final int e=0x7f02000c;
        public static final int email_small=0x7f02000d;
        public static final int ertong=0x7f02000e;
        public static final int ertong_s=0x7f02000f;
        public static final int ertongselector=0x7f020010;
        public static final int fengjing=0x7f020011;
        public static final int fengjing_s=0x7f020012;
        public static final int fengjingselector=0x7f020013;
        public static final int guannian=0x7f020014;
        public static final int guannian_s=0x7f020015;
        public static final int guannianselector=0x7f020016;
        public static final int h_line=0x7f020017;
        public static final int ic_launcher=0x7f020018;
        public static final int jishi=0x7f020019;
        public static final int jishi_s=0x7f02001a;
        public static final int jishiselector=0x7f02001b;
        public static final int kedaya180=0x7f02001c;
        public static final int kejiimg=0x7f02001d;
        public static final int loaderror=0x7f02001e;
        public static final int loading=0x7f02001f;
        public static final int mycamera=0x7f020020;
        public static final int profile_small=0x7f020021;
        public static final int pull_to_refresh_arrow=0x7f020022;
        public static final int renxiang=0x7f020023;
        public static final int renxiang_s=0x7f020024;
        public static final int renxiangselector=0x7f020025;
        public static final int settingbtn1=0x7f020026;
        public static final int settingbtn2=0x7f020027;
        public static final int settingbtnselector=0x7f020028;
        public static final int shangye=0x7f020029;
        public static final int shangye_s=0x7f02002a;
        public static final int shangyeselector=0x7f02002b;
        public static final int shenghuo=0x7f02002c;
        public static final int shenghuo_s=0x7f02002d;
        public static final int shenghuoselector=0x7f02002e;
        public static final int titleimg=0x7f02002f;
        public static final int transparentdot=0x7f020030;
        public static final int whitedot=0x7f020031;
        public static final int yejing=0x7f020032;
        public static final int yejing_s=0x7f020033;
        public static final int yejingselector=0x7f020034;
        public static final int zhuangxing=0x7f020035;
        public static final int zhuangxing_s=0x7f020036;
        public static final int zhuangxingselector=0x7f020037;
    }
    public static final class id {
        public static final int action_settings=0x7f080033;
        public static final int amtitlelayout=0x7f080002;
        public static final int arrow=0x7f08002c;
        public static final int aubackbtn=0x7f080000;
        public static final int aunrhz=0x7f080001;
        public static final int backbtn=0x7f080021;
        public static final int dawuimg=0x7f08000e;
        public static final int dot0=0x7f080007;
        public static final int dot1=0x7f080008;
        public static final int dot2=0x7f080009;
        public static final int dot3=0x7f08000a;
        public static final int dot4=0x7f08000b;
        public static final int ertongimg=0x7f080015;
        public static final int fengjingimg=0x7f080011;
        public static final int guannianimg=0x7f08000c;
        public static final int hpsettingbtn=0x7f080004;
        public static final int isbackbtn=0x7f080019;
        public static final int iscancelbtn=0x7f08001f;
        public static final int isoptionbtn=0x7f08001b;
        public static final int isoptionviewgroup=0x7f08001d;
        public static final int isprogressbar=0x7f080016;
        public static final int issaveimgbtn=0x7f08001e;
        public static final int isview_pager=0x7f080017;
        public static final int iszhezhao=0x7f08001c;
        public static final int jishiimg=0x7f08000f;
        public static final int layout=0x7f080029;
        public static final int loadFull=0x7f080023;
        public static final int loading=0x7f080026;
        public static final int lplistview=0x7f080022;
        public static final int lvimg=0x7f080027;
        public static final int lvtext=0x7f080028;
        public static final int more=0x7f080025;
        public static final int mymenu=0x7f080018;
        public static final int noData=0x7f080024;
        public static final int pagecounttext=0x7f08001a;
        public static final int refreshing=0x7f08002a;
        public static final int renxiangimg=0x7f080012;
        public static final int shangyeimg=0x7f08000d;
        public static final int shenghuoimg=0x7f080010;
        public static final int spbackbtn=0x7f08002d;
        public static final int spgywm=0x7f080032;
        public static final int spjcgx=0x7f08002f;
        public static final int spqlhc=0x7f080030;
        public static final int sptotalsizetext=0x7f080031;
        public static final int spyjfk=0x7f08002e;
        public static final int tip=0x7f08002b;
        public static final int titleText=0x7f080003;
        public static final int typetext=0x7f080020;
        public static final int view_pager=0x7f080005;
        public static final int viewpagertext=0x7f080006;
        public static final int yejingimg=0x7f080014;
        public static final int zhuangxingimg=0x7f080013;
    }
    public static final class layout {
        public static final int aboutus_page=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int home_page=0x7f030002;
        public static final int imageshow_page=0x7f030003;
        public static final int list_page=0x7f030004;
        public static final int listview_footer=0x7f030005;
        public static final int listview_item=0x7f030006;
        public static final int pull_to_refresh_header=0x7f030007;
        public static final int setting_page=0x7f030008;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050002;
        public static final int app_name=0x7f050000;
        public static final int d=0x7f050009;
        public static final int hello_world=0x7f050001;
        public static final int lastUpdateTime=0x7f050005;
        public static final int load_full=0x7f050006;
        public static final int more=0x7f050008;
        public static final int no_data=0x7f050007;
        public static final int pull_to_refresh=0x7f050003;
        public static final int release_to_refresh=0x7f050004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
