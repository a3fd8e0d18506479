/*
 * Holds a table of named int constants, one per layout entry, that other code reads by field name.
 * Within each run the values rise by one in field order. For example, 2131427328 through
 * 2131427355 form one run, and the values then jump to 2131427376 and to later runs. Some fields
 * get their value inline and the rest get it in the static block, which changes how other classes
 * see them.
 */
package app.res;

/**
 * Declared final so it cannot be subclassed, and every member is a static field.
 */
public final class LayoutResources {
    /**
     * This is a blank final with no initializer, so it is not a compile-time constant. Its value
     * comes from the static block, and reading it from another class forces this class to
     * initialize first.
     */
    public static final int abc_action_bar_title_item;
    /**
     * Initialized inline with a literal, so the compiler copies 2131427329 into each class that
     * reads it, and changing the value needs those classes recompiled. Unlike the blank finals, it
     * can serve as a switch case label.
     */
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = 2131427334;
    public static final int abc_activity_chooser_view_list_item = 2131427335;
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_alert_dialog_title_material = 2131427338;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131427348;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131427354;
    public static final int abc_tooltip;
    /**
     * The sequence breaks here, jumping from 2131427355 to 2131427376, so code must not infer a
     * field's value from its neighbour's.
     */
    public static final int custom_dialog = 2131427376;
    public static final int notification_action = 2131427424;
    public static final int notification_action_tombstone = 2131427425;
    public static final int notification_template_custom_big = 2131427432;
    public static final int notification_template_icon_group = 2131427433;
    public static final int notification_template_part_chronometer = 2131427437;
    public static final int notification_template_part_time = 2131427438;
    public static final int select_dialog_item_material = 2131427439;
    public static final int select_dialog_multichoice_material = 2131427440;
    public static final int select_dialog_singlechoice_material = 2131427441;
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Each blank final must be assigned exactly once, or the class fails to compile. For
        // example, abc_action_bar_title_item gets 2131427328, one below the inline
        // abc_action_bar_up_container, which keeps the field-order sequence unbroken.
        abc_action_bar_title_item = 2131427328;
        abc_action_menu_item_layout = 2131427330;
        abc_action_menu_layout = 2131427331;
        abc_action_mode_close_item_material = 2131427333;
        abc_cascading_menu_item_layout = 2131427339;
        abc_dialog_title_material = 2131427340;
        abc_expanded_menu_layout = 2131427341;
        abc_list_menu_item_checkbox = 2131427342;
        abc_list_menu_item_icon = 2131427343;
        abc_list_menu_item_layout = 2131427344;
        abc_list_menu_item_radio = 2131427345;
        abc_popup_menu_header_item_layout = 2131427346;
        abc_popup_menu_item_layout = 2131427347;
        abc_screen_simple = 2131427349;
        abc_screen_simple_overlay_action_mode = 2131427350;
        abc_screen_toolbar = 2131427351;
        abc_search_dropdown_item_icons_2line = 2131427352;
        abc_search_view = 2131427353;
        abc_tooltip = 2131427355;
        // The value 2131427443 skips 2131427442, which comes after
        // select_dialog_singlechoice_material's 2131427441, so this table does not cover every
        // value in its range.
        support_simple_spinner_dropdown_item = 2131427443;
    }
}
