/*
 * Integer string-resource IDs that callers pass to Android lookups such as Context.getString, as
 * ServerListLoader does with error_nonetwork for its no-network error. Most fields carry their
 * value inline and are compile-time constants; the rest are blank finals that the static block
 * assigns once when the class initializes. Fields are listed by name in text order, not by value.
 */
package com.sdk.vpn;

/**
 * Holds only static final fields, so no value can change after class initialization, and there is
 * no instance state.
 */
public final class StringResources {
	/**
	 * An inline value makes this a compile-time constant, which javac copies into each class that
	 * reads it; after a number here changes, those classes must be recompiled or they keep the old
	 * value.
	 */
	public static final int action_settings = 2131099808;
	public static final int app_id = 2131099683;
	public static final int app_name = 2131099807;
	public static final int bouncy_castle = 2131099693;
	/**
	 * Blank final with no initializer here: the static block must assign it exactly once or
	 * compilation fails. It is not a compile-time constant, so readers fetch it at run time and
	 * cannot use it as a switch case label.
	 */
	public static final int building_configration;
	public static final int built_by;
	public static final int cert_from_keystore;
	public static final int copyright_blinktgui = 2131099684;
	public static final int copyright_bouncycastle = 2131099694;
	public static final int copyright_openssl = 2131099687;
	public static final int copyright_openstreetmaps = 2131099697;
	public static final int copyright_others = 2131099794;
	public static final int copyright_slidingmenu = 2131099699;
	public static final int copyright_twitter4j = 2131099701;
	public static final int custom_route_format_error;
	public static final int debug_build;
	public static final int dns_add_error;
	public static final int dns_domain_info;
	public static final int dns_server_info;
	public static final int error;
	/**
	 * error_code_1 gets its value in the static block, while every other error_code_ field is an
	 * inline constant, so of that group it alone cannot appear as a switch case label.
	 */
	public static final int error_code_1;
	/**
	 * The number in an error_code_ name is part of the identifier only; the field holds a resource
	 * ID, so error_code_10 is 2131099824, not 10. Text order puts error_code_10001 through
	 * error_code_10026 between error_code_10 and error_code_11.
	 */
	public static final int error_code_10 = 2131099824;
	public static final int error_code_10001 = 2131099853;
	public static final int error_code_10021 = 2131099854;
	public static final int error_code_10022 = 2131099855;
	public static final int error_code_10023 = 2131099856;
	public static final int error_code_10024 = 2131099857;
	public static final int error_code_10025 = 2131099858;
	public static final int error_code_10026 = 2131099859;
	public static final int error_code_11 = 2131099825;
	public static final int error_code_12 = 2131099826;
	public static final int error_code_1700 = 2131099849;
	public static final int error_code_19 = 2131099827;
	public static final int error_code_20 = 2131099828;
	public static final int error_code_21 = 2131099829;
	public static final int error_code_22 = 2131099830;
	public static final int error_code_23 = 2131099831;
	public static final int error_code_24 = 2131099832;
	public static final int error_code_26 = 2131099833;
	public static final int error_code_27 = 2131099834;
	public static final int error_code_28 = 2131099835;
	public static final int error_code_29 = 2131099836;
	public static final int error_code_2901 = 2131099850;
	public static final int error_code_3 = 2131099819;
	public static final int error_code_3101 = 2131099851;
	public static final int error_code_3102 = 2131099852;
	public static final int error_code_4 = 2131099820;
	public static final int error_code_601 = 2131099837;
	public static final int error_code_602 = 2131099838;
	public static final int error_code_603 = 2131099839;
	public static final int error_code_604 = 2131099840;
	public static final int error_code_605 = 2131099841;
	public static final int error_code_606 = 2131099842;
	public static final int error_code_609 = 2131099843;
	public static final int error_code_610 = 2131099844;
	public static final int error_code_611 = 2131099845;
	public static final int error_code_7 = 2131099821;
	public static final int error_code_8 = 2131099822;
	public static final int error_code_800 = 2131099846;
	public static final int error_code_801 = 2131099847;
	public static final int error_code_802 = 2131099848;
	public static final int error_code_9 = 2131099823;
	/**
	 * error_empty_username through getproxy_error are blank finals, and the static block assigns
	 * them in the same name order as here.
	 */
	public static final int error_empty_username;
	public static final int error_nonetwork;
	public static final int error_rsa_sign;
	public static final int getproxy_error;
	public static final int googlemaps = 2131099695;
	public static final int ip_not_cidr;
	public static final int ipv4_format_error;
	public static final int jelly_keystore_alphanumeric_bug;
	public static final int keychain_access;
	public static final int keychain_nocacert;
	public static final int last_openvpn_tun_config;
	public static final int local_ip_info;
	/**
	 * The login_progress_ IDs are inline constants whose values do not follow name order:
	 * login_progress_network_state is 2131099811, the lowest of the seven, though it sorts sixth.
	 */
	public static final int login_progress_adding_device = 2131099814;
	public static final int login_progress_checking_device = 2131099812;
	public static final int login_progress_creating_account = 2131099813;
	public static final int login_progress_getting_region_list = 2131099815;
	public static final int login_progress_getting_usage = 2131099816;
	public static final int login_progress_network_state = 2131099811;
	public static final int login_progress_signing_in = 2131099817;
	public static final int lzo = 2131099689;
	public static final int lzo_copyright = 2131099686;
	public static final int minidump_generated;
	public static final int mobile_info;
	public static final int mobile_info_extended;
	public static final int netstatus;
	public static final int no_error_found;
	public static final int no_keystore_cert_selected;
	public static final int no_vpn_support_image;
	/**
	 * Both notifcation_title_ fields and the two notification_ fields near them are blank finals
	 * set in the static block, while notification_main_template and notification_sub_template are
	 * inline constants.
	 */
	public static final int notifcation_title_connecting;
	public static final int notifcation_title_not_connected;
	public static final int notification_connecting;
	public static final int notification_main_template = 2131099738;
	public static final int notification_not_connected;
	public static final int notification_sub_template = 2131099739;
	public static final int official_build;
	public static final int openssl = 2131099690;
	public static final int openstreetmaps = 2131099696;
	public static final int opentun_no_ipaddr;
	public static final int openvpn = 2131099688;
	public static final int openvpn_for_android = 2131099691;
	public static final int opevpn_copyright = 2131099685;
	public static final int password = 2131099764;
	public static final int pkcs12_file_encryption_key = 2131099762;
	public static final int private_key_password = 2131099763;
	public static final int route_not_cidr;
	public static final int route_not_netip;
	public static final int route_rejected;
	public static final int routes_info;
	public static final int routes_info6;
	public static final int session_ipv4string;
	public static final int session_ipv6string;
	public static final int slidingmenu = 2131099698;
	public static final int start_vpn_ticker = 2131099802;
	public static final int start_vpn_title = 2131099801;
	/**
	 * The state_ fields mix both forms: state_auth_failed, state_connected, state_connecting,
	 * state_hotspot and state_nonetwork take their values in the static block, and the other
	 * eleven are inline constants.
	 */
	public static final int state_add_routes = 2131099777;
	public static final int state_assign_ip = 2131099789;
	public static final int state_auth = 2131099791;
	public static final int state_auth_failed;
	public static final int state_connected;
	public static final int state_connecting;
	public static final int state_disconnected = 2131099779;
	public static final int state_exiting = 2131099781;
	public static final int state_get_config = 2131099788;
	public static final int state_hotspot;
	public static final int state_nonetwork;
	public static final int state_noprocess = 2131099787;
	public static final int state_reconnecting = 2131099780;
	public static final int state_resolve = 2131099782;
	public static final int state_tcp_connect = 2131099783;
	public static final int state_wait = 2131099790;
	public static final int statusline_bytecount;
	public static final int surfeasy_optimized;
	/**
	 * Every text_icon_ ID is an inline constant, so any of them may serve as a switch case label.
	 */
	public static final int text_icon_about = 2131099711;
	public static final int text_icon_add_device = 2131099722;
	public static final int text_icon_checked = 2131099710;
	public static final int text_icon_chevron_down = 2131099718;
	public static final int text_icon_completed_reward = 2131099719;
	public static final int text_icon_confirm_email = 2131099726;
	public static final int text_icon_email = 2131099728;
	public static final int text_icon_email_link = 2131099732;
	public static final int text_icon_eye_slash = 2131099717;
	public static final int text_icon_facebook = 2131099729;
	public static final int text_icon_follow_twitter = 2131099725;
	public static final int text_icon_give_feedback = 2131099727;
	public static final int text_icon_info = 2131099707;
	public static final int text_icon_login_email = 2131099733;
	public static final int text_icon_login_name = 2131099734;
	public static final int text_icon_login_password = 2131099735;
	public static final int text_icon_notification = 2131099737;
	public static final int text_icon_notification_delete = 2131099736;
	public static final int text_icon_paste = 2131099731;
	public static final int text_icon_power = 2131099714;
	public static final int text_icon_privacy = 2131099713;
	public static final int text_icon_region = 2131099706;
	public static final int text_icon_register = 2131099705;
	public static final int text_icon_reward_upgrade = 2131099720;
	public static final int text_icon_rocket = 2131099715;
	public static final int text_icon_signout = 2131099709;
	public static final int text_icon_spread_love = 2131099721;
	public static final int text_icon_support = 2131099708;
	public static final int text_icon_tachometer = 2131099716;
	public static final int text_icon_terms = 2131099712;
	public static final int text_icon_twitter = 2131099730;
	public static final int text_icon_upgrade = 2131099704;
	public static final int text_icon_use_5days = 2131099723;
	public static final int text_icon_use_region = 2131099724;
	public static final int title_activity_main = 2131099702;
	public static final int title_activity_settings = 2131099703;
	public static final int tun_error_helpful;
	public static final int tun_open_error;
	public static final int twitter4j = 2131099700;
	public static final int unknown_state;
	public static final int using_proxy;
	public static final int version_info = 2131099758;
	public static final int warn_no_dns;

	static {
		// Runs once, when the JVM first initializes this class and before any code can read these
		// fields; each assignment must name a blank final declared above, and each blank final
		// must be assigned here exactly once, or the class fails to compile.
		building_configration = 2131099765;
		built_by = 2131099796;
		cert_from_keystore = 2131099766;
		custom_route_format_error = 2131099743;
		debug_build = 2131099797;
		dns_add_error = 2131099772;
		dns_domain_info = 2131099751;
		dns_server_info = 2131099750;
		error = 2131099747;
		error_code_1 = 2131099818;
		error_empty_username = 2131099761;
		// error_nonetwork is what sendRequest passes to Context.getString for the -13 error it
		// reports when no network is connected; readers get this value at run time from this
		// assignment.
		error_nonetwork = 2131099809;
		error_rsa_sign = 2131099770;
		getproxy_error = 2131099773;
		ip_not_cidr = 2131099754;
		ipv4_format_error = 2131099742;
		jelly_keystore_alphanumeric_bug = 2131099793;
		keychain_access = 2131099757;
		keychain_nocacert = 2131099768;
		last_openvpn_tun_config = 2131099748;
		local_ip_info = 2131099749;
		minidump_generated = 2131099775;
		mobile_info = 2131099769;
		mobile_info_extended = 2131099795;
		netstatus = 2131099767;
		no_error_found = 2131099741;
		no_keystore_cert_selected = 2131099740;
		no_vpn_support_image = 2131099759;
		notifcation_title_connecting = 2131099804;
		notifcation_title_not_connected = 2131099803;
		notification_connecting = 2131099805;
		notification_not_connected = 2131099806;
		official_build = 2131099798;
		opentun_no_ipaddr = 2131099760;
		route_not_cidr = 2131099755;
		route_not_netip = 2131099756;
		route_rejected = 2131099744;
		routes_info = 2131099752;
		routes_info6 = 2131099753;
		session_ipv4string = 2131099799;
		session_ipv6string = 2131099800;
		state_auth_failed = 2131099784;
		state_connected = 2131099778;
		state_connecting = 2131099776;
		state_hotspot = 2131099786;
		state_nonetwork = 2131099785;
		statusline_bytecount = 2131099792;
		surfeasy_optimized = 2131099810;
		tun_error_helpful = 2131099745;
		tun_open_error = 2131099746;
		unknown_state = 2131099692;
		using_proxy = 2131099774;
		warn_no_dns = 2131099771;
	}
}
