package android.support.transition;

public final class R
{
  public static final class drawable
  {
    public static final int notification_action_background = 2130838210;
    public static final int notification_bg = 2130838211;
    public static final int notification_bg_low = 2130838212;
    public static final int notification_bg_low_normal = 2130838213;
    public static final int notification_bg_low_pressed = 2130838214;
    public static final int notification_bg_normal = 2130838215;
    public static final int notification_bg_normal_pressed = 2130838216;
    public static final int notification_icon_background = 2130838217;
    public static final int notification_template_icon_bg = 2130839078;
    public static final int notification_template_icon_low_bg = 2130839079;
    public static final int notification_tile_bg = 2130838218;
    public static final int notify_panel_notification_icon_bg = 2130838219;
  }
  
  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131361973;
    public static final int compat_button_inset_vertical_material = 2131361974;
    public static final int compat_button_padding_horizontal_material = 2131361975;
    public static final int compat_button_padding_vertical_material = 2131361976;
    public static final int compat_control_corner_material = 2131361977;
    public static final int notification_action_icon_size = 2131362134;
    public static final int notification_action_text_size = 2131362135;
    public static final int notification_big_circle_margin = 2131362137;
    public static final int notification_content_margin_start = 2131361854;
    public static final int notification_large_icon_height = 2131362138;
    public static final int notification_large_icon_width = 2131362139;
    public static final int notification_main_column_padding_top = 2131361855;
    public static final int notification_media_narrow_margin = 2131361856;
    public static final int notification_right_icon_size = 2131362140;
    public static final int notification_right_side_padding_top = 2131361852;
    public static final int notification_small_icon_background_padding = 2131362141;
    public static final int notification_small_icon_size_as_large = 2131362142;
    public static final int notification_subtext_size = 2131362143;
    public static final int notification_top_pad = 2131362144;
    public static final int notification_top_pad_large_text = 2131362145;
  }
  
  public static final class bool
  {
    public static final int abc_action_bar_embed_tabs = 2131492864;
  }
  
  public static final class id
  {
    public static final int action0 = 2131756069;
    public static final int action_container = 2131756060;
    public static final int action_divider = 2131756073;
    public static final int action_image = 2131756061;
    public static final int action_text = 2131756062;
    public static final int actions = 2131756082;
    public static final int async = 2131755114;
    public static final int blocking = 2131755115;
    public static final int cancel_action = 2131756070;
    public static final int chronometer = 2131756078;
    public static final int end_padder = 2131756084;
    public static final int forever = 2131755116;
    public static final int ghost_view;
    public static final int icon = 2131755156;
    public static final int icon_group = 2131756083;
    public static final int info = 2131756079;
    public static final int italic = 2131755117;
    public static final int line1 = 2131755035;
    public static final int line3 = 2131755036;
    public static final int media_actions = 2131756072;
    public static final int normal = 2131755076;
    public static final int notification_background = 2131756080;
    public static final int notification_main_column = 2131756075;
    public static final int notification_main_column_container = 2131756074;
    public static final int parent_matrix;
    public static final int right_icon = 2131756081;
    public static final int right_side = 2131756076;
    public static final int save_image_matrix;
    public static final int save_non_transition_alpha;
    public static final int save_scale_type;
    public static final int status_bar_latest_event_content = 2131756071;
    public static final int text = 2131755050;
    public static final int text2 = 2131755051;
    public static final int time = 2131756077;
    public static final int title = 2131755054;
    public static final int transition_current_scene;
    public static final int transition_layout_save;
    public static final int transition_position;
    public static final int transition_scene_layoutid_cache = 2131755058;
    public static final int transition_transform;
    
    static
    {
      ghost_view = 2131755031;
      parent_matrix = 2131755038;
      save_image_matrix = 2131755042;
      save_non_transition_alpha = 2131755043;
      save_scale_type = 2131755044;
      transition_current_scene = 2131755055;
      transition_layout_save = 2131755056;
      transition_position = 2131755057;
      transition_transform = 2131755059;
    }
  }
  
  public static final class integer
  {
    public static final int cancel_button_image_alpha = 2131558405;
    public static final int status_bar_notification_info_maxnum = 2131558414;
  }
  
  public static final class layout
  {
    public static final int notification_action = 2130968800;
    public static final int notification_action_tombstone = 2130968801;
    public static final int notification_media_action = 2130968804;
    public static final int notification_media_cancel_action = 2130968805;
    public static final int notification_template_big_media = 2130968806;
    public static final int notification_template_big_media_custom = 2130968807;
    public static final int notification_template_big_media_narrow = 2130968808;
    public static final int notification_template_big_media_narrow_custom = 2130968809;
    public static final int notification_template_custom_big = 2130968810;
    public static final int notification_template_icon_group = 2130968811;
    public static final int notification_template_lines_media = 2130968812;
    public static final int notification_template_media = 2130968813;
    public static final int notification_template_media_custom = 2130968814;
    public static final int notification_template_part_chronometer = 2130968815;
    public static final int notification_template_part_time = 2130968816;
  }
  
  public static final class string
  {
    public static final int status_bar_notification_info_overflow = 2131296287;
  }
  
  public static final class style
  {
    public static final int TextAppearance_Compat_Notification = 2131427474;
    public static final int TextAppearance_Compat_Notification_Info = 2131427475;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131427476;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131427678;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427679;
    public static final int TextAppearance_Compat_Notification_Media = 2131427477;
    public static final int TextAppearance_Compat_Notification_Time = 2131427478;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131427479;
    public static final int TextAppearance_Compat_Notification_Title = 2131427480;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131427481;
    public static final int Widget_Compat_NotificationActionContainer = 2131427482;
    public static final int Widget_Compat_NotificationActionText = 2131427483;
  }
  
  public static final class styleable
  {
    public static final int[] FontFamily = { 2130772249, 2130772250, 2130772251, 2130772252, 2130772253, 2130772254 };
    public static final int FontFamilyFont_font = 1;
    public static final int FontFamilyFont_fontStyle = 0;
    public static final int FontFamilyFont_fontWeight = 2;
    public static final int[] FontFamilyFont = { 2130772255, 2130772256, 2130772257 };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 3;
    public static final int FontFamily_fontProviderFetchStrategy = 4;
    public static final int FontFamily_fontProviderFetchTimeout = 5;
    public static final int FontFamily_fontProviderPackage = 1;
    public static final int FontFamily_fontProviderQuery = 2;
  }
  
  public static final class color
  {
    public static final int notification_action_color_filter = 2131623936;
    public static final int notification_icon_bg_color = 2131624362;
    public static final int notification_material_background_media_default_color = 2131624363;
    public static final int primary_text_default_material_dark = 2131624388;
    public static final int ripple_material_light = 2131624396;
    public static final int secondary_text_default_material_dark = 2131624466;
    public static final int secondary_text_default_material_light = 2131624467;
  }
  
  public static final class attr
  {
    public static final int font = 2130772256;
    public static final int fontProviderAuthority = 2130772249;
    public static final int fontProviderCerts = 2130772252;
    public static final int fontProviderFetchStrategy = 2130772253;
    public static final int fontProviderFetchTimeout = 2130772254;
    public static final int fontProviderPackage = 2130772250;
    public static final int fontProviderQuery = 2130772251;
    public static final int fontStyle = 2130772255;
    public static final int fontWeight = 2130772257;
  }
}
