package lv.lanribex.mobile;

/**
 * Layout ids use type byte 0x03 and are passed to setContentView or LayoutInflater.inflate. The 96
 * constants occupy entries 0x0000 to 0x005f (0 to 95) in name order. For example, ab_title is 0
 * because '_' sorts before 'c', and tour_page_6 is 95. The build tools assign this ordering, so
 * adding or renaming a layout file can shift every later number. Refer to layouts only by field
 * name, and recompile every class that uses them after a change.
 */
public final class R$layout {
  public static final int ab_title=0x7f030000;
  public static final int abc_action_bar_decor=0x7f030001;
  public static final int abc_action_bar_decor_include=0x7f030002;
  public static final int abc_action_bar_decor_overlay=0x7f030003;
  public static final int abc_action_bar_home=0x7f030004;
  public static final int abc_action_bar_tab=0x7f030005;
  public static final int abc_action_bar_tabbar=0x7f030006;
  public static final int abc_action_bar_title_item=0x7f030007;
  public static final int abc_action_bar_view_list_nav_layout=0x7f030008;
  public static final int abc_action_menu_item_layout=0x7f030009;
  public static final int abc_action_menu_layout=0x7f03000a;
  public static final int abc_action_mode_bar=0x7f03000b;
  public static final int abc_action_mode_close_item=0x7f03000c;
  public static final int abc_activity_chooser_view=0x7f03000d;
  public static final int abc_activity_chooser_view_include=0x7f03000e;
  public static final int abc_activity_chooser_view_list_item=0x7f03000f;
  public static final int abc_expanded_menu_layout=0x7f030010;
  public static final int abc_list_menu_item_checkbox=0x7f030011;
  public static final int abc_list_menu_item_icon=0x7f030012;
  public static final int abc_list_menu_item_layout=0x7f030013;
  public static final int abc_list_menu_item_radio=0x7f030014;
  public static final int abc_popup_menu_item_layout=0x7f030015;
  public static final int abc_search_dropdown_item_icons_2line=0x7f030016;
  public static final int abc_search_view=0x7f030017;
  public static final int abc_simple_decor=0x7f030018;
  public static final int about_client_service=0x7f030019;
  public static final int about_wrapper=0x7f03001a;
  public static final int activity_account=0x7f03001b;
  public static final int activity_authorize=0x7f03001c;
  public static final int activity_files=0x7f03001d;
  public static final int activity_order_data=0x7f03001e;
  public static final int advanced_search=0x7f03001f;
  public static final int auth_by_lanribex=0x7f030020;
  public static final int auth_by_latvia=0x7f030021;
  public static final int cadaster_object_detail=0x7f030022;
  public static final int cadaster_object_detail_info=0x7f030023;
  public static final int custom_printouts_item=0x7f030024;
  public static final int default_header=0x7f030025;
  public static final int disclaimer=0x7f030026;
  public static final int empty_list=0x7f030027;
  public static final int error_na_objects=0x7f030028;
  public static final int error_na_orders=0x7f030029;
  public static final int expandable_list_item=0x7f03002a;
  public static final int file_dialog=0x7f03002b;
  public static final int file_dialog_item=0x7f03002c;
  public static final int fragment_files=0x7f03002d;
  public static final int fragment_market=0x7f03002e;
  public static final int history_detail=0x7f03002f;
  public static final int history_filter=0x7f030030;
  public static final int history_list_item=0x7f030031;
  public static final int history_list_item_filenames=0x7f030032;
  public static final int layer_item=0x7f030033;
  public static final int list_fragment=0x7f030034;
  public static final int load_more_footer=0x7f030035;
  public static final int login=0x7f030036;
  public static final int map_callout_view=0x7f030037;
  public static final int map_view=0x7f030038;
  public static final int message=0x7f030039;
  public static final int message_wrapper=0x7f03003a;
  public static final int no_gps_message=0x7f03003b;
  public static final int no_internet_message=0x7f03003c;
  public static final int order_data_detail=0x7f03003d;
  public static final int order_detail=0x7f03003e;
  public static final int order_filter=0x7f03003f;
  public static final int order_in_sls_detail=0x7f030040;
  public static final int order_list_item_filenames=0x7f030041;
  public static final int orders_in_sls_filter=0x7f030042;
  public static final int orders_in_sls_list_item=0x7f030043;
  public static final int orders_in_sls_list_item2=0x7f030044;
  public static final int orders_in_sls_list_item_bills=0x7f030045;
  public static final int payment_success_dialog=0x7f030046;
  public static final int progress=0x7f030047;
  public static final int search=0x7f030048;
  public static final int search_advanced_page=0x7f030049;
  public static final int search_empty=0x7f03004a;
  public static final int search_list_item_addresses=0x7f03004b;
  public static final int search_list_item_cadastral_objects=0x7f03004c;
  public static final int search_list_item_orders=0x7f03004d;
  public static final int search_list_item_orders22=0x7f03004e;
  public static final int search_no_results=0x7f03004f;
  public static final int search_results=0x7f030050;
  public static final int send_file=0x7f030051;
  public static final int service_item=0x7f030052;
  public static final int settings=0x7f030053;
  public static final int simple_list_item_1=0x7f030054;
  public static final int simple_spinner_dropdown_item=0x7f030055;
  public static final int sliding_menu=0x7f030056;
  public static final int splash=0x7f030057;
  public static final int support_simple_spinner_dropdown_item=0x7f030058;
  public static final int tour=0x7f030059;
  /**
   * tour_page_1 to tour_page_6 happen to run consecutively from 0x5a to 0x5f. A new layout whose
   * name sorts among them would break that run, so select a page by its own field rather than by
   * counting up from tour_page_1.
   */
  public static final int tour_page_1=0x7f03005a;
  public static final int tour_page_2=0x7f03005b;
  public static final int tour_page_3=0x7f03005c;
  public static final int tour_page_4=0x7f03005d;
  public static final int tour_page_5=0x7f03005e;
  public static final int tour_page_6=0x7f03005f;
}
