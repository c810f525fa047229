package com.selverel.makeup.base.common;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * FlurryTracking contains the methods for all the Flurry-tracking calls, kept together in one place.
 */
public class FlurryTracking {
	
	/**
	 * When the user presses a button in the Take/Select Photo Options dialog we track it. 
	 * @param whichStr the button's key (camera, gallery, etc)
	 */
	public static void newPhotoOptionSelected(String whichStr)
	{
		// Each event in this class carries at most one parameter, so a fresh one-entry map is
		// built per call and never shared between events.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("option", whichStr);
		
		FlurryAgent.logEvent("new_photo_option_selected", map);	
	}
	
	/**
	 * When the user presses a button in the Share Options dialog we track it. 
	 * @param whichStr the button's key (email, facebook, etc)
	 */
	public static void shareOptionSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("option", whichStr);
		
		FlurryAgent.logEvent("share_option_selected", map);	
	}
	
	/**
	 * When the user presses a button in the Shade Finder we track it. 
	 * @param whichStr the button's key
	 */
	public static void shadeFinderOptionSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("option", whichStr);
		
		FlurryAgent.logEvent("shade_finder_option_selected", map);	
	}

	/**
	 * When the user selects the 'Go Premium' button.
	 */
	public static void premiumSelected() {
		// Logged without parameters, so only the number of presses is recorded.
		FlurryAgent.logEvent("premium_purchase_selected");
	}
	
	/**
	 * When the user selects a color in the Color Picker of the FreeDraw tool.
	 * @param c the color
	 */
	public static void crayonColorSelected(int c)
	{
		HashMap<String, String> map = new HashMap<String, String>();
        // The colour int is sent as a signed decimal, so colours with the top alpha bit set come
        // out negative, e.g. opaque red 0xFFFF0000 becomes "-65536".
		map.put("color", "" + c);
		// The same map is logged under two event names, so one pick counts in both
		// crayon_color_selected and color_selected.
		FlurryAgent.logEvent("crayon_color_selected", map);
		FlurryAgent.logEvent("color_selected", map);
	}
	
	/**
	 * When the user selects a pen size in the FreeDraw tool.
	 * @param size the size of the pen
	 */
	public static void crayonSizeSelected(int size)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("size", "" + size);
		
		FlurryAgent.logEvent("crayon_size_selected", map);		
	}
	
	/**
	 * When the user selects an extra menu option (such as about, rate us, etc.)
	 * @param whichStr the key for the menu option
	 */
	public static void extraMenuSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("extra_menu", whichStr);
		
		FlurryAgent.logEvent("extra_menu_selected", map);	
	}
	
	/**
	 * When the user selects the Compare Mode toggle button.
	 * @param whichStr the mode selected
	 */
	public static void compareModeSelected(String whichStr) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mode", whichStr);
		
		FlurryAgent.logEvent("compare_mode_selected", map);			
	}
	
	/**
	 * When the user selects a Sample/Stock Model.
	 * @param modelStr the name of the model selected
	 */
	public static void modelSelected(String modelStr) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("model", modelStr);
		
		FlurryAgent.logEvent("model_selected", map);			
	}
	
	/**
	 * When the user selects a Look
	 * @param id the numeric ID of the Look selected
	 */
	public static void looksSelected(int id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("look_id", ""+id);
		
		FlurryAgent.logEvent("looks_selected", map);			
	}
	

	/**
	 * When the user selects a Hairstyle
	 * @param id the numeric ID of the Hairstyle selected
	 */
	public static void hairstyleSelected(int id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("hairstyle_id", ""+id);
		
		FlurryAgent.logEvent("hairstyle_selected", map);			
	}
	
	/**
	 * When the user selects a Product
	 * @param id the numeric ID of the Product selected
	 */
	public static void productSelected(int id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("product_id", ""+id);
		
		FlurryAgent.logEvent("product_selected", map);			
	}
	
	/**
	 * When the user selects a Hair Color
	 * @param whichStr the key of the Hair Color selected
	 */
	public static void hairColorSelected(String whichStr) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("hair_color", whichStr);
		
		FlurryAgent.logEvent("hair_color_selected", map);			
	}
	
	/**
	 * When the user selects a Filter
	 * @param whichStr the key of the Filter
	 */
	public static void filterSelected(String whichStr) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("filter", whichStr);
		
		FlurryAgent.logEvent("filter_selected", map);			
	}		
	
	/**
	 * When the user selects an Updates option, such as triggering a new download.
	 * @param whichStr the button's key
	 */
	public static void updateOptionSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("option", whichStr);
		
		FlurryAgent.logEvent("update_option_selected", map);	
	}
	
	/**
	 * When the user selects a Wheel Menu (main)
	 * @param whichStr the button's key
	 */
	public static void wheelMainMenuSelected(String whichStr) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Main and makeup wheel picks share the event name wheel_menu and differ only by parameter
		// key, main here and makeup below.
		map.put("main",whichStr);

		FlurryAgent.logEvent("wheel_menu",map);
	}
	
	/**
	 * When the user selects a Wheel Menu (makeup)
	 * @param whichStr the button's key
	 */
	public static void wheelMakeupMenuSelected(String whichStr) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("makeup",whichStr);

		FlurryAgent.logEvent("wheel_menu",map);
	}
	
	/**
	 * When an Admob ad is displayed.
	 * @param index the position of the placement
	 */
	public static void admobPlacement(int index) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("position",""+index);
		
		FlurryAgent.logEvent("admob_placement",map);
	}	
	
	
	public static void userWentToAppStore(String appKey) {
		// The key is part of the event name, so each app key is counted as a separate event with
		// no parameters.
		FlurryAgent.logEvent("opened_app_store_for_"+appKey);
	}
	
	public static void userStartedApp(String app) {
		// As above, each app value produces its own event name.
		FlurryAgent.logEvent("user_started_app_"+app);
	}
	
	public static void userPressedTierUpButtonForKey(String appKey, String actionType, boolean performedAction) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The parameter key is actionType itself and the value is "true" or "false", e.g.
		// {share=true} under tier_up_pressed_ followed by the app key.
		map.put(actionType, ""+performedAction);
		FlurryAgent.logEvent("tier_up_pressed_"+appKey,map);
	}
}
