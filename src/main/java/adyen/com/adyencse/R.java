package adyen.com.adyencse;

public final class R {

    public static final class string {
        public static final int app_name = 2131231958;
    }

    public static final class id {
        public static final int disableHome = 2131689512;
        public static final int edit_query = 2131689562;
        public static final int end = 2131689503;
        public static final int homeAsUp = 2131689513;
        public static final int listMode = 2131689510;
        public static final int none = 2131689497;
        public static final int normal = 2131689499;
        public static final int search_button = 2131690957;
        public static final int showCustom = 2131689514;
        public static final int showHome = 2131689515;
        public static final int showTitle = 2131689516;
        public static final int tabMode = 2131689511;
        public static final int title = 2131689729;
        public static final int useLogo = 2131689517;
        public static final int wrap_content = 2131689518;
    }

    public static final class attr {
        public static final int actionBarDivider = 2130772109;
        public static final int actionBarItemBackground = 2130772110;
        public static final int actionBarSize = 2130772108;
        public static final int actionBarSplitStyle = 2130772106;
        public static final int actionBarStyle = 2130772105;
        public static final int actionBarTabBarStyle = 2130772102;
        public static final int actionBarTabStyle = 2130772101;
        public static final int actionBarTabTextStyle = 2130772103;
        public static final int actionBarWidgetTheme = 2130772107;
        public static final int actionButtonStyle = 2130772153;
        public static final int actionDropDownStyle = 2130772152;
        public static final int actionMenuTextAppearance = 2130772111;
        public static final int actionMenuTextColor = 2130772112;
        public static final int actionModeBackground = 2130772115;
        public static final int actionModeCloseButtonStyle = 2130772114;
        public static final int actionModeCloseDrawable = 2130772117;
        public static final int actionModePopupWindowStyle = 2130772119;
        public static final int actionModeShareDrawable = 2130772118;
        public static final int actionModeSplitBackground = 2130772116;
        public static final int actionModeStyle = 2130772113;
        public static final int actionOverflowButtonStyle = 2130772104;
        public static final int activityChooserViewStyle = 2130772165;
        public static final int background = 2130771968;
        public static final int backgroundSplit = 2130771969;
        public static final int backgroundStacked = 2130772082;
        public static final int buttonStyleSmall = 2130772120;
        public static final int customNavigationLayout = 2130772083;
        public static final int displayOptions = 2130772077;
        public static final int divider = 2130771971;
        public static final int dividerVertical = 2130772151;
        public static final int drawableSize = 2130772001;
        public static final int dropDownListViewStyle = 2130772155;
        public static final int dropdownListPreferredItemHeight = 2130772157;
        public static final int expandActivityOverflowButtonDrawable = 2130772090;
        public static final int height = 2130771972;
        public static final int homeAsUpIndicator = 2130772154;
        public static final int homeLayout = 2130772084;
        public static final int icon = 2130772080;
        public static final int iconifiedByDefault = 2130772099;
        public static final int indeterminateProgressStyle = 2130772086;
        public static final int initialActivityCount = 2130772089;
        public static final int itemPadding = 2130772088;
        public static final int listPopupWindowStyle = 2130772164;
        public static final int listPreferredItemHeightSmall = 2130772145;
        public static final int listPreferredItemPaddingLeft = 2130772146;
        public static final int listPreferredItemPaddingRight = 2130772147;
        public static final int logo = 2130772081;
        public static final int navigationMode = 2130772076;
        public static final int popupMenuStyle = 2130772156;
        public static final int preserveIconSpacing = 2130772098;
        public static final int progressBarPadding = 2130772087;
        public static final int progressBarStyle = 2130772085;
        public static final int queryHint = 2130772100;
        public static final int selectableItemBackground = 2130772121;
        public static final int spinnerDropDownItemStyle = 2130772130;
        public static final int subtitle = 2130772079;
        public static final int subtitleTextStyle = 2130771977;
        public static final int textAppearanceLargePopupMenu = 2130772123;
        public static final int textAppearanceListItemSmall = 2130772148;
        public static final int textAppearanceSearchResultSubtitle = 2130772144;
        public static final int textAppearanceSearchResultTitle = 2130772143;
        public static final int textAppearanceSmallPopupMenu = 2130772124;
        public static final int textColorSearchUrl = 2130772141;
        public static final int title = 2130772078;
        public static final int titleTextStyle = 2130771978;
        public static final int windowActionBar = 2130772160;
        public static final int windowActionBarOverlay = 2130772161;
        public static final int windowActionModeOverlay = 2130772162;
        public static final int windowMinWidthMajor = 2130772149;
        public static final int windowMinWidthMinor = 2130772150;
        public static final int windowNoTitle = 2130772159;
    }
}
