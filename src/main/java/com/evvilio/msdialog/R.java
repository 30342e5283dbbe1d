package com.evvilio.msdialog;

public final class R {
	public static final class anim {
		public static final int actionsheet_dialog_in = 2130771978;
		public static final int actionsheet_dialog_out = 2130771979;
	}
	public static final class color {
		public static final int act_line = 2131034143;
		public static final int act_def_bg = 2131034142;
		public static final int act_sel_bg = 2131034144;
		public static final int def_message_color = 2131034167;
		public static final int def_title_color = 2131034168;
	}
	public static final class drawable {
		public static final int shap_alertdialog_bg = 2131165455;
		public static final int alertdialog_single_selector = 2131165280;
		public static final int alertdialog_left_selector = 2131165278;
		public static final int alertdialog_right_selector = 2131165279;
		public static final int actionsheet_bottom_selector = 2131165273;
		public static final int actionsheet_middle_selector = 2131165274;
		public static final int actionsheet_single_selector = 2131165275;
		public static final int actionsheet_top_selector = 2131165276;
	}
	public static final class id {
		public static final int sLayout_content = 2131231165;
		public static final int lLayout_content = 2131230997;
		public static final int img_line = 2131230928;
		public static final int btn_left = 2131230808;
		public static final int btn_right = 2131230816;
		public static final int et_text = 2131230891;

		public static final int bt_left = 2131230796;
		public static final int bt_right = 2131230797;

		public static final int txt_cancel = 2131231337;

		public static final int txt_title = 2131231339;
		public static final int txt_msg = 2131231338;
	}
	public static final class style {

		public static final int AlertDialogStyle = 2131623940;

		public static final int ActionSheetDialogStyle = 2131623937;

		public static final int ActionSheetDialogAnimation = 2131623936;
	}
	public static final class dimen {
		public static final int jiaodu = 2131099785;
	}
	public static final class layout {
		public static final int view_action_sheet_dialog = 2131361940;
		public static final int view_alert_dialog = 2131361941;
		public static final int view_alert_edit_dialog = 2131361942;
	}
	public static final class string {
		public static final int app_name = 2131558436;
	}
}
