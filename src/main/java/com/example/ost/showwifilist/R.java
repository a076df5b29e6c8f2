package com.example.ost.showwifilist;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int actualImageResource = 2130903080;
        public static int actualImageScaleType = 2130903081;
        public static int actualImageUri = 2130903082;
        public static int backgroundImage = 2130903100;
        public static int fadeDuration = 2130903181;
        public static int failureImage = 2130903182;
        public static int failureImageScaleType = 2130903183;
        public static int overlayImage = 2130903265;
        public static int placeholderImage = 2130903273;
        public static int placeholderImageScaleType = 2130903274;
        public static int pressedStateOverlayImage = 2130903280;
        public static int progressBarAutoRotateInterval = 2130903281;
        public static int progressBarImage = 2130903282;
        public static int progressBarImageScaleType = 2130903283;
        public static int retryImage = 2130903294;
        public static int retryImageScaleType = 2130903295;
        public static int roundAsCircle = 2130903297;
        public static int roundBottomEnd = 2130903298;
        public static int roundBottomLeft = 2130903299;
        public static int roundBottomRight = 2130903300;
        public static int roundBottomStart = 2130903301;
        public static int roundTopEnd = 2130903302;
        public static int roundTopLeft = 2130903303;
        public static int roundTopRight = 2130903304;
        public static int roundTopStart = 2130903305;
        public static int roundWithOverlayColor = 2130903306;
        public static int roundedCornerRadius = 2130903307;
        public static int roundingBorderColor = 2130903308;
        public static int roundingBorderPadding = 2130903309;
        public static int roundingBorderWidth = 2130903310;
        public static int viewAspectRatio = 2130903402;

        private attr() {
        }
    }

    public static final class color {
        public static int aqi_1 = 2131034141;
        public static int aqi_2 = 2131034142;
        public static int aqi_3 = 2131034143;
        public static int aqi_4 = 2131034144;
        public static int aqi_5 = 2131034145;
        public static int aqi_6 = 2131034146;
        public static int bg = 2131034151;
        public static int black = 2131034152;
        public static int bleitem = 2131034153;
        public static int cleancolor = 2131034164;
        public static int colorAccent = 2131034165;
        public static int colorPrimary = 2131034166;
        public static int colorPrimaryDark = 2131034167;
        public static int redcolor = 2131034225;
        public static int tc = 2131034238;
        public static int textcolor1 = 2131034239;
        public static int textcolor2 = 2131034240;
        public static int textcolor3 = 2131034241;
        public static int textcolor4 = 2131034242;
        public static int textcolor5 = 2131034243;
        public static int theme1 = 2131034244;
        public static int theme2 = 2131034245;
        public static int theme3 = 2131034246;
        public static int theme4 = 2131034247;
        public static int theme5 = 2131034248;
        public static int theme6 = 2131034249;
        public static int theme7 = 2131034250;
        public static int theme8 = 2131034251;
        public static int theme9 = 2131034252;
        public static int tsel = 2131034255;

        private color() {
        }
    }

    public static final class id {
        public static int center = 2131230814;
        public static int centerCrop = 2131230815;
        public static int centerInside = 2131230816;
        public static int fitBottomStart = 2131230888;
        public static int fitCenter = 2131230889;
        public static int fitEnd = 2131230890;
        public static int fitStart = 2131230891;
        public static int fitXY = 2131230892;
        public static int focusCrop = 2131230896;
        public static int none = 2131230965;
        public static int tv_gw_ch1 = 2131231095;
        public static int tv_gw_wuhumi = 2131231096;
        public static int tv_gw_wuid = 2131231097;
        public static int tv_gw_wutemp = 2131231098;
        public static int tv_gw_wutime = 2131231099;

        private id() {
        }
    }

    public static final class layout {
        public static int app_widget = 2131427358;

        private layout() {
        }
    }

    public static final class styleable {
        public static int[] GenericDraweeHierarchy;
        public static int GenericDraweeHierarchy_actualImageScaleType;
        public static int GenericDraweeHierarchy_backgroundImage = 1;
        public static int GenericDraweeHierarchy_fadeDuration = 2;
        public static int GenericDraweeHierarchy_failureImage = 3;
        public static int GenericDraweeHierarchy_failureImageScaleType = 4;
        public static int GenericDraweeHierarchy_overlayImage = 5;
        public static int GenericDraweeHierarchy_placeholderImage = 6;
        public static int GenericDraweeHierarchy_placeholderImageScaleType = 7;
        public static int GenericDraweeHierarchy_pressedStateOverlayImage = 8;
        public static int GenericDraweeHierarchy_progressBarAutoRotateInterval = 9;
        public static int GenericDraweeHierarchy_progressBarImage = 10;
        public static int GenericDraweeHierarchy_progressBarImageScaleType = 11;
        public static int GenericDraweeHierarchy_retryImage = 12;
        public static int GenericDraweeHierarchy_retryImageScaleType = 13;
        public static int GenericDraweeHierarchy_roundAsCircle = 14;
        public static int GenericDraweeHierarchy_roundBottomEnd = 15;
        public static int GenericDraweeHierarchy_roundBottomLeft = 16;
        public static int GenericDraweeHierarchy_roundBottomRight = 17;
        public static int GenericDraweeHierarchy_roundBottomStart = 18;
        public static int GenericDraweeHierarchy_roundTopEnd = 19;
        public static int GenericDraweeHierarchy_roundTopLeft = 20;
        public static int GenericDraweeHierarchy_roundTopRight = 21;
        public static int GenericDraweeHierarchy_roundTopStart = 22;
        public static int GenericDraweeHierarchy_roundWithOverlayColor = 23;
        public static int GenericDraweeHierarchy_roundedCornerRadius = 24;
        public static int GenericDraweeHierarchy_roundingBorderColor = 25;
        public static int GenericDraweeHierarchy_roundingBorderPadding = 26;
        public static int GenericDraweeHierarchy_roundingBorderWidth = 27;
        public static int GenericDraweeHierarchy_viewAspectRatio = 28;
        public static int[] SimpleDraweeView;
        public static int SimpleDraweeView_actualImageResource = 0;
        public static int SimpleDraweeView_actualImageUri = 1;
        public static int SimpleDraweeView_backgroundImage = 2;
        public static int SimpleDraweeView_fadeDuration = 3;
        public static int SimpleDraweeView_failureImage = 4;
        public static int SimpleDraweeView_failureImageScaleType = 5;
        public static int SimpleDraweeView_overlayImage = 6;
        public static int SimpleDraweeView_placeholderImage = 7;
        public static int SimpleDraweeView_placeholderImageScaleType = 8;
        public static int SimpleDraweeView_pressedStateOverlayImage = 9;
        public static int SimpleDraweeView_progressBarAutoRotateInterval = 10;
        public static int SimpleDraweeView_progressBarImage = 11;
        public static int SimpleDraweeView_progressBarImageScaleType = 12;
        public static int SimpleDraweeView_retryImage = 13;
        public static int SimpleDraweeView_retryImageScaleType = 14;
        public static int SimpleDraweeView_roundAsCircle = 15;
        public static int SimpleDraweeView_roundBottomEnd = 16;
        public static int SimpleDraweeView_roundBottomLeft = 17;
        public static int SimpleDraweeView_roundBottomRight = 18;
        public static int SimpleDraweeView_roundBottomStart = 19;
        public static int SimpleDraweeView_roundTopEnd = 20;
        public static int SimpleDraweeView_roundTopLeft = 21;
        public static int SimpleDraweeView_roundTopRight = 22;
        public static int SimpleDraweeView_roundTopStart = 23;
        public static int SimpleDraweeView_roundWithOverlayColor = 24;
        public static int SimpleDraweeView_roundedCornerRadius = 25;
        public static int SimpleDraweeView_roundingBorderColor = 26;
        public static int SimpleDraweeView_roundingBorderPadding = 27;
        public static int SimpleDraweeView_roundingBorderWidth = 28;
        public static int SimpleDraweeView_viewAspectRatio = 29;

        static {
            int[] attrs = new int[29];
            attrs[0] = 2130903081;
            attrs[1] = 2130903100;
            attrs[2] = 2130903181;
            attrs[3] = 2130903182;
            attrs[4] = 2130903183;
            attrs[5] = 2130903265;
            attrs[6] = 2130903273;
            attrs[7] = 2130903274;
            attrs[8] = 2130903280;
            attrs[9] = 2130903281;
            attrs[10] = 2130903282;
            attrs[11] = 2130903283;
            attrs[12] = 2130903294;
            attrs[13] = 2130903295;
            attrs[14] = 2130903297;
            attrs[15] = 2130903298;
            attrs[16] = 2130903299;
            attrs[17] = 2130903300;
            attrs[18] = 2130903301;
            attrs[19] = 2130903302;
            attrs[20] = 2130903303;
            attrs[21] = 2130903304;
            attrs[22] = 2130903305;
            attrs[23] = 2130903306;
            attrs[24] = 2130903307;
            attrs[25] = 2130903308;
            attrs[26] = 2130903309;
            attrs[27] = 2130903310;
            attrs[28] = 2130903402;
            GenericDraweeHierarchy = attrs;
            attrs = new int[30];
            attrs[0] = 2130903080;
            attrs[1] = 2130903082;
            attrs[2] = 2130903100;
            attrs[3] = 2130903181;
            attrs[4] = 2130903182;
            attrs[5] = 2130903183;
            attrs[6] = 2130903265;
            attrs[7] = 2130903273;
            attrs[8] = 2130903274;
            attrs[9] = 2130903280;
            attrs[10] = 2130903281;
            attrs[11] = 2130903282;
            attrs[12] = 2130903283;
            attrs[13] = 2130903294;
            attrs[14] = 2130903295;
            attrs[15] = 2130903297;
            attrs[16] = 2130903298;
            attrs[17] = 2130903299;
            attrs[18] = 2130903300;
            attrs[19] = 2130903301;
            attrs[20] = 2130903302;
            attrs[21] = 2130903303;
            attrs[22] = 2130903304;
            attrs[23] = 2130903305;
            attrs[24] = 2130903306;
            attrs[25] = 2130903307;
            attrs[26] = 2130903308;
            attrs[27] = 2130903309;
            attrs[28] = 2130903310;
            attrs[29] = 2130903402;
            SimpleDraweeView = attrs;
        }

        private styleable() {
        }
    }

    public static final class xml {
        public static int app_widget = 2131820544;

        private xml() {
        }
    }
}
