package com.gk.lbc.address;

public final class R {

	public static final class layout {
		public static final int cga_city_list_item=0x7f0a0046;
		public static final int cga_city_listview=0x7f0a0047;
	};
	public static final class id {
		/**ListView*/
		public static final int cga_listview=0x7f080066;
		public static final int cga_title_bt_left=0x7f080067;
	}
	public static final class drawable {
		public static final int cga_bg00=0x7f070082;
		public static final int cga_setting_line=0x7f070083;
		public static final int cga_title_back=0x7f070084;
		public static final int cga_title_bg=0x7f070085;
	}
	
	public static final class raw {
		public static final int cga_db_weather =0x7f0d0001;
	};

	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f06004a;
		public static final int activity_vertical_margin=0x7f06004b;
	};

	public static final class string {
		public static final int action_settings=0x7f0e001f;
		public static final int app_name=0x7f0e0020;
		public static final int hello_world=0x7f0e0060;
	};

	public static final class style {
		public static final int AppBaseTheme=0x7f0f0005;
		public static final int AppTheme=0x7f0f0006;
	};

	public static final class color{
	
		public static final int cgw_bg=0x7f050036;
	}
}
