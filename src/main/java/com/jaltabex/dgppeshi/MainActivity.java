/*
 * Handles login by phone number and password. A user with a stored session is sent straight to
 * DashboardActivity. Otherwise the login button sends the trimmed inputs to the server. A success
 * reply is unpacked into the session, including the duty status that DashboardActivity later
 * reads, and the dashboard opens as a fresh task.
 */
package com.jaltabex.dgppeshi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltabex.dgppeshi.model.WorkerModel;
import com.jaltabex.dgppeshi.sessionmanager.SessionManager;
import com.jaltabex.dgppeshi.utilis.ProgressDailog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    EditText username, password;
    Button login;
    SessionManager session;

    private ProgressDailog progressDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // session class instance
        session = new SessionManager(getApplicationContext());

        // finish() only schedules the close, so the rest of onCreate still runs after the
        // dashboard is started.
        if (session.isLoggedIn()) {
            Intent intent = new Intent(MainActivity.this, DashboardActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "LogIn", Toast.LENGTH_SHORT).show();
        }
        progressDailog = new ProgressDailog(MainActivity.this);
        initFun();

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so leading or trailing spaces are not sent.
                String username1 = username.getText().toString().trim();
                String password1 = password.getText().toString().trim();
                loginProcess(username1, password1);
            }
        });


    }

    private void loginProcess(String username, String password) {
        progressDailog.showDailog();
        // Both values are passed through Uri.encode, so characters such as & or spaces cannot
        // break the query string.
        Ion.with(this)
                .load("http://app-server.example/dgp/peshi/Login.php?phonenumber=" + Uri.encode(username) + "&password=" + Uri.encode(password))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (e == null) {
                            // The plain reply "mismatch" means the credentials were rejected. Any
                            // other reply is parsed as JSON.
                            if (result.equals("mismatch")) {
                                progressDailog.dismissDailog();
                                Toast.makeText(MainActivity.this, "Login Failed.Try Again!", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONArray jsonArray = new JSONArray(result);
                                    // Success means the first inner array is non-empty. The user
                                    // record is then the first object of the second inner array,
                                    // so a reply such as [[x],[{...}]] logs in and [[],...] does
                                    // not.
                                    JSONArray detailsarray = jsonArray.getJSONArray(0);
                                    if (detailsarray.length() > 0) {
                                        JSONArray detailsarray1 = jsonArray.getJSONArray(1);
                                        JSONObject object = detailsarray1.getJSONObject(0);
                                        WorkerModel workerModel = new WorkerModel();
                                        workerModel.setUsername(object.getString("name"));
                                        workerModel.setPhonenumber(object.getString("phonenumber"));
                                        workerModel.setPassword(object.getString("password"));
                                        workerModel.setImage(object.getString("image"));
                                        workerModel.setWorkplace(object.getString("workplace"));
                                        workerModel.setStatus(object.getString("status"));
                                        workerModel.setDesignation(object.getString("designation"));

                                        // Stores the user's details in the session for later
                                        // launches and for DashboardActivity.
                                        session.createLoginSession(object.getString("name"), object.getString("phonenumber"), object.getString("password"), object.getString("image"), object.getString("workplace"));
                                        // Status is stored separately, and DashboardActivity's
                                        // checkthestatus uses it to set the duty switch.
                                        session.setStatus(object.getString("status"));
                                        Toast.makeText(MainActivity.this, "Login Success", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(MainActivity.this, DashboardActivity.class);
                                        // NEW_TASK together with CLEAR_TASK removes this screen
                                        // from the back stack, so back from the dashboard does not
                                        // return to login.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        progressDailog.dismissDailog();
                                    } else {
                                        progressDailog.dismissDailog();
                                        Toast.makeText(MainActivity.this, "Login Failed.Try Again!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e1) {
                                    // A malformed reply shows the same failure message as wrong
                                    // credentials.
                                    progressDailog.dismissDailog();
                                    Toast.makeText(MainActivity.this, "Login Failed.Try Again!", Toast.LENGTH_SHORT).show();
                                    e1.printStackTrace();
                                }

                            }
                        } else {
                            // Network errors also end in the generic failure toast.
                            progressDailog.dismissDailog();
                            Toast.makeText(MainActivity.this, "Login Failed.Try Again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Binds the two inputs and the button; this must run before the click listener is attached.
     */
    private void initFun() {
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
    }
    @Override
    public void onBackPressed() {
        // Back closes the login screen directly.
        finish();
    }
}
