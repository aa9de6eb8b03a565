/*
 * Shows a username and password form and posts it to the web service's authentication action when
 * the login button is pressed. On success the service's cache is cleared and the login cookies are
 * saved, then the dialog dismisses itself and notifies the listener. Cancelling the dialog reports
 * onLoginCanceled instead. An ErrorResponse keeps the form usable and shows the server message
 * above it, while any other failure replaces the form with a connection-error text. The pending
 * request is cancelled and the soft keyboard is hidden whenever the dialog is dismissed.
 */
package ro.ixvibex.tablet.component.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ro.zenvetia.android.connectivity.http.HttpPostTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.ErrorResponse;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

@SuppressLint("ValidFragment")
public class LoginDialogFragment extends BaseDialogFragment implements HttpRequestListener<String> {

	public static interface LoginListener {
		public void onLoginSuccess();
		public void onLoginCanceled();
	}
	
	private LoginListener loginListener;
	/**
	 * Set while a post is pending; onDismiss cancels it.
	 */
	private HttpPostTask<?> loginRequestTask;
	
	private TextView errorText;
	private EditText usernameText, passwordText;
	private Button loginButton;
	
	public LoginDialogFragment(Context context, LoginListener loginListener) {
		super(context);
		
		this.loginListener = loginListener;
		
		setTitle(context.getString(R.string.login_dialog_title));
		
		// The form is inflated and handed to the base class in the constructor; since the base
		// class keeps and re-attaches the same view, the field references below stay valid when
		// the dialog's view is recreated.
		View loginView = View.inflate(context, R.layout.dialog_login_view, null);
		
		// The width comes from a dimension resource rounded to whole pixels and the height wraps
		// the form; both are applied when the view is created.
		setContentContainerSize(Math.round(context.getResources().getDimension(R.dimen.login_dialog_width)), LayoutParams.WRAP_CONTENT);
		setContentView(loginView);
		
		errorText = (TextView) loginView.findViewById(R.id.errorText);
		usernameText = (EditText) loginView.findViewById(R.id.usernameText);
		passwordText = (EditText) loginView.findViewById(R.id.passwordText);
		loginButton = (Button) loginView.findViewById(R.id.loginButton);
		
		loginButton.setOnClickListener(this);
	}
	
	/**
	 * Only the cancel path reaches here, such as the close button; the dismiss() after a
	 * successful login does not, so success never also reports a cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		
		if(loginListener != null) {
			loginListener.onLoginCanceled();
		}
		
		super.onCancel(dialog);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		if(loginRequestTask != null) {
			loginRequestTask.cancel(true);
		}
		
		loginRequestTask = null;
		
		// The keyboard is hidden using the username field's window token, since either field may
		// have had focus.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usernameText.getWindowToken(), 0);
		
		super.onDismiss(dialog);
	}
	
	private void doLogin() {
		List<NameValuePair> loginFormParams = new ArrayList<NameValuePair>();
		 
		loginFormParams.add(new BasicNameValuePair("username", usernameText.getText().toString()));
		loginFormParams.add(new BasicNameValuePair("password", passwordText.getText().toString()));
		loginFormParams.add(new BasicNameValuePair("do_autologin", "Y"));
		
		loginRequestTask = IxvibexTabletWebService.getInstance(context).postData("https://api.example/index.php?acckey=YOUR_ACCESS_KEY&controller=Authentication&_action=login", this, null, loginFormParams);

		// The button stays disabled until an ErrorResponse re-enables it, so only one post is
		// pending at a time.
		loginButton.setEnabled(false);
		setLoading(true);
	}
	
	@Override
	public void onClick(View v) {
		if(v == loginButton) {
			doLogin();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onDataReceived(HttpRequestTask<String, ?> task, String result) {
		
		// The service's cache is cleared and its login cookies saved before anyone is told of the
		// success.
		IxvibexTabletWebService.getInstance(context).clearCache();
		IxvibexTabletWebService.getInstance(context).saveLoginCookies();
		
		loginRequestTask = null;
		
		// loginRequestTask is already null here, so onDismiss cancels nothing; the listener is
		// notified only after the dialog has closed.
		dismiss();
		
		if(loginListener != null) {
			IxvibexTabletWebService.getInstance(context);
			loginListener.onLoginSuccess();
		}
	}

	@Override
	public void onError(HttpRequestTask<String, ?> task, Object error) {
		
		// Only an ErrorResponse restores the form; for other errors the form is replaced by the
		// message, and the button and request field are left as they were.
		if(error instanceof ErrorResponse) {
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(((ErrorResponse)error).message);
		
			setLoading(false);
			loginButton.setEnabled(true);
			
			loginRequestTask = null;
		} else {
			setLoading(false);
			setCenterText(context.getString(R.string.connection_error));
		}
	}
}
