package com.torbenix.ejoysdk;

public final class R {

    public static final class attr {
        public static final int inner_corner_color = 2130772358;
        public static final int inner_corner_length = 2130772359;
        public static final int inner_corner_width = 2130772360;
        public static final int inner_height = 2130772356;
        public static final int inner_margintop = 2130772357;
        public static final int inner_scan_bitmap = 2130772361;
        public static final int inner_scan_iscircle = 2130772363;
        public static final int inner_scan_speed = 2130772362;
        public static final int inner_width = 2130772355;
    }

    public static final class color {
        public static final int bg_color = 2131558411;
        public static final int cc = 2131558421;
        public static final int contents_text = 2131558427;
        public static final int encode_view = 2131558444;
        public static final int grgray = 2131558455;
        public static final int header = 2131558456;
        public static final int help_button_view = 2131558457;
        public static final int help_view = 2131558458;
        public static final int possible_result_points = 2131558476;
        public static final int result_image_border = 2131558485;
        public static final int result_minor_text = 2131558486;
        public static final int result_points = 2131558487;
        public static final int result_text = 2131558488;
        public static final int result_view = 2131558489;
        public static final int sbc_header_text = 2131558492;
        public static final int sbc_header_view = 2131558493;
        public static final int sbc_layout_view = 2131558494;
        public static final int sbc_list_item = 2131558495;
        public static final int sbc_page_number_text = 2131558496;
        public static final int sbc_snippet_text = 2131558497;
        public static final int share_text = 2131558502;
        public static final int share_view = 2131558503;
        public static final int status_text = 2131558504;
        public static final int status_view = 2131558505;
        public static final int transparent = 2131558512;
        public static final int viewfinder_frame = 2131558516;
        public static final int viewfinder_laser = 2131558517;
        public static final int viewfinder_mask = 2131558518;
        public static final int viewfinder_scan_bg_color = 2131558519;
        public static final int viewfinder_scan_inner_corner_color = 2131558520;
        public static final int viewfinder_scan_line_color = 2131558521;
        public static final int viewfinder_text_color = 2131558522;
    }

    public static final class dimen {
        public static final int qrcode_area_corner_height = 2131296417;
        public static final int qrcode_area_corner_width = 2131296418;
        public static final int qrcode_area_height = 2131296419;
        public static final int qrcode_area_scan_line_height = 2131296420;
        public static final int qrcode_area_scan_text_size = 2131296421;
        public static final int qrcode_area_scan_text_size_margin_top = 2131296422;
        public static final int qrcode_area_width = 2131296423;
    }

    public static final class drawable {
        public static final int close_icon = 2130837593;
        public static final int ejoysdk_notification_smallicon = 2130837600;
        public static final int ejoysdk_qrcode_close_icon = 2130837601;
        public static final int ejoysdk_qrcode_open_img = 2130837602;
    }

    public static final class id {
        public static final int close = 2131624094;
        public static final int open_img = 2131624096;
        public static final int qrcodeViewContainer = 2131624093;
    }

    public static final class layout {
        public static final int ejoysdk_qrcode_scan_land = 2130968617;
        public static final int ejoysdk_qrcode_scan_port = 2130968618;
    }

    public static final class string {
        public static final int ejoy_scan_get_bitmap_fail = 2131230804;
        public static final int ejoy_scan_open_image_picker = 2131230805;
        public static final int ejoy_scan_unrecognize_picture = 2131230806;
        public static final int qrcode_desc = 2131230865;
        public static final int qrcode_neterror = 2131230866;
    }

    public static final class style {
        public static final int ejoysdk_qrcode_activity_theme = 2131361938;
    }

    public static final class styleable {
        public static final int[] innerrect = {R.attr.inner_width, R.attr.inner_height, R.attr.inner_margintop, R.attr.inner_corner_color, R.attr.inner_corner_length, R.attr.inner_corner_width, R.attr.inner_scan_bitmap, R.attr.inner_scan_speed, R.attr.inner_scan_iscircle};
        public static final int innerrect_inner_corner_color = 3;
        public static final int innerrect_inner_corner_length = 4;
        public static final int innerrect_inner_corner_width = 5;
        public static final int innerrect_inner_height = 1;
        public static final int innerrect_inner_margintop = 2;
        public static final int innerrect_inner_scan_bitmap = 6;
        public static final int innerrect_inner_scan_iscircle = 8;
        public static final int innerrect_inner_scan_speed = 7;
        public static final int innerrect_inner_width = 0;
    }

    public static final class xml {
        public static final int ejoy_file_paths = 2131165184;
    }
}
