package com.lenovo.ideafriend;

public final class R {

    public static final class styleable {
        public static final int BladeView_bladeIndicator = 9;
        public static final int BladeView_bladeIndicatorHeight = 2;
        public static final int BladeView_bladeIndicatorWidth = 1;
        public static final int BladeView_disablePromptColor = 14;
        public static final int BladeView_disableSectionColor = 12;
        public static final int BladeView_enablePromptColor = 13;
        public static final int BladeView_enableSectionColor = 11;
        public static final int BladeView_fullSectionsId = 6;
        public static final int BladeView_indicatorTopsId = 10;
        public static final int BladeView_promptAnimationDuration = 0;
        public static final int BladeView_promptHorzOffset = 3;
        public static final int BladeView_promptVertOffset = 4;
        public static final int BladeView_replacedSectionsId = 7;
        public static final int BladeView_sectionBaselinesId = 8;
        public static final int BladeView_sectionFontSize = 5;
        public static final int CallLog_call_log_header_color = 4;
        public static final int CallLog_call_log_primary_background_color = 1;
        public static final int CallLog_call_log_primary_text_color = 0;
        public static final int CallLog_call_log_secondary_background_color = 3;
        public static final int CallLog_call_log_secondary_text_color = 2;
        public static final int CardSwitch_type = 0;
        public static final int ContactBrowser_contact_browser_background = 2;
        public static final int ContactBrowser_contact_browser_list_padding_left = 0;
        public static final int ContactBrowser_contact_browser_list_padding_right = 1;
        public static final int ContactListItemView_activated_background = 2;
        public static final int ContactListItemView_list_item_call_button_padding = 11;
        public static final int ContactListItemView_list_item_contacts_count_text_color = 24;
        public static final int ContactListItemView_list_item_contacts_count_text_size = 26;
        public static final int ContactListItemView_list_item_data_width_weight = 27;
        public static final int ContactListItemView_list_item_divider = 4;
        public static final int ContactListItemView_list_item_gap_between_image_and_text = 9;
        public static final int ContactListItemView_list_item_gap_between_label_and_data = 10;
        public static final int ContactListItemView_list_item_header_height = 21;
        public static final int ContactListItemView_list_item_header_text_color = 19;
        public static final int ContactListItemView_list_item_header_text_indent = 18;
        public static final int ContactListItemView_list_item_header_text_size = 20;
        public static final int ContactListItemView_list_item_header_underline_color = 23;
        public static final int ContactListItemView_list_item_header_underline_height = 22;
        public static final int ContactListItemView_list_item_height = 0;
        public static final int ContactListItemView_list_item_label_width_weight = 28;
        public static final int ContactListItemView_list_item_padding_bottom = 7;
        public static final int ContactListItemView_list_item_padding_left = 8;
        public static final int ContactListItemView_list_item_padding_right = 6;
        public static final int ContactListItemView_list_item_padding_top = 5;
        public static final int ContactListItemView_list_item_photo_size = 15;
        public static final int ContactListItemView_list_item_prefix_highlight_color = 17;
        public static final int ContactListItemView_list_item_presence_icon_margin = 13;
        public static final int ContactListItemView_list_item_presence_icon_size = 14;
        public static final int ContactListItemView_list_item_profile_photo_size = 16;
        public static final int ContactListItemView_list_item_text_indent = 25;
        public static final int ContactListItemView_list_item_vertical_divider_margin = 12;
        public static final int ContactListItemView_list_section_header_height = 1;
        public static final int ContactListItemView_section_header_background = 3;
        public static final int EdgeTriggerView_edgeWidth = 0;
        public static final int EdgeTriggerView_listenEdges = 1;
        public static final int Favorites_favorites_padding_bottom = 0;
        public static final int InterpolatingLayout_Layout_layout_narrowMarginLeft = 2;
        public static final int InterpolatingLayout_Layout_layout_narrowMarginRight = 3;
        public static final int InterpolatingLayout_Layout_layout_narrowPaddingLeft = 4;
        public static final int InterpolatingLayout_Layout_layout_narrowPaddingRight = 5;
        public static final int InterpolatingLayout_Layout_layout_narrowParentWidth = 0;
        public static final int InterpolatingLayout_Layout_layout_narrowWidth = 1;
        public static final int InterpolatingLayout_Layout_layout_wideMarginLeft = 8;
        public static final int InterpolatingLayout_Layout_layout_wideMarginRight = 9;
        public static final int InterpolatingLayout_Layout_layout_widePaddingLeft = 10;
        public static final int InterpolatingLayout_Layout_layout_widePaddingRight = 11;
        public static final int InterpolatingLayout_Layout_layout_wideParentWidth = 6;
        public static final int InterpolatingLayout_Layout_layout_wideWidth = 7;
        public static final int LenovoTheme_component = 0;
        public static final int LenovoTheme_author = 1;
        public static final int LenovoTheme_description = 2;
        public static final int LenovoTheme_thumbnail = 3;
        public static final int LenovoTheme_preview = 4;
        public static final int LenovoTheme_previewthumb = 5;
        public static final int Mapping_mimeType = 0;
        public static final int Mapping_remoteViews = 1;
        public static final int Mapping_icon = 2;
        public static final int Mapping_summaryColumn = 3;
        public static final int Mapping_detailColumn = 4;
        public static final int ProportionalLayout_direction = 0;
        public static final int ProportionalLayout_ratio = 1;
        public static final int TransitionAnimationView_clipMarginLeft = 0;
        public static final int TransitionAnimationView_clipMarginRight = 1;
        public static final int TransitionAnimationView_clipMarginTop = 2;
        public static final int TransitionAnimationView_clipMarginBottom = 3;
        public static final int TransitionAnimationView_enterAnimation = 4;
        public static final int TransitionAnimationView_exitAnimation = 5;
        public static final int TransitionAnimationView_animationDuration = 6;
        public static final int VoicemailStatus_call_log_voicemail_status_height = 0;
        public static final int VoicemailStatus_call_log_voicemail_status_background_color = 1;
        public static final int VoicemailStatus_call_log_voicemail_status_text_color = 2;
        public static final int VoicemailStatus_call_log_voicemail_status_action_text_color = 3;

        public static final int[] BladeView = {
                2130771975, 2130771976, 2130771977, 2130771978,
                2130771979, 2130771980, 2130771981, 2130771982,
                2130771983, 2130771984, 2130771985, 2130771986,
                2130771987, 2130771988, 2130771989
        };
        public static final int[] CallLog = {
                2130772050, 2130772051, 2130772052, 2130772053,
                2130772054
        };
        public static final int[] CardSwitch = {
                2130771968
        };
        public static final int[] ContactBrowser = {
                2130772018, 2130772019, 2130772020
        };
        public static final int[] ContactListItemView = {
                2130772021, 2130772022, 2130772023, 2130772024,
                2130772025, 2130772026, 2130772027, 2130772028,
                2130772029, 2130772030, 2130772031, 2130772032,
                2130772033, 2130772034, 2130772035, 2130772036,
                2130772037, 2130772038, 2130772039, 2130772040,
                2130772041, 2130772042, 2130772043, 2130772044,
                2130772045, 2130772046, 2130772047, 2130772048,
                2130772049
        };
        public static final int[] EdgeTriggerView = {
                2130771995, 2130771996
        };
        public static final int[] Favorites = {
                2130772059
        };
        public static final int[] InterpolatingLayout_Layout = {
                2130771997, 2130771998, 2130771999, 2130772000,
                2130772001, 2130772002, 2130772003, 2130772004,
                2130772005, 2130772006, 2130772007, 2130772008
        };
        public static final int[] LenovoTheme = {
                2130771969, 2130771970, 2130771971, 2130771972,
                2130771973, 2130771974
        };
        public static final int[] Mapping = {
                2130771990, 2130771991, 2130771992,
                2130771993, 2130771994
        };
        public static final int[] ProportionalLayout = {
                2130772009, 2130772010
        };
        public static final int[] TransitionAnimationView = {
                2130772011, 2130772012, 2130772013, 2130772014,
                2130772015, 2130772016, 2130772017
        };
        public static final int[] VoicemailStatus = {
                2130772055, 2130772056, 2130772057, 2130772058
        };
    }

    public static final class xml {
        public static final int calllog_searchable = 2131099648;
        public static final int contact_kbd_numeric = 2131099649;
        public static final int contacts_searchable = 2131099650;
        public static final int importpreferences = 2131099651;
        public static final int location_searchable = 2131099652;
        public static final int mms_config = 2131099653;
        public static final int mms_searchable = 2131099654;
        public static final int multicardeditorpreference = 2131099655;
        public static final int multicardpreferences = 2131099656;
        public static final int multicardselection = 2131099657;
        public static final int preference_display_options = 2131099658;
        public static final int preference_headers = 2131099659;
        public static final int preferences = 2131099660;
        public static final int res = 2131099661;
        public static final int sms_kbd_numeric = 2131099662;
        public static final int sms_kbd_numeric_oversea = 2131099663;
        public static final int smsmange_preferences = 2131099664;
        public static final int social_widget_info = 2131099665;
    }

    public static final class style {
        public static final int About_stytle = 2131296312;
        public static final int ActionBarStyle = 2131296322;
        public static final int ActionBarStyle_Tab = 2131296327;
        public static final int ActionModeStyle = 2131296323;
        public static final int BackgroundOnlyTheme = 2131296266;
        public static final int BackgroundOnlyThemeForImportVCardActivity = 2131296303;
        public static final int BlessAppTheme = 2131296256;
        public static final int CallDetailActivityTheme = 2131296262;
        public static final int CallLogMultipleDeleteActivityStyle = 2131296305;
        public static final int ClingButton = 2131296319;
        public static final int ClingText = 2131296321;
        public static final int ClingTitleText = 2131296320;
        public static final int ConfirmAddDetailDialogTheme = 2131296287;
        public static final int ConfirmAddDetailHeaderViewStyle = 2131296294;
        public static final int ConfirmAddDetailViewStyle = 2131296293;
        public static final int ContactDetailItemType = 2131296290;
        public static final int ContactEditorAccountsChangedActivityTheme = 2131296288;
        public static final int ContactListFilterTheme = 2131296282;
        public static final int ContactListSeparatorTextViewStyle = 2131296300;
        public static final int ContactMultiChoiceTheme = 2131296302;
        public static final int ContactPickerLayout = 2131296278;
        public static final int ContactPickerTheme = 2131296277;
        public static final int ContactsActionBarStyle = 2131296271;
        public static final int ContactsActionBarTabView = 2131296274;
        public static final int ContactsActionBarTheme = 2131296273;
        public static final int ContactsPreferencesTheme = 2131296281;
        public static final int CustomContactListFilterView = 2131296283;
        public static final int DetailActivityTheme = 2131296263;
        public static final int DetailActivityTheme_NoEnterAnimation = 2131296264;
        public static final int DialtactsActionBarStyle = 2131296295;
        public static final int DialtactsAnimation = 2131296304;
        public static final int DialtactsBaseTheme = 2131296259;
        public static final int DialtactsBaseThemeDark = 2131296257;
        public static final int DialtactsBaseThemeLight = 2131296258;
        public static final int DialtactsDialpadButtonStyle = 2131296292;
        public static final int DialtactsDigitsTextAppearance = 2131296291;
        public static final int DialtactsTheme = 2131296261;
        public static final int DirectoryHeader = 2131296284;
        public static final int EditorActivityTheme = 2131296265;
        public static final int GroupMembershipSizeTextAppearance = 2131296299;
        public static final int IdeaFriendActivityTheme = 2131296311;
        public static final int ItemOptionStyleCgm = 2131296306;
        public static final int JoinContactActivityTheme = 2131296280;
        public static final int ListViewDropdownStyle = 2131296275;
        public static final int ListViewStyle = 2131296276;
        public static final int MinusButton = 2131296301;
        public static final int MmsHoloTheme = 2131296325;
        public static final int MmsHoloThemeNoAnima = 2131296329;
        public static final int MmsHoloTheme_NoEnterAnimation = 2131296326;
        public static final int MmsHoloTheme_Tab = 2131296328;
        public static final int MultiSelectionActionBarStyle = 2131296318;
        public static final int MultiSelectionHoloTheme = 2131296317;
        public static final int NoEnterAnimation = 2131296332;
        public static final int NonPhoneActivityTheme = 2131296285;
        public static final int NonPhoneDialogTheme = 2131296286;
        public static final int PeopleActivityTheme = 2131296270;
        public static final int PeopleContactsActionBarStyle = 2131296272;
        public static final int PeopleTheme = 2131296269;
        public static final int QuickContactListBottomStyle = 2131296298;
        public static final int QuickContactListItemStyle = 2131296296;
        public static final int QuickContactListItemTextWrapperStyle = 2131296297;
        public static final int SectionDivider = 2131296289;
        public static final int SpeedDialGridTheme = 2131296260;
        public static final int TextAppearance = 2131296313;
        public static final int TextAppearance_SearchResult = 2131296314;
        public static final int TextAppearance_SearchResult_Subtitle = 2131296316;
        public static final int TextAppearance_SearchResult_Title = 2131296315;
        public static final int Theme = 2131296267;
        public static final int Theme_QuickContact = 2131296268;
        public static final int Theme_SmsDlgScreen = 2131296324;
        public static final int WarnOfStorageLimitsActivityStyle = 2131296330;
        public static final int Widget_QuickContactBadge_WindowMedium = 2131296310;
        public static final int contactpickerActionBarstyle = 2131296279;
        public static final int custom_edit_text = 2131296331;
        public static final int popupwindowButtonStyle = 2131296307;
        public static final int popupwindowButtonStyle2 = 2131296309;
        public static final int popupwindowSubButtonStyle = 2131296308;
    }

    public static final class string {
        public static final int AirPlane_mode_on = 2131231322;
        public static final int AirPlane_mode_on_edit = 2131231328;
        public static final int Cancel = 2131231913;
        public static final int FDNEnabled = 2131231323;
        public static final int Insert_sdcard = 2131231907;
        public static final int Lenovo_via_without_time_for_recieve = 2131232164;
        public static final int Lenovo_via_without_time_for_recieve_ext = 2131232166;
        public static final int Lenovo_via_without_time_for_send = 2131232163;
        public static final int Lenovo_via_without_time_for_send_ext = 2131232165;
        public static final int OK = 2131231912;
        public static final int SUS_CANCEL = 2131232412;
        public static final int SUS_CANCELBUTTON = 2131232414;
        public static final int SUS_DOWNLOAD_TITLE = 2131232413;
        public static final int SUS_MSG_DOWNLOADCOMPLETE = 2131232401;
        public static final int SUS_MSG_FAIL_NETWORKUNAVAILABLE = 2131232399;
        public static final int SUS_MSG_FAIL_NOWLANCONNECTED = 2131232396;
        public static final int SUS_MSG_INSUFFICIENTSTORAGESPACE = 2131232405;
        public static final int SUS_MSG_LATESTVERSION = 2131232397;
        public static final int SUS_MSG_NOTFOUND = 2131232398;
        public static final int SUS_MSG_UPDATE_EXCEPTION = 2131232402;
        public static final int SUS_MSG_WARNING_PENDING = 2131232400;
        public static final int SUS_NOTIFICATION_ABORTUPDATE_BUTTONTEXT = 2131232419;
        public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFO_1 = 2131232420;
        public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFO_2 = 2131232421;
        public static final int SUS_NOTIFICATION_HIDE_BUTTONTEXT = 2131232418;
        public static final int SUS_NOTIFICATION_TIMEOUTPROMPT = 2131232417;
        public static final int SUS_NOTIFICATION_TITLE = 2131232415;
        public static final int SUS_NOTIFICATION_UPDATINGPROMPT = 2131232416;
        public static final int SUS_SETTINGS_NEVERPROMPT = 2131232403;
        public static final int SUS_SETTINGS_NEWVERPROMPT = 2131232404;
        public static final int SUS_UPDATE = 2131232411;
        public static final int SUS_UPDATEDESC = 2131232407;
        public static final int SUS_UPDATESIZEPROMPT_WLAN = 2131232410;
        public static final int SUS_UPDATEVERPROMPT_VERNAME = 2131232408;
        public static final int SUS_UPDATEVERPROMPT_VERSIZE = 2131232409;
        public static final int SUS_VERSIONUPDATE = 2131232406;
        public static final int accept_phontic_char = 2131231558;
        public static final int account_phone = 2131231046;
        public static final int account_type_format = 2131231095;
        public static final int account_type_local_phone = 2131231341;
        public static final int account_type_sim = 2131231339;
        public static final int account_type_sim_label = 2131231344;
        public static final int account_type_uim_label = 2131231442;
        public static final int account_type_usim = 2131231340;
        public static final int account_type_usim_label = 2131231345;
        public static final int actionIncomingCall = 2131230922;
        public static final int action_done = 2131232225;
        public static final int action_menu_overflow_description = 2131231548;
        public static final int action_next = 2131232226;
        public static final int activity_title_confirm_add_detail = 2131231159;
        public static final int activity_title_contacts_filter = 2131231152;
        public static final int activity_title_settings = 2131231151;
        public static final int add = 2131231898;
        public static final int addPeopleToGroup = 2131230862;
        public static final int add_2sec_pause = 2131231014;
        public static final int add_SIP_to_sim = 2131231412;
        public static final int add_account = 2131231235;
        public static final int add_attachment = 2131231671;
        public static final int add_attachment_activity = 2131231993;
        public static final int add_blacklis_failed = 2131232160;
        public static final int add_blacklis_successful = 2131232159;
        public static final int add_connection_button = 2131231092;
        public static final int add_contact_dialog_existing = 2131232040;
        public static final int add_contact_dialog_message = 2131232038;
        public static final int add_contact_dialog_new = 2131232039;
        public static final int add_contact_dlg_message_fmt = 2131230930;
        public static final int add_contact_dlg_title = 2131230929;
        public static final int add_contacts = 2131232006;
        public static final int add_failed = 2131232317;
        public static final int add_fav_success = 2131231521;
        public static final int add_field = 2131231123;
        public static final int add_location = 2131232176;
        public static final int add_music = 2131231665;
        public static final int add_new_account = 2131231236;
        public static final int add_new_entry_for_section = 2131231124;
        public static final int add_organization = 2131231125;
        public static final int add_picture = 2131231663;
        public static final int add_quick_text = 2131232218;
        public static final int add_quick_text_successful = 2131231904;
        public static final int add_slide = 2131231658;
        public static final int add_slide_hint = 2131231659;
        public static final int add_speed_dial = 2131231272;
        public static final int add_subject = 2131231672;
        public static final int add_success = 2131232316;
        public static final int add_to_contacts = 2131231573;
        public static final int add_to_my_contacts = 2131231138;
        public static final int add_to_sms_filterBlackList = 2131232312;
        public static final int add_to_sms_filterWhiteList = 2131232313;
        public static final int add_video = 2131231667;
        public static final int add_vm_number_str = 2131231425;
        public static final int add_wait = 2131231015;
        public static final int adding_attachments = 2131231711;
        public static final int adding_attachments_title = 2131231710;
        public static final int adding_recipients = 2131231888;
        public static final int aggregation_suggestion_edit_dialog_message = 2131231136;
        public static final int aggregation_suggestion_edit_dialog_title = 2131231135;
        public static final int aggregation_suggestion_join_dialog_message = 2131231134;
        public static final int aggregation_suggestion_join_dialog_title = 2131231133;
        public static final int air_plane_mode_on = 2131232349;
        public static final int all_calls = 2131231248;
        public static final int all_resources = 2131231246;
        public static final int all_tab_label = 2131231257;
        public static final int all_tab_label1 = 2131231258;
        public static final int all_threads = 2131231679;
        public static final int allmessage = 2131232132;
        public static final int already_has_SIP = 2131231413;
        public static final int already_have_quick_text = 2131231905;
        public static final int anonymous_recipient = 2131231957;
        public static final int app_label = 2131231620;
        public static final int app_name = 2131230721;
        public static final int apply = 2131232203;
        public static final int ask_for_automatically_resize = 2131231972;
        public static final int assign_to_speed_dial = 2131231290;
        public static final int assigned_key = 2131231293;
        public static final int associate_SIM = 2131231307;
        public static final int associate_sim_missing_message = 2131231283;
        public static final int associate_sim_missing_other = 2131231284;
        public static final int associatiated_SIM = 2131231305;
        public static final int attach_image = 2131231818;
        public static final int attach_location = 2131232175;
        public static final int attach_photo_dialog_title = 2131230851;
        public static final int attach_record_sound = 2131231823;
        public static final int attach_record_video = 2131231821;
        public static final int attach_ringtone = 2131231989;
        public static final int attach_slideshow = 2131231824;
        public static final int attach_sound = 2131231822;
        public static final int attach_take_photo = 2131231819;
        public static final int attach_vcalendar = 2131232093;
        public static final int attach_vcard = 2131232095;
        public static final int attach_video = 2131231820;
        public static final int audio_chat = 2131231070;
        public static final int author = 2131230722;
        public static final int auto_send_expired_scheduled_msg = 2131232299;
        public static final int auto_send_summary = 2131232300;
        public static final int available = 2131231295;
        public static final int back = 2131231376;
        public static final int batchContactDeleteProgress = 2131231315;
        public static final int batch_delete_error = 2131231316;
        public static final int bcc_label = 2131231787;
        public static final int birthday_today = 2131231538;
        public static final int black_MSG_filter_msg = 2131232314;
        public static final int black_MSG_filter_title = 2131232315;
        public static final int bless_app_name = 2131230720;
        public static final int block_incoming_call = 2131231308;
        public static final int block_video_incoming_call = 2131231310;
        public static final int block_voice_incoming_call = 2131231309;
        public static final int blurbJoinContactDataWith = 2131230819;
        public static final int both_sims = 2131231247;
        public static final int broadcast_from_to = 2131231956;
        public static final int by_card = 2131232123;
        public static final int caching_vcard_message = 2131230976;
        public static final int caching_vcard_title = 2131230975;
        public static final int callAgain = 2131230924;
        public static final int callBack = 2131230923;
        public static final int callDetailTitle = 2131230916;
        public static final int callDetailsDurationFormat = 2131230926;
    }

}
