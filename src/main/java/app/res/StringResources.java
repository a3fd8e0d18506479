/*
 * Holds named int constants for string entries and follows the same split as the layout table.
 * Values run in field order from 2131623936 to 2131623962, then jump to 2131624078 and 2131624088.
 * Fields with inline literals are compile-time constants that get copied into the classes that
 * read them, while the blank finals get their values when the static block runs.
 */
package app.res;

public final class StringResources {
    public static final int abc_action_bar_home_description = 2131623936;
    /**
     * This blank final gets 2131623937 in the static block, which sits between its inline
     * neighbours 2131623936 and 2131623938.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131623954;
    public static final int abc_searchview_description_clear = 2131623955;
    public static final int abc_searchview_description_query = 2131623956;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131623958;
    public static final int abc_searchview_description_voice = 2131623959;
    public static final int abc_shareactionprovider_share_with = 2131623960;
    public static final int abc_shareactionprovider_share_with_application = 2131623961;
    public static final int abc_toolbar_collapse_description = 2131623962;
    /**
     * After 2131623962 the values skip ahead to 2131624078, so the run is not contiguous past this
     * point.
     */
    public static final int search_menu_title = 2131624078;
    public static final int status_bar_notification_info_overflow = 2131624088;

    static {
        // Each assignment runs once during class initialization, before any of these fields can be
        // read from outside. For example, abc_menu_alt_shortcut_label through
        // abc_prepend_shortcut_label take 2131623944 to 2131623953 in field order, and every value
        // in this table is distinct.
        abc_action_bar_up_description = 2131623937;
        abc_menu_alt_shortcut_label = 2131623944;
        abc_menu_ctrl_shortcut_label = 2131623945;
        abc_menu_delete_shortcut_label = 2131623946;
        abc_menu_enter_shortcut_label = 2131623947;
        abc_menu_function_shortcut_label = 2131623948;
        abc_menu_meta_shortcut_label = 2131623949;
        abc_menu_shift_shortcut_label = 2131623950;
        abc_menu_space_shortcut_label = 2131623951;
        abc_menu_sym_shortcut_label = 2131623952;
        abc_prepend_shortcut_label = 2131623953;
        abc_searchview_description_search = 2131623957;
    }
}
