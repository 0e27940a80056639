package com.qualazo.livewallpaper.ytxwz;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int fire = 2130837504;
        public static final int help = 2130837505;
        public static final int hou = 2130837506;
        public static final int hou0 = 2130837507;
        public static final int icon = 2130837508;
        public static final int more0 = 2130837509;
        public static final int more1 = 2130837510;
        public static final int pic01 = 2130837511;
        public static final int pic02 = 2130837512;
        public static final int pic03 = 2130837513;
        public static final int pic04 = 2130837514;
        public static final int pic05 = 2130837515;
        public static final int pic06 = 2130837516;
        public static final int pic07 = 2130837517;
        public static final int pic08 = 2130837518;
        public static final int pic09 = 2130837519;
        public static final int pic10 = 2130837520;
        public static final int pic11 = 2130837521;
        public static final int pic12 = 2130837522;
        public static final int pic13 = 2130837523;
        public static final int pic14 = 2130837524;
        public static final int pic15 = 2130837525;
        public static final int pic16 = 2130837526;
        public static final int pic17 = 2130837527;
        public static final int pic18 = 2130837528;
        public static final int pic19 = 2130837529;
        public static final int pic20 = 2130837530;
        public static final int pic21 = 2130837531;
        public static final int qian = 2130837532;
        public static final int qian0 = 2130837533;
        public static final int set = 2130837534;
        public static final int snoew = 2130837535;
        public static final int snow = 2130837536;
        public static final int stars = 2130837537;
        public static final int stars2 = 2130837538;
        public static final int use0 = 2130837539;
        public static final int use1 = 2130837540;
    }

    public static final class layout {
        public static final int main = 2130903040;
        public static final int selectorhou = 2130903041;
        public static final int selectormore = 2130903042;
        public static final int selectorqian = 2130903043;
        public static final int selectoruse = 2130903044;
    }

    public static final class id {
        public static final int admogo_layout = 2131230724;
        public static final int bg = 2131230720;
        public static final int btn_next = 2131230722;
        public static final int btn_pre = 2131230721;
        public static final int linearLayout1 = 2131230723;
        public static final int setbtn = 2131230726;
        public static final int usebtn = 2131230725;
    }

    public static final class string {
        public static final int about = 2131165200;
        public static final int aboutMsg = 2131165201;
        public static final int app_name = 2131165184;
        public static final int bookshelf = 2131165206;
        public static final int catalogTitle = 2131165193;
        public static final int catetory = 2131165205;
        public static final int coverString = 2131165191;
        public static final int delbook = 2131165210;
        public static final int epubFileName = 2131165190;
        public static final int exit = 2131165202;
        public static final int exitMsg = 2131165203;
        public static final int free = 2131165208;
        public static final int hello = 2131165189;
        public static final int hint = 2131165209;
        public static final int hot = 2131165204;
        public static final int lastChapter = 2131165198;
        public static final int maxpicnum = 2131165188;
        public static final int my_text_pre = 2131165187;
        public static final int nextChapter = 2131165199;
        public static final int search = 2131165207;
        public static final int startReading = 2131165192;
        public static final int strCancel = 2131165195;
        public static final int strOk = 2131165194;
        public static final int wallpaper_snow = 2131165185;
        public static final int wallpaper_snow_desc = 2131165186;
        public static final int zoomIn = 2131165196;
        public static final int zoomOut = 2131165197;
    }

    public static final class array {
        public static final int bgname = 2131099648;
        public static final int bgvalue = 2131099649;
        public static final int clickeffect = 2131099657;
        public static final int clickeffectname = 2131099656;
        public static final int coolstylename = 2131099654;
        public static final int coolstylevalue = 2131099655;
        public static final int snowfill = 2131099651;
        public static final int snowfillvalue = 2131099653;
        public static final int snowsize = 2131099650;
        public static final int snowsizevalue = 2131099652;
    }

    public static final class xml {
        public static final int snow = 2130968576;
        public static final int ws = 2130968577;
    }

    public static final class raw {
        public static final int n1 = 2131034112;
        public static final int n2 = 2131034113;
        public static final int n3 = 2131034114;
        public static final int n4 = 2131034115;
        public static final int n5 = 2131034116;
        public static final int n6 = 2131034117;
        public static final int n7 = 2131034118;
        public static final int n8 = 2131034119;
        public static final int n9 = 2131034120;
        public static final int test_particle_designer = 2131034121;
    }
}
