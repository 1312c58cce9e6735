package www.game;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class com_2 {
	public static void game(Context con){
		String t = "";
		String v = "";
		String c = "";
		String g = "";
		// Each fragment wraps empty text, so the combined markup carries no visible characters.
		t = "<font color='#FB0E00'>" + "" + "</font>";//红
		v = "<font color='#1400FB'>" + "" + "</font>";//蓝
		c = "<font color='#'>" + "" + "</font>";
		g = "<font color='#'>" + "" + "</font>";
		String WW=""+t+v+c+g;
		Toast.makeText(con,Html.fromHtml(WW), Toast.LENGTH_LONG);
		String SS=""+t+v+c+g;
	}
}
