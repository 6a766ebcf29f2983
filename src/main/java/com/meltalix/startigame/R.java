package com.meltalix.startigame;

public final class R {
    public static final class color {
        public static final int pl_black=0x7f060001;
        public static final int pl_black_dark=0x7f060005;
        public static final int pl_blue=0x7f060006;
        public static final int pl_dark=0x7f060002;
        public static final int pl_green=0x7f060008;
        public static final int pl_grey=0x7f060004;
        public static final int pl_orange=0x7f060007;
        public static final int pl_white=0x7f060000;
        public static final int pl_white_grey=0x7f060003;
    }
    public static final class dimen {
        public static final int pl_igame_img_nointernet_size=0x7f070002;
        public static final int pl_igame_title_height=0x7f070000;
        public static final int pl_igame_title_select_double_side=0x7f070007;
        public static final int pl_igame_title_select_rl_height=0x7f070003;
        public static final int pl_igame_title_select_shelter_height=0x7f070005;
        public static final int pl_igame_title_select_side=0x7f070006;
        public static final int pl_igame_title_select_tv_height=0x7f070004;
        public static final int pl_igame_title_tv_size=0x7f070001;
    }
    public static final class drawable {
        public static final int center_btn_refresh=0x7f02002c;
        public static final int center_btn_refrsh_stroke=0x7f02002d;
        public static final int center_no_internet=0x7f02002e;
        public static final int center_rl_title_select=0x7f02002f;
        public static final int ic_launcher=0x7f020047;
        public static final int pl_igame_title_back=0x7f0200c3;
        public static final int pl_igame_title_more=0x7f0200c4;
        public static final int pl_igame_title_search=0x7f0200c5;
        public static final int pligame_transparent_port=0x7f0200c6;
        public static final int rl_hotselect_item=0x7f0200cb;
        public static final int search=0x7f0200cc;
    }
    public static final class id {
        public static final int ed_pl_igame_gameselect=0x7f0a010c;
        public static final int lv_pl_igame_gameselect_hotSelect=0x7f0a0111;
        public static final int pl_igame_center_pb=0x7f0a00fc;
        public static final int pl_igame_detail_pb=0x7f0a0105;
        public static final int pl_igame_gamecenter_title=0x7f0a00f6;
        public static final int pl_igame_gamecenter_wb=0x7f0a00fb;
        public static final int pl_igame_gamedetail_title=0x7f0a0100;
        public static final int pl_igame_gamedetail_wb=0x7f0a0104;
        public static final int pl_igame_gamequality_title=0x7f0a011e;
        public static final int pl_igame_gamequality_wb=0x7f0a0121;
        public static final int pl_igame_gameselect_hotSelect_tv=0x7f0a0115;
        public static final int pl_igame_gameselect_title=0x7f0a0109;
        public static final int pl_igame_gameselect_wb=0x7f0a010d;
        public static final int pl_igame_igame_pb=0x7f0a011a;
        public static final int pl_igame_igame_title=0x7f0a0116;
        public static final int pl_igame_igame_wb=0x7f0a0119;
        public static final int pl_igame_img_center_noInternet=0x7f0a00fe;
        public static final int pl_igame_img_detail_noInternet=0x7f0a0107;
        public static final int pl_igame_img_igame_noInternet=0x7f0a011c;
        public static final int pl_igame_img_quality_noInternet=0x7f0a0124;
        public static final int pl_igame_img_select_noInternet=0x7f0a0113;
        public static final int pl_igame_quality_pb=0x7f0a0122;
        public static final int pl_igame_rl_center_noInternet=0x7f0a00fd;
        public static final int pl_igame_rl_center_refresh=0x7f0a00ff;
        public static final int pl_igame_rl_detail_noInternet=0x7f0a0106;
        public static final int pl_igame_rl_detail_refresh=0x7f0a0108;
        public static final int pl_igame_rl_igame_noInternet=0x7f0a011b;
        public static final int pl_igame_rl_igame_refresh=0x7f0a011d;
        public static final int pl_igame_rl_quality_noInternet=0x7f0a0123;
        public static final int pl_igame_rl_quality_refresh=0x7f0a0125;
        public static final int pl_igame_rl_select_noInternet=0x7f0a0112;
        public static final int pl_igame_rl_select_refresh=0x7f0a0114;
        public static final int pl_igame_rl_status=0x7f0a0102;
        public static final int pl_igame_select_pb=0x7f0a010e;
        public static final int pl_igame_tv_status=0x7f0a0103;
        public static final int rl_pl_igame_gamecenter_back=0x7f0a00f7;
        public static final int rl_pl_igame_gamecenter_more=0x7f0a00f9;
        public static final int rl_pl_igame_gamecenter_search=0x7f0a00fa;
        public static final int rl_pl_igame_gamedetail_back=0x7f0a0101;
        public static final int rl_pl_igame_gamequality_back=0x7f0a011f;
        public static final int rl_pl_igame_gamequality_search=0x7f0a0120;
        public static final int rl_pl_igame_gameselect_back=0x7f0a010a;
        public static final int rl_pl_igame_gameselect_hotSelect=0x7f0a010f;
        public static final int rl_pl_igame_gameselect_img_search=0x7f0a010b;
        public static final int rl_pl_igame_igame_back=0x7f0a0117;
        public static final int rl_pl_igame_igame_title=0x7f0a0118;
        public static final int rl_pl_igame_title=0x7f0a00f8;
        public static final int tv_pl_igame_gameselect_hotSelect=0x7f0a0110;
    }
    public static final class layout {
        public static final int pl_igame_gamecenter=0x7f030032;
        public static final int pl_igame_gamedetail=0x7f030033;
        public static final int pl_igame_gameselect=0x7f030034;
        public static final int pl_igame_gameselect_item=0x7f030035;
        public static final int pl_igame_igame=0x7f030036;
        public static final int pl_igame_qualitygame=0x7f030037;
        public static final int pl_igame_usercenter=0x7f030038;
    }
    public static final class string {
        public static final int pl_igame_description_img_center_no_internet=0x7f08000d;
        public static final int pl_igame_img_back_description=0x7f08000c;
        public static final int pl_igame_tv_hotSelectgame=0x7f080009;
        public static final int pl_igame_tv_status_cancel=0x7f080006;
        public static final int pl_igame_tv_status_down=0x7f080005;
        public static final int pl_igame_tv_status_install=0x7f080008;
        public static final int pl_igame_tv_status_open=0x7f080007;
        public static final int pl_igame_tv_title_game=0x7f080000;
        public static final int pl_igame_tv_title_game_more=0x7f080001;
        public static final int pl_igame_tv_title_gamedetail=0x7f080002;
        public static final int pl_igame_tv_title_igame=0x7f080004;
        public static final int pl_igame_tv_title_qualitygame=0x7f080003;
        public static final int pl_igame_web_nointernet=0x7f08000a;
        public static final int pl_igame_web_tv_refresh=0x7f08000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int pl_igame_gamecenter_title_rl=0x7f090002;
        public static final int pl_igame_gamecenter_title_rl_scape=0x7f090003;
        public static final int pl_igame_gamecenter_title_tv_title=0x7f090004;
        public static final int pl_igame_gameselect_hotSelect_tv_item=0x7f090005;
    }
}
