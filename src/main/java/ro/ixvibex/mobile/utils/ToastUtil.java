/*
 * Shows long toasts through one reused static Toast. The Toast is built with the first caller's
 * context and gets new text on each call.
 */
package ro.ixvibex.mobile.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToastMessage(Context ctx, String msg)
	{
		if(toast==null)
		{
			toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
		}
		toast.setText(msg);
		toast.show();	
	}
	
	private static Toast toast = null;
}
