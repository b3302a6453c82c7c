/*
 * Runs the login screen. It reads the entered credentials and starts a login task in the
 * background. When the task ends it checks the shared login flag: on success it stores or removes
 * the remembered credentials and opens BaseActivity, otherwise it shows an error toast. With
 * remembered credentials it fills the form and logs in straight away on creation.
 */
package com.JaldeRo.interpals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
	ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getResources().getConfiguration();
		setContentView(R.layout.login_port);
		 // The login button is passed only so that its window token can be used to hide the
		 // keyboard.
		 if(variableBase.getSharedValuesBoolean("rememberMe")){
		   CheckBox cb = (CheckBox) findViewById(R.id.login_remember);
		   TextView user = (TextView) findViewById(R.id.login_user);
		   TextView pass = (TextView) findViewById(R.id.login_password);
		   user.setText(variableBase.getSharedValuesString("username"));
		   pass.setText(variableBase.getSharedValuesString("password"));
		   cb.setChecked(true);
		   login(findViewById(R.id.login_button));
		 }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void login(View view) {
		//Hide the user keyboard
		InputMethodManager inputManager = (InputMethodManager)this.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Without a network no dialog or task is started; only a toast is shown.
		boolean accessable = variableBase.checkNetwork(this);
		if(accessable) {
			dialog = new ProgressDialog(view.getContext());
			dialog.setMessage("Logging in");
		    dialog.show();
		    // Trimmed before sending, so spaces typed around the name or password are ignored.
		    final String username = ((EditText)findViewById(R.id.login_user)).getText().toString().trim();
			final String password = ((EditText)findViewById(R.id.login_password)).getText().toString().trim();
		    final boolean remember = ((CheckBox)findViewById(R.id.login_remember)).isChecked();
			// The result is handled when the task is done, so the screen is not held up meanwhile.
			ParseTasks	loginTask = new ParseTasks() {
			  @Override
			  protected void onPostExecute(Integer result) {
	      dialog.dismiss();
		  if(LoginStatus.getStatus()){
		       // A fresh editor is taken before the stores or removals and committed after them.
		       variableBase.editor = variableBase.preference.edit();
		       // Unticking remember removes all three stored values, so the next start shows an
		       // empty form and no automatic login.
		       if(remember){
			    variableBase.putSharedValuesString("username", username.trim());
			    variableBase.putSharedValuesString("password", password.trim());
			    variableBase.putSharedValuesBoolean("rememberMe", remember);
		       } else {
			    variableBase.removeSharedValues("username");
			    variableBase.removeSharedValues("password");
			    variableBase.removeSharedValues("rememberMe");
		       }
		    	variableBase.editor.commit();
		    	changeScreen();
		   } else {
			   Context context = getApplicationContext();
			   CharSequence text = "Incorrect username/password!\nPlease try again";
			   int duration = Toast.LENGTH_SHORT;

			   Toast toast = Toast.makeText(context, text, duration);
			   toast.show();
		   }
			  }
			};
	      // Remember is sent as the string "1" or "0".
	      loginTask.execute("login", username, password, remember ? "1":"0");
		} else {
			Context context = getApplicationContext();
			   CharSequence text = "No connection!\nPlease connect to a network and try again";
			   int duration = Toast.LENGTH_SHORT;

			   Toast toast = Toast.makeText(context, text, duration);
			   toast.show();
		}
	}
	private void changeScreen(){
		Intent intent = new Intent(this, BaseActivity.class);
		// Set before BaseActivity is started, so the value is in place by the time it opens.
		variableBase.user = ((EditText) findViewById(R.id.login_user)).getText().toString().trim();
		startActivity(intent);
		//The finish is used to end the activity once the other activity is started
		finish();
	}
}
