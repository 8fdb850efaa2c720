package com.mivatro.chatlib;

public final class R {
    public static final class attr {
        public static final int backText=0x7f010168;
        public static final int canBack=0x7f010167;
        public static final int canNav=0x7f0100e8;
        public static final int content=0x7f0100e6;
        public static final int isBottom=0x7f0100e7;
        public static final int isSwitch=0x7f0100e9;
        public static final int name=0x7f0100e5;
        public static final int moreImg=0x7f010169;
        public static final int moreText=0x7f01016a;
        public static final int titleText=0x7f010166;
    }
    public static final class color {
        public static final int background=0x7f0c0007;
        public static final int background_gray1=0x7f0c000a;
        public static final int background_gray2=0x7f0c000b;
        public static final int background_gray3=0x7f0c000c;
        public static final int background_gray4=0x7f0c000d;
        public static final int black=0x7f0c0010;
        public static final int line=0x7f0c0033;
        public static final int line_btn=0x7f0c0034;
        public static final int text_blue1=0x7f0c0065;
        public static final int text_blue2=0x7f0c0066;
        public static final int text_gray1=0x7f0c0067;
        public static final int text_gray2=0x7f0c0068;
        public static final int white=0x7f0c006f;
    }
    public static final class drawable {
        public static final int animation_voice=0x7f020072;
        public static final int bg_inputbox=0x7f02008f;
        public static final int bg_voice_sending=0x7f020091;
        public static final int btn_send=0x7f02009f;
        public static final int btn_voice_normal=0x7f0200a1;
        public static final int btn_voice_pressed=0x7f0200a2;
        public static final int ic_add_input=0x7f0201dd;
        public static final int ic_expression=0x7f0201df;
        public static final int ic_expression_hover=0x7f0201e0;
        public static final int ic_face_input=0x7f0201e1;
        public static final int ic_file=0x7f0201e2;
        public static final int ic_image=0x7f0201e3;
        public static final int ic_keyboard=0x7f0201e4;
        public static final int ic_keyboard_hover=0x7f0201e5;
        public static final int ic_keyboard_input=0x7f0201e6;
        public static final int ic_more=0x7f0201e8;
        public static final int ic_more_hover=0x7f0201e9;
        public static final int ic_person=0x7f0201ea;
        public static final int ic_person_hover=0x7f0201eb;
        public static final int ic_photography=0x7f0201ec;
        public static final int ic_video=0x7f0201ed;
        public static final int ic_voice=0x7f0201ee;
        public static final int ic_voice_hover=0x7f0201ef;
        public static final int ic_voice_input=0x7f0201f0;
        public static final int left_voice=0x7f020236;
        public static final int left_voice1=0x7f020237;
        public static final int left_voice2=0x7f020238;
        public static final int left_voice3=0x7f020239;
        public static final int rc_ic_volume_1=0x7f0202dc;
        public static final int rc_ic_volume_2=0x7f0202dd;
        public static final int rc_ic_volume_3=0x7f0202de;
        public static final int rc_ic_volume_4=0x7f0202df;
        public static final int rc_ic_volume_5=0x7f0202e0;
        public static final int rc_ic_volume_6=0x7f0202e1;
        public static final int rc_ic_volume_7=0x7f0202e2;
        public static final int rc_ic_volume_8=0x7f0202e3;
        public static final int right_voice=0x7f020306;
        public static final int right_voice1=0x7f020307;
        public static final int right_voice2=0x7f020308;
        public static final int right_voice3=0x7f020309;
        public static final int send=0x7f02034d;
        public static final int send_hover=0x7f02034e;
    }
    public static final class string {
        public static final int app_name=0x7f07002f;
        public static final int chat_file=0x7f070038;
        public static final int chat_image=0x7f070039;
        public static final int chat_photo=0x7f07003a;
        public static final int chat_press_talk=0x7f07003b;
        public static final int chat_release_send=0x7f07003c;
        public static final int chat_video=0x7f07003d;
        public static final int time_day=0x7f0701f1;
        public static final int time_month=0x7f0701f2;
        public static final int time_more=0x7f0701f3;
        public static final int time_year=0x7f0701f4;
        public static final int time_yesterday=0x7f0701f5;
    }
    public static final class styleable {
        public static final int[] LineControllerView = {
            0x7f0100e5, 0x7f0100e6, 0x7f0100e7, 0x7f0100e8,
            0x7f0100e9
        };
        public static final int LineControllerView_canNav = 3;
        public static final int LineControllerView_content = 1;
        public static final int LineControllerView_isBottom = 2;
        public static final int LineControllerView_isSwitch = 4;
        public static final int LineControllerView_name = 0;
        public static final int[] TemplateTitle = {
            0x7f010166, 0x7f010167, 0x7f010168, 0x7f010169,
            0x7f01016a
        };
        public static final int TemplateTitle_backText = 2;
        public static final int TemplateTitle_canBack = 1;
        public static final int TemplateTitle_moreImg = 3;
        public static final int TemplateTitle_moreText = 4;
        public static final int TemplateTitle_titleText = 0;
    }
}
