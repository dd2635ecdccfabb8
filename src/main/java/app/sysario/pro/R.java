package app.sysario.pro;

public final class R {
    private R() {
    }

    public static final class array {
        public static int preferences_display_mode_entries = 2130903040;
        public static int preferences_display_mode_values = 2130903041;
        public static int preferences_frame_pacing_entries = 2130903042;
        public static int preferences_frame_pacing_values = 2130903043;
        public static int preferences_network_quality_mode_entries = 2130903044;
        public static int preferences_network_quality_mode_values = 2130903045;
        public static int preferences_performance_profile_entries = 2130903046;
        public static int preferences_performance_profile_values = 2130903047;

        private array() {
        }
    }

    public static final class attr {
        public static int drawableBase = 2130968855;
        public static int drawableHandle = 2130968858;
        public static int drawableIdle = 2130968859;
        public static int drawablePressed = 2130968861;
        public static int handleRadius = 2130968963;
        public static int radius = 2130969238;

        private attr() {
        }
    }

    public static final class color {
        public static int accent = 2131099673;
        public static int control_pressed = 2131099695;
        public static int control_primary = 2131099696;
        public static int floating_action_button_speed_dial_background = 2131099741;
        public static int floating_action_button_speed_dial_tint = 2131099742;
        public static int fourcloudicon_background = 2131099745;
        public static int ic_launcher_background = 2131099748;
        public static int item_delete_background = 2131099749;
        public static int mage_text_input_box_stroke = 2131099750;
        public static int primary = 2131099833;
        public static int primary_dark = 2131099834;
        public static int stream_background = 2131099850;
        public static int stream_material_button_icon_tint = 2131099851;
        public static int stream_overlay_background = 2131099852;
        public static int stream_text = 2131099853;

        private color() {
        }
    }

    public static final class dimen {
        public static int control_analog_stick_handle_radius = 2131165274;
        public static int control_analog_stick_radius = 2131165275;
        public static int control_face_button_padding_to_center = 2131165276;
        public static int control_face_button_padding_to_full = 2131165277;
        public static int control_face_button_padding_to_outside = 2131165278;
        public static int control_face_button_size_full = 2131165279;
        public static int control_face_button_size_half = 2131165280;
        public static int floating_action_button_speed_dial_anim_offset = 2131165333;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int avd_add_to_close = 2131230820;
        public static int avd_close_to_add = 2131230821;
        public static int control_analog_stick_base = 2131230832;
        public static int control_analog_stick_handle = 2131230833;
        public static int control_button_box = 2131230834;
        public static int control_button_box_pressed = 2131230835;
        public static int control_button_cross = 2131230836;
        public static int control_button_cross_pressed = 2131230837;
        public static int control_button_home = 2131230838;
        public static int control_button_home_pressed = 2131230839;
        public static int control_button_l1 = 2131230840;
        public static int control_button_l1_pressed = 2131230841;
        public static int control_button_l2 = 2131230842;
        public static int control_button_l2_pressed = 2131230843;
        public static int control_button_l3 = 2131230844;
        public static int control_button_l3_pressed = 2131230845;
        public static int control_button_moon = 2131230846;
        public static int control_button_moon_pressed = 2131230847;
        public static int control_button_options = 2131230848;
        public static int control_button_options_pressed = 2131230849;
        public static int control_button_pyramid = 2131230850;
        public static int control_button_pyramid_pressed = 2131230851;
        public static int control_button_r1 = 2131230852;
        public static int control_button_r1_pressed = 2131230853;
        public static int control_button_r2 = 2131230854;
        public static int control_button_r2_pressed = 2131230855;
        public static int control_button_r3 = 2131230856;
        public static int control_button_r3_pressed = 2131230857;
        public static int control_button_share = 2131230858;
        public static int control_button_share_pressed = 2131230859;
        public static int control_dpad_idle = 2131230860;
        public static int control_dpad_left = 2131230861;
        public static int control_dpad_left_up = 2131230862;
        public static int control_touchpad = 2131230863;
        public static int control_touchpad_pressed = 2131230864;
        public static int edit_text_background = 2131230871;
        public static int fourcloudicon_background = 2131230872;
        public static int fourcloudicon_background_solid = 2131230873;
        public static int ic_add = 2131230874;
        public static int ic_add_close = 2131230875;
        public static int ic_add_manual = 2131230876;
        public static int ic_bitrate = 2131230878;
        public static int ic_button_haptic = 2131230879;
        public static int ic_clock = 2131230880;
        public static int ic_close = 2131230881;
        public static int ic_codec = 2131230882;
        public static int ic_console = 2131230883;
        public static int ic_console_ps5 = 2131230884;
        public static int ic_console_ps5_ready = 2131230885;
        public static int ic_console_ps5_standby = 2131230886;
        public static int ic_console_ready = 2131230887;
        public static int ic_console_simple = 2131230888;
        public static int ic_console_standby = 2131230889;
        public static int ic_delete_row = 2131230890;
        public static int ic_discover_off = 2131230891;
        public static int ic_discover_on = 2131230892;
        public static int ic_discovered_on_secondary = 2131230893;
        public static int ic_display_normal = 2131230894;
        public static int ic_display_stretch = 2131230895;
        public static int ic_display_zoom = 2131230896;
        public static int ic_export = 2131230897;
        public static int ic_fps = 2131230898;
        public static int ic_gamepad = 2131230899;
        public static int ic_host = 2131230900;
        public static int ic_import = 2131230901;
        public static int ic_launcher_foreground = 2131230902;
        public static int ic_log = 2131230903;
        public static int ic_motion = 2131230904;
        public static int ic_overflow = 2131230909;
        public static int ic_pin = 2131230910;
        public static int ic_psn_id = 2131230911;
        public static int ic_regist_console = 2131230912;
        public static int ic_register = 2131230913;
        public static int ic_resolution = 2131230914;
        public static int ic_rumble = 2131230915;
        public static int ic_settings = 2131230916;
        public static int ic_share = 2131230917;
        public static int ic_triangle = 2131230918;
        public static int key_remapping_item_selector = 2131230919;
        public static int log_line_item_background = 2131230920;
        public static int login_button_background = 2131230921;
        public static int login_container_background = 2131230922;
        public static int selector_add_fab = 2131230953;
        public static int status_offline_background = 2131230954;
        public static int status_online_background = 2131230955;
        public static int status_standby_background = 2131230956;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_delete = 2131296313;
        public static int action_edit = 2131296315;
        public static int action_settings = 2131296322;
        public static int action_wakeup = 2131296324;
        public static int add = 2131296327;
        public static int addManualButton = 2131296328;
        public static int addManualLabelButton = 2131296329;
        public static int appBarLayout = 2131296336;
        public static int applyButton = 2131296337;
        public static int aspectRatioLayout = 2131296339;
        public static int avatarImageView = 2131296345;
        public static int bottomInfoTextView = 2131296352;
        public static int boxButtonView = 2131296354;
        public static int broadcastCheckBox = 2131296355;
        public static int buttonsRecyclerView = 2131296357;
        public static int cancelButton = 2131296359;
        public static int centerGuideline = 2131296362;
        public static int close = 2131296378;
        public static int closeButton = 2131296379;
        public static int consoleIconImageView = 2131296382;
        public static int controlsFragment = 2131296386;
        public static int crossButtonView = 2131296389;
        public static int discoveredIndicatorLayout = 2131296411;
        public static int displayModeToggle = 2131296412;
        public static int display_mode_normal_button = 2131296413;
        public static int display_mode_stretch_button = 2131296414;
        public static int display_mode_zoom_button = 2131296415;
        public static int dpadView = 2131296416;
        public static int emptyInfoGroup = 2131296428;
        public static int emptyInfoImageView = 2131296429;
        public static int emptyInfoLayout = 2131296430;
        public static int emptyInfoTextView = 2131296431;
        public static int errorTextView = 2131296435;
        public static int faceButtonsLayout = 2131296439;
        public static int floatingActionButton = 2131296449;
        public static int floatingActionButtonDial = 2131296450;
        public static int floatingActionButtonDialBackground = 2131296451;
        public static int hostEditText = 2131296466;
        public static int hostTextInputLayout = 2131296467;
        public static int hostTextView = 2131296468;
        public static int hostsRecyclerView = 2131296469;
        public static int iconImageView = 2131296471;
        public static int infoTextView = 2131296479;
        public static int instructionText = 2131296480;
        public static int l1ButtonView = 2131296486;
        public static int l2ButtonView = 2131296487;
        public static int l3ButtonView = 2131296488;
        public static int leftAnalogStickView = 2131296493;
        public static int logLineText = 2131296499;
        public static int logRecyclerView = 2131296500;
        public static int logTextView = 2131296501;
        public static int loginButton = 2131296502;
        public static int loginField = 2131296503;
        public static int loginLabel = 2131296504;
        public static int logsRecyclerView = 2131296505;
        public static int mainStreamLayout = 2131296506;
        public static int moonButtonView = 2131296517;
        public static int nameTextView = 2131296541;
        public static int okButton = 2131296551;
        public static int onScreenControlsSwitch = 2131296553;
        public static int optionsButtonView = 2131296554;
        public static int overlay = 2131296556;
        public static int passwordField = 2131296563;
        public static int passwordLabel = 2131296564;
        public static int pinEditText = 2131296571;
        public static int pinHelpAfterTextView = 2131296572;
        public static int pinHelpBeforeTextView = 2131296573;
        public static int pinHelpNavigationTextView = 2131296574;
        public static int pinTextInputLayout = 2131296575;
        public static int progressBar = 2131296578;
        public static int ps4VersionGE7RadioButton = 2131296581;
        public static int ps4VersionGE8RadioButton = 2131296582;
        public static int ps4VersionLT7RadioButton = 2131296583;
        public static int ps4VersionRadioGroup = 2131296584;
        public static int ps5RadioButton = 2131296585;
        public static int psButtonView = 2131296586;
        public static int psnAccountIdHelpGroup = 2131296587;
        public static int psnAccountIdHelpTextView = 2131296588;
        public static int psnAccountIdHelpURLTextView = 2131296589;
        public static int psnIdEditText = 2131296590;
        public static int psnIdTextInputLayout = 2131296591;
        public static int pyramidButtonView = 2131296592;
        public static int r1ButtonView = 2131296593;
        public static int r2ButtonView = 2131296594;
        public static int r3ButtonView = 2131296595;
        public static int registButton = 2131296600;
        public static int registerButton = 2131296601;
        public static int registerLabelButton = 2131296602;
        public static int registeredHostTextInputLayout = 2131296603;
        public static int registeredHostTextView = 2131296604;
        public static int resetButton = 2131296605;
        public static int rightAnalogStickView = 2131296608;
        public static int rootLayout = 2131296611;
        public static int saveButton = 2131296614;
        public static int scrollHint = 2131296621;
        public static int settingsFragment = 2131296640;
        public static int shareButton = 2131296641;
        public static int shareButtonView = 2131296642;
        public static int shareLogButton = 2131296643;
        public static int stageTextView = 2131296666;
        public static int startButton = 2131296669;
        public static int stateIndicatorImageView = 2131296672;
        public static int statusTextView = 2131296675;
        public static int subscriptionClockIcon = 2131296680;
        public static int subscriptionTimeLayout = 2131296681;
        public static int subscriptionTimeTextView = 2131296682;
        public static int summaryTextView = 2131296683;
        public static int surfaceView = 2131296684;
        public static int titleTextView = 2131296716;
        public static int toolbar = 2131296719;
        public static int touchpadOnlyFragment = 2131296723;
        public static int touchpadOnlySwitch = 2131296724;
        public static int touchpadView = 2131296725;
        public static int userEmailTextView = 2131296739;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_edit_manual = 2131492892;
        public static int activity_log_viewer = 2131492893;
        public static int activity_login = 2131492894;
        public static int activity_main = 2131492895;
        public static int activity_regist = 2131492896;
        public static int activity_regist_execute = 2131492897;
        public static int activity_settings = 2131492898;
        public static int activity_stream = 2131492899;
        public static int activity_stream_splash = 2131492900;
        public static int dialog_auto_config = 2131492917;
        public static int dialog_key_capture = 2131492918;
        public static int dialog_login_pin = 2131492919;
        public static int dropdown_menu_popup_item = 2131492920;
        public static int fragment_controls = 2131492922;
        public static int fragment_settings_key_remapping = 2131492923;
        public static int fragment_settings_logs = 2131492924;
        public static int fragment_settings_registered_hosts = 2131492925;
        public static int fragment_touchpad_only = 2131492926;
        public static int item_add_host_button = 2131492928;
        public static int item_display_host = 2131492929;
        public static int item_log_file = 2131492930;
        public static int item_log_line = 2131492931;
        public static int item_registered_host = 2131492932;

        private layout() {
        }
    }

    public static final class menu {
        public static int display_host = 2131558400;
        public static int main = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int fourcloudicon = 2131623936;
        public static int fourcloudicon_foreground = 2131623937;
        public static int fourcloudicon_round = 2131623938;
        public static int ic_launcher = 2131623939;
        public static int ic_launcher_round = 2131623940;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_add_manual = 2131755035;
        public static int action_add_manual_save = 2131755036;
        public static int action_connect_cancel_connect = 2131755037;
        public static int action_connect_immediately = 2131755038;
        public static int action_delete = 2131755039;
        public static int action_discover = 2131755040;
        public static int action_edit = 2131755041;
        public static int action_export_settings = 2131755042;
        public static int action_import_cancel = 2131755043;
        public static int action_import_failed_ack = 2131755044;
        public static int action_import_import = 2131755045;
        public static int action_keep = 2131755046;
        public static int action_login_pin_connect = 2131755047;
        public static int action_quit_session = 2131755048;
        public static int action_reconnect = 2131755049;
        public static int action_regist = 2131755050;
        public static int action_regist_discard = 2131755051;
        public static int action_regist_overwrite = 2131755052;
        public static int action_register = 2131755053;
        public static int action_settings = 2131755054;
        public static int action_share_log = 2131755055;
        public static int action_view_log = 2131755056;
        public static int action_wakeup = 2131755057;
        public static int add_manual_regist_on_connect = 2131755058;
        public static int alert_message_delete_manual_host = 2131755059;
        public static int alert_message_delete_registered_host = 2131755060;
        public static int alert_message_import = 2131755061;
        public static int alert_message_import_failed = 2131755062;
        public static int alert_message_login_pin_request = 2131755063;
        public static int alert_message_login_pin_request_incorrect = 2131755064;
        public static int alert_message_session_create_error = 2131755065;
        public static int alert_message_session_quit = 2131755066;
        public static int alert_message_standby_wakeup = 2131755067;
        public static int alert_regist_duplicate = 2131755068;
        public static int alert_title_import = 2131755069;
        public static int app_name = 2131755070;
        public static int display_host_app_title_id = 2131755079;
        public static int display_host_host = 2131755080;
        public static int display_host_id_registered = 2131755081;
        public static int display_host_id_unregistered = 2131755082;
        public static int display_hosts_empty_discovery_off_info = 2131755083;
        public static int display_hosts_empty_discovery_on_info = 2131755084;
        public static int entered_host_invalid = 2131755085;
        public static int hint_add_manual_regist_host = 2131755092;
        public static int hint_regist_host = 2131755093;
        public static int hint_regist_pin = 2131755094;
        public static int hint_regist_psn_account_id = 2131755095;
        public static int hint_regist_psn_online_id = 2131755096;
        public static int key_remapping_apply = 2131755099;
        public static int key_remapping_button_box = 2131755100;
        public static int key_remapping_button_cross = 2131755101;
        public static int key_remapping_button_dpad_down = 2131755102;
        public static int key_remapping_button_dpad_left = 2131755103;
        public static int key_remapping_button_dpad_right = 2131755104;
        public static int key_remapping_button_dpad_up = 2131755105;
        public static int key_remapping_button_l1 = 2131755106;
        public static int key_remapping_button_l2 = 2131755107;
        public static int key_remapping_button_l3 = 2131755108;
        public static int key_remapping_button_moon = 2131755109;
        public static int key_remapping_button_options = 2131755110;
        public static int key_remapping_button_ps = 2131755111;
        public static int key_remapping_button_pyramid = 2131755112;
        public static int key_remapping_button_r1 = 2131755113;
        public static int key_remapping_button_r2 = 2131755114;
        public static int key_remapping_button_r3 = 2131755115;
        public static int key_remapping_button_share = 2131755116;
        public static int key_remapping_button_touchpad = 2131755117;
        public static int key_remapping_instruction = 2131755118;
        public static int key_remapping_press_confirm = 2131755119;
        public static int key_remapping_press_key = 2131755120;
        public static int key_remapping_reset = 2131755121;
        public static int key_remapping_reset_confirm = 2131755122;
        public static int key_remapping_reset_success = 2131755123;
        public static int log_viewer_error_cannot_read = 2131755124;
        public static int log_viewer_error_no_file = 2131755125;
        public static int log_viewer_loading = 2131755126;
        public static int log_viewer_scroll_hint = 2131755127;
        public static int log_viewer_title = 2131755128;
        public static int log_viewer_truncated = 2131755129;
        public static int preferences_audio_output_device_auto = 2131755174;
        public static int preferences_audio_output_device_builtin_speaker = 2131755175;
        public static int preferences_audio_output_device_key = 2131755176;
        public static int preferences_audio_output_device_summary = 2131755177;
        public static int preferences_audio_output_device_title = 2131755178;
        public static int preferences_bitrate_auto = 2131755179;
        public static int preferences_bitrate_key = 2131755180;
        public static int preferences_bitrate_title = 2131755181;
        public static int preferences_button_haptic_enabled_key = 2131755182;
        public static int preferences_button_haptic_enabled_summary = 2131755183;
        public static int preferences_button_haptic_enabled_title = 2131755184;
        public static int preferences_category_title_export = 2131755185;
        public static int preferences_category_title_general = 2131755186;
        public static int preferences_category_title_stream = 2131755187;
        public static int preferences_codec_key = 2131755188;
        public static int preferences_codec_summary_improved = 2131755189;
        public static int preferences_codec_title = 2131755190;
        public static int preferences_codec_title_h264 = 2131755191;
        public static int preferences_codec_title_h265 = 2131755192;
        public static int preferences_codec_title_h265_hdr = 2131755193;
        public static int preferences_controls_overlay_always_visible_key = 2131755194;
        public static int preferences_controls_overlay_always_visible_summary = 2131755195;
        public static int preferences_controls_overlay_always_visible_title = 2131755196;
        public static int preferences_decoder_info_key = 2131755197;
        public static int preferences_decoder_info_summary = 2131755198;
        public static int preferences_decoder_info_title = 2131755199;
        public static int preferences_decoder_type_ffmpeg = 2131755200;
        public static int preferences_decoder_type_key = 2131755201;
        public static int preferences_decoder_type_mediacodec = 2131755202;
        public static int preferences_decoder_type_title = 2131755203;
        public static int preferences_discovery_enabled_key = 2131755204;
        public static int preferences_display_mode_key = 2131755205;
        public static int preferences_display_mode_title = 2131755206;
        public static int preferences_export_settings_key = 2131755207;
        public static int preferences_export_settings_summary = 2131755208;
        public static int preferences_export_settings_title = 2131755209;
        public static int preferences_fps_key = 2131755210;
        public static int preferences_fps_title = 2131755211;
        public static int preferences_fps_title_30 = 2131755212;
        public static int preferences_fps_title_60 = 2131755213;
        public static int preferences_frame_pacing_balanced = 2131755214;
        public static int preferences_frame_pacing_cap_fps = 2131755215;
        public static int preferences_frame_pacing_key = 2131755216;
        public static int preferences_frame_pacing_max_smoothness = 2131755217;
        public static int preferences_frame_pacing_summary = 2131755218;
        public static int preferences_frame_pacing_title = 2131755219;
        public static int preferences_hdr_enabled_key = 2131755220;
        public static int preferences_hdr_enabled_summary = 2131755221;
        public static int preferences_hdr_enabled_title = 2131755222;
        public static int preferences_import_settings_key = 2131755223;
        public static int preferences_import_settings_summary = 2131755224;
        public static int preferences_import_settings_title = 2131755225;
        public static int preferences_key_remapping_key = 2131755226;
        public static int preferences_key_remapping_summary = 2131755227;
        public static int preferences_key_remapping_title = 2131755228;
        public static int preferences_log_verbose_key = 2131755229;
        public static int preferences_log_verbose_summary = 2131755230;
        public static int preferences_log_verbose_title = 2131755231;
        public static int preferences_logs_summary = 2131755232;
        public static int preferences_logs_title = 2131755233;
        public static int preferences_low_latency_drop_late_frames_key = 2131755234;
        public static int preferences_low_latency_drop_late_frames_summary = 2131755235;
        public static int preferences_low_latency_drop_late_frames_title = 2131755236;
        public static int preferences_low_latency_enabled_key = 2131755237;
        public static int preferences_low_latency_enabled_summary = 2131755238;
        public static int preferences_low_latency_enabled_title = 2131755239;
        public static int preferences_low_latency_max_input_size_key = 2131755240;
        public static int preferences_low_latency_max_input_size_summary = 2131755241;
        public static int preferences_low_latency_max_input_size_title = 2131755242;
        public static int preferences_low_latency_priority_key = 2131755243;
        public static int preferences_low_latency_priority_summary = 2131755244;
        public static int preferences_low_latency_priority_title = 2131755245;
        public static int preferences_motion_enabled_key = 2131755246;
        public static int preferences_motion_enabled_summary = 2131755247;
        public static int preferences_motion_enabled_title = 2131755248;
        public static int preferences_network_max_packet_loss_key = 2131755249;
        public static int preferences_network_max_packet_loss_summary = 2131755250;
        public static int preferences_network_max_packet_loss_title = 2131755251;
        public static int preferences_network_max_rtt_key = 2131755252;
        public static int preferences_network_max_rtt_summary = 2131755253;
        public static int preferences_network_max_rtt_title = 2131755254;
        public static int preferences_network_min_bandwidth_1080p_key = 2131755255;
        public static int preferences_network_min_bandwidth_1080p_summary = 2131755256;
        public static int preferences_network_min_bandwidth_1080p_title = 2131755257;
        public static int preferences_network_min_bandwidth_720p_key = 2131755258;
        public static int preferences_network_min_bandwidth_720p_summary = 2131755259;
        public static int preferences_network_min_bandwidth_720p_title = 2131755260;
        public static int preferences_network_quality_mode_auto = 2131755261;
        public static int preferences_network_quality_mode_economy = 2131755262;
        public static int preferences_network_quality_mode_key = 2131755263;
        public static int preferences_network_quality_mode_stable = 2131755264;
        public static int preferences_network_quality_mode_summary = 2131755265;
        public static int preferences_network_quality_mode_title = 2131755266;
        public static int preferences_on_screen_controls_enabled_key = 2131755267;
        public static int preferences_on_screen_controls_summary = 2131755268;
        public static int preferences_performance_profile_compatibility = 2131755269;
        public static int preferences_performance_profile_key = 2131755270;
        public static int preferences_performance_profile_low_latency = 2131755271;
        public static int preferences_performance_profile_optimal = 2131755272;
        public static int preferences_performance_profile_summary = 2131755273;
        public static int preferences_performance_profile_title = 2131755274;
        public static int preferences_performance_profile_ultra_low_latency = 2131755275;
        public static int preferences_pix_fmt_auto = 2131755276;
        public static int preferences_pix_fmt_key = 2131755277;
        public static int preferences_pix_fmt_summary = 2131755278;
        public static int preferences_pix_fmt_title = 2131755279;
        public static int preferences_pix_fmt_yuv420p = 2131755280;
        public static int preferences_pix_fmt_yuv420p10le = 2131755281;
        public static int preferences_pix_fmt_yuv422p = 2131755282;
        public static int preferences_pix_fmt_yuv444p = 2131755283;
        public static int preferences_registered_hosts_summary = 2131755284;
        public static int preferences_registered_hosts_title = 2131755285;
        public static int preferences_renderer_type_gles = 2131755286;
        public static int preferences_renderer_type_key = 2131755287;
        public static int preferences_renderer_type_libplacebo = 2131755288;
        public static int preferences_renderer_type_summary = 2131755289;
        public static int preferences_renderer_type_title = 2131755290;
        public static int preferences_renderer_type_vulkan = 2131755291;
        public static int preferences_resolution_key = 2131755292;
        public static int preferences_resolution_title = 2131755293;
        public static int preferences_resolution_title_1080p = 2131755294;
        public static int preferences_resolution_title_360p = 2131755295;
        public static int preferences_resolution_title_540p = 2131755296;
        public static int preferences_resolution_title_720p = 2131755297;
        public static int preferences_rumble_enabled_key = 2131755298;
        public static int preferences_rumble_enabled_summary = 2131755299;
        public static int preferences_rumble_enabled_title = 2131755300;
        public static int preferences_rumble_target_key = 2131755301;
        public static int preferences_swap_cross_moon_key = 2131755302;
        public static int preferences_swap_cross_moon_summary = 2131755303;
        public static int preferences_swap_cross_moon_title = 2131755304;
        public static int preferences_touchpad_only_enabled_key = 2131755305;
        public static int preferences_touchpad_only_summary = 2131755306;
        public static int preferences_use_low_lag_decoder_key = 2131755307;
        public static int preferences_use_low_lag_decoder_summary = 2131755308;
        public static int preferences_use_low_lag_decoder_title = 2131755309;
        public static int preferences_use_software_decoder_key = 2131755310;
        public static int preferences_use_software_decoder_summary = 2131755311;
        public static int preferences_use_software_decoder_title = 2131755312;
        public static int preferences_vcodec_key = 2131755313;
        public static int preferences_vcodec_summary = 2131755314;
        public static int preferences_vcodec_title = 2131755315;
        public static int preferences_video_decoder_key = 2131755316;
        public static int preferences_video_decoder_summary = 2131755317;
        public static int preferences_video_decoder_title = 2131755318;
        public static int regist_broadcast = 2131755319;
        public static int regist_info_failed = 2131755320;
        public static int regist_info_success = 2131755321;
        public static int regist_option_ps4_ge_7 = 2131755322;
        public static int regist_option_ps4_ge_8 = 2131755323;
        public static int regist_option_ps4_lt_7 = 2131755324;
        public static int regist_option_ps5 = 2131755325;
        public static int regist_pin_instructions_after = 2131755326;
        public static int regist_pin_instructions_ps4_before = 2131755327;
        public static int regist_pin_instructions_ps4_navigation = 2131755328;
        public static int regist_pin_instructions_ps5_before = 2131755329;
        public static int regist_pin_instructions_ps5_navigation = 2131755330;
        public static int regist_pin_invalid = 2131755331;
        public static int regist_psn_account_id_help = 2131755332;
        public static int regist_psn_account_id_help_url = 2131755333;
        public static int regist_psn_account_id_invalid = 2131755334;
        public static int regist_psn_online_id_invalid = 2131755335;
        public static int registered_hosts_empty_info = 2131755336;
        public static int session_logs_empty_info = 2131755338;
        public static int stream_on_screen_controls = 2131755340;
        public static int stream_touchpad_only = 2131755341;
        public static int title_edit_manual = 2131755343;
        public static int title_main = 2131755344;
        public static int title_regist = 2131755345;
        public static int title_settings = 2131755346;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820552;
        public static int AppTheme_AlertDialog = 2131820553;
        public static int AppTheme_AlertDialog_Button = 2131820554;
        public static int AppTheme_AlertDialog_NonMaterial = 2131820555;
        public static int AppTheme_FloatingActionButtonSpeedDial = 2131820556;
        public static int AppTheme_NoActionBar = 2131820557;
        public static int AppTheme_Toolbar = 2131820558;
        public static int MageTheme = 2131820779;
        public static int MageTheme_Button = 2131820780;
        public static int MageTheme_TextAppearanceButton = 2131820781;
        public static int MageTheme_TextAppearanceHeadline1 = 2131820782;
        public static int MageTheme_TextInputStyle = 2131820783;
        public static int MageTheme_TextInputStyle_ExposedDropdownMenu = 2131820784;
        public static int MageTheme_Translucent = 2131820785;
        public static int StreamTheme = 2131820879;

        private style() {
        }
    }

    public static final class styleable {
        public static int AnalogStickView_drawableBase = 0;
        public static int AnalogStickView_drawableHandle = 1;
        public static int AnalogStickView_handleRadius = 2;
        public static int AnalogStickView_radius = 3;
        public static int ButtonView_drawableIdle = 0;
        public static int ButtonView_drawablePressed = 1;
        public static int TouchpadView_drawableIdle = 0;
        public static int TouchpadView_drawablePressed = 1;
        public static int[] AnalogStickView = {R.attr.drawableBase, R.attr.drawableHandle, R.attr.handleRadius, R.attr.radius};
        public static int[] ButtonView = {R.attr.drawableIdle, R.attr.drawablePressed};
        public static int[] TouchpadView = {R.attr.drawableIdle, R.attr.drawablePressed};

        private styleable() {
        }
    }

    public static final class xml {
        public static int filepaths = 2131951616;
        public static int preferences = 2131951617;
        public static int preferences_video_decoder = 2131951618;

        private xml() {
        }
    }
}
