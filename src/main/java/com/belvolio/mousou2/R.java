package com.belvolio.mousou2;

public final class R
{

    public static final class anim
    {

        public static final int nakamapsdk_activity_pending_transition_in = 2130968576;
        public static final int nakamapsdk_activity_pending_transition_out = 2130968577;
        public static final int nakamapsdk_back_in = 2130968578;
        public static final int nakamapsdk_back_out = 2130968579;
        public static final int nakamapsdk_badge_in = 2130968580;
        public static final int nakamapsdk_badge_out = 2130968581;
        public static final int nakamapsdk_badge_unread_in = 2130968582;
        public static final int nakamapsdk_badge_unread_out = 2130968583;
        public static final int nakamapsdk_chat_content_in = 2130968584;
        public static final int nakamapsdk_chat_content_out = 2130968585;

    }


    public static final class array
    {

        public static final int nakamapsdk_picture_menu = 2131034112;
        public static final int nakamapsdk_picture_menu_selected = 2131034113;

    }


    public static final class attr {
    }

    public static final class drawable
    {

        public static final int ani1 = 2130837504;
        public static final int ani2 = 2130837505;
        public static final int ani3 = 2130837506;
        public static final int ani4 = 2130837507;
        public static final int ani5 = 2130837508;
        public static final int app1 = 2130837509;
        public static final int app2 = 2130837510;
        public static final int app3 = 2130837511;
        public static final int app4 = 2130837512;
        public static final int b1 = 2130837513;
        public static final int b10 = 2130837514;
        public static final int b11 = 2130837515;
        public static final int b12 = 2130837516;
        public static final int b13 = 2130837517;
        public static final int b14 = 2130837518;
        public static final int b15 = 2130837519;
        public static final int b16 = 2130837520;
        public static final int b17 = 2130837521;
        public static final int b18 = 2130837522;
        public static final int b19 = 2130837523;
        public static final int b2 = 2130837524;
        public static final int b20 = 2130837525;
        public static final int b21 = 2130837526;
        public static final int b22 = 2130837527;
        public static final int b23 = 2130837528;
        public static final int b24 = 2130837529;
        public static final int b25 = 2130837530;
        public static final int b3 = 2130837531;
        public static final int b4 = 2130837532;
        public static final int b5 = 2130837533;
        public static final int b6 = 2130837534;
        public static final int b7 = 2130837535;
        public static final int b8 = 2130837536;
        public static final int b9 = 2130837537;
        public static final int black = 2130837538;
        public static final int c1 = 2130837539;
        public static final int c10 = 2130837540;
        public static final int c11 = 2130837541;
        public static final int c12 = 2130837542;
        public static final int c2 = 2130837543;
        public static final int c3 = 2130837544;
        public static final int c4 = 2130837545;
        public static final int c5 = 2130837546;
        public static final int c6 = 2130837547;
        public static final int c7 = 2130837548;
        public static final int c8 = 2130837549;
        public static final int c9 = 2130837550;
        public static final int cha1 = 2130837551;
        public static final int cha2 = 2130837552;
        public static final int cha3 = 2130837553;
        public static final int cha4 = 2130837554;
        public static final int cm1 = 2130837555;
        public static final int f1 = 2130837556;
        public static final int f10 = 2130837557;
        public static final int f11 = 2130837558;
        public static final int f12 = 2130837559;
        public static final int f13 = 2130837560;
        public static final int f14 = 2130837561;
        public static final int f15 = 2130837562;
        public static final int f16 = 2130837563;
        public static final int f17 = 2130837564;
        public static final int f18 = 2130837565;
        public static final int f19 = 2130837566;
        public static final int f2 = 2130837567;
        public static final int f20 = 2130837568;
        public static final int f21 = 2130837569;
        public static final int f22 = 2130837570;
        public static final int f23 = 2130837571;
        public static final int f24 = 2130837572;
        public static final int f25 = 2130837573;
        public static final int f26 = 2130837574;
        public static final int f27 = 2130837575;
        public static final int f28 = 2130837576;
        public static final int f29 = 2130837577;
        public static final int f3 = 2130837578;
        public static final int f30 = 2130837579;
        public static final int f31 = 2130837580;
        public static final int f32 = 2130837581;
        public static final int f33 = 2130837582;
        public static final int f34 = 2130837583;
        public static final int f35 = 2130837584;
        public static final int f36 = 2130837585;
        public static final int f37 = 2130837586;
        public static final int f38 = 2130837587;
        public static final int f39 = 2130837588;
        public static final int f4 = 2130837589;
        public static final int f40 = 2130837590;
        public static final int f41 = 2130837591;
        public static final int f42 = 2130837592;
        public static final int f43 = 2130837593;
        public static final int f44 = 2130837594;
        public static final int f45 = 2130837595;
        public static final int f46 = 2130837596;
        public static final int f5 = 2130837597;
        public static final int f6 = 2130837598;
        public static final int f7 = 2130837599;
        public static final int f8 = 2130837600;
        public static final int f9 = 2130837601;
        public static final int ic_action_search = 2130837602;
        public static final int ic_launcher = 2130837603;
        public static final int ko1 = 2130837604;
        public static final int ko2 = 2130837605;
        public static final int ko3 = 2130837606;
        public static final int ko4 = 2130837607;
        public static final int mini1 = 2130837608;
        public static final int nakamapsdk_background = 2130837609;
        public static final int nakamapsdk_background_chat = 2130837610;
        public static final int nakamapsdk_close = 2130837611;
        public static final int nakamapsdk_cloud = 2130837612;
        public static final int next = 2130837613;
        public static final int rank1 = 2130837614;
        public static final int rank10 = 2130837615;
        public static final int rank2 = 2130837616;
        public static final int rank3 = 2130837617;
        public static final int rank4 = 2130837618;
        public static final int rank5 = 2130837619;
        public static final int rank6 = 2130837620;
        public static final int rank7 = 2130837621;
        public static final int rank8 = 2130837622;
        public static final int rank9 = 2130837623;
        public static final int singata = 2130837624;
        public static final int v1 = 2130837625;
        public static final int v10 = 2130837626;
        public static final int v11 = 2130837627;
        public static final int v12 = 2130837628;
        public static final int v13 = 2130837629;
        public static final int v14 = 2130837630;
        public static final int v15 = 2130837631;
        public static final int v16 = 2130837632;
        public static final int v17 = 2130837633;
        public static final int v18 = 2130837634;
        public static final int v19 = 2130837635;
        public static final int v2 = 2130837636;
        public static final int v20 = 2130837637;
        public static final int v21 = 2130837638;
        public static final int v22 = 2130837639;
        public static final int v23 = 2130837640;
        public static final int v24 = 2130837641;
        public static final int v25 = 2130837642;
        public static final int v3 = 2130837643;
        public static final int v4 = 2130837644;
        public static final int v5 = 2130837645;
        public static final int v6 = 2130837646;
        public static final int v7 = 2130837647;
        public static final int v8 = 2130837648;
        public static final int v9 = 2130837649;
        public static final int view = 2130837650;
        public static final int white = 2130837651;
        public static final int win = 2130837652;

    }


    public static final class id
    {

        public static final int AppList01 = 2131296260;
        public static final int ArmInfoView01 = 2131296261;
        public static final int ArmInfoView02 = 2131296262;
        public static final int ArmListView01 = 2131296263;
        public static final int BigStageView01 = 2131296264;
        public static final int CharaView01 = 2131296265;
        public static final int MAFView01 = 2131296270;
        public static final int MainView01 = 2131296258;
        public static final int MakeArmView01 = 2131296269;
        public static final int RankView01 = 2131296277;
        public static final int RecordView01 = 2131296278;
        public static final int SmallStageView01 = 2131296279;
        public static final int StoryView01 = 2131296280;
        public static final int adView = 2131296259;
        public static final int container = 2131296256;
        public static final int editText1 = 2131296281;
        public static final int image = 2131296266;
        public static final int listview = 2131296257;
        public static final int menu_settings = 2131296285;
        public static final int nakamapsdk_back_background_image = 2131296272;
        public static final int nakamapsdk_back_close_image = 2131296273;
        public static final int nakamapsdk_badge_background_image = 2131296274;
        public static final int nakamapsdk_badge_unread_groups_area = 2131296275;
        public static final int nakamapsdk_badge_unread_groups_text = 2131296276;
        public static final int parent = 2131296271;
        public static final int text = 2131296267;
        public static final int text2 = 2131296268;
        public static final int tweet = 2131296282;
        public static final int twitterlogin = 2131296283;
        public static final int belvoLioView01 = 2131296284;
        public static final int nakamapsdk_webview = 2131296286;

    }


    public static final class layout
    {

        public static final int activity_main = 2130903040;
        public static final int adlantisview = 2130903041;
        public static final int applist = 2130903042;
        public static final int arminfo = 2130903043;
        public static final int arminfo2 = 2130903044;
        public static final int armlist = 2130903045;
        public static final int bigstage = 2130903046;
        public static final int charaview = 2130903047;
        public static final int deliver = 2130903048;
        public static final int makearm = 2130903049;
        public static final int makearmeff = 2130903050;
        public static final int nakamapsdk_back_view = 2130903051;
        public static final int nakamapsdk_badge_view = 2130903052;
        public static final int rank = 2130903053;
        public static final int rankinfo = 2130903054;
        public static final int record = 2130903055;
        public static final int smallstage = 2130903056;
        public static final int stageinfo = 2130903057;
        public static final int story = 2130903058;
        public static final int tweet = 2130903059;
        public static final int twitterlogin = 2130903060;
        public static final int belvolio = 2130903061;

    }


    public static final class menu {
        public static final int activity_main = 2131230720;
    }

    public static final class string
    {

        public static final int app_name = 2131099667;
        public static final int menu_settings = 2131099672;
        public static final int nakamapsdk_access_token_response_empty_error = 2131099652;
        public static final int nakamapsdk_access_token_response_error = 2131099651;
        public static final int nakamapsdk_cancel = 2131099650;
        public static final int nakamapsdk_choose_from_album = 2131099654;
        public static final int nakamapsdk_close = 2131099659;
        public static final int nakamapsdk_confirm_launch_appstore = 2131099648;
        public static final int nakamapsdk_dear_nakamap_team = 2131099658;
        public static final int nakamapsdk_error_already_sso_bound = 2131099666;
        public static final int nakamapsdk_failed_open_nakamap_activity = 2131099665;
        public static final int nakamapsdk_failed_to_attach_photo = 2131099664;
        public static final int nakamapsdk_invaite = 2131099661;
        public static final int nakamapsdk_invaite_application_not_found = 2131099662;
        public static final int nakamapsdk_ok = 2131099649;
        public static final int nakamapsdk_open_with_browser = 2131099657;
        public static final int nakamapsdk_proper_scheme_is_not_defined = 2131099663;
        public static final int nakamapsdk_take_photo = 2131099653;
        public static final int nakamapsdk_unselect_photo = 2131099655;
        public static final int nakamapsdk_unsupported_pasteboart_copy = 2131099660;
        public static final int nakamapsdk_use_photo = 2131099656;
        public static final int title_activity_main = 2131099673;
        public static final int title_section1 = 2131099671;
        public static final int title_section2 = 2131099670;
        public static final int title_section3 = 2131099669;
        public static final int title_section4 = 2131099668;

    }


    public static final class style {


        public static final int AppTheme = 2131165184;

    }

}
