/*
 * Concatenates four HTML font spans into one string, parses it with Html.fromHtml and builds a
 * long-duration Toast from the styled text for the given Context.
 */
package www.game;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class com_2 {
	public static void game(Context con){
		String t = "<font color='#FB0E00'>" + "" + "</font>";//红
		String v = "<font color='#1400FB'>" + "" + "</font>";//蓝
		String c = "<font color='#'>" + "" + "</font>";
		String g = "<font color='#'>" + "" + "</font>";
		String WW=""+t+v+c+g;
		Toast.makeText(con,Html.fromHtml(WW), Toast.LENGTH_LONG);
	}
}
