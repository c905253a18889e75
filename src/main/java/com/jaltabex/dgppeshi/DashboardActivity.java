/*
 * Shows how many workers are on duty at each of eight workplaces, and lets the signed-in user
 * switch their own duty status on or off. onCreate binds the views, starts a fetch of all workers,
 * sets the switch from the stored session status and then attaches the switch and card listeners.
 * The fetch callback sorts the server's JSON into one list per workplace and writes each list's
 * size into its count label. Toggling the switch posts the new status; when the server accepts it,
 * the status is saved in the session and the fetch runs again so the counts follow. Tapping a card
 * opens DetailsListActivity with that card's current list.
 */
package com.jaltabex.dgppeshi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltabex.dgppeshi.model.WorkerModel;
import com.jaltabex.dgppeshi.sessionmanager.SessionManager;
import com.jaltabex.dgppeshi.utilis.ProgressDailog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {
    /**
     * One card per workplace; each click listener opens the detail screen for the matching list.
     */
    CardView maingate, ground_floor, fourthfloor, reception, pcchamber, computer_section, pantry, dsp_peshi;
    /**
     * Count labels hold the sizes of the matching lists, and onoroff mirrors the switch as the
     * text ON or OFF.
     */
    TextView maingate_count, ground_floor_count, fourthfloor_count, reception_count,
            pcchamber_count, computer_section_count, pantry_count, dsp_peshi_count, onoroff;
    /**
     * For the admin account, dutystatus is removed from maindutystatus, which takes the duty
     * switch row off the screen.
     */
    LinearLayout dutystatus, maindutystatus;
    Switch simpleSwitch;
    /**
     * Per-workplace lists of on-duty workers. Each successful fetch replaces them with new
     * instances, and the card listeners read the field only when tapped, so they always pass the
     * most recent lists.
     */
    List<WorkerModel> maingateList = new ArrayList<>();
    List<WorkerModel> groundfloorList = new ArrayList<>();
    List<WorkerModel> fourthfloorList = new ArrayList<>();
    List<WorkerModel> receptionList = new ArrayList<>();
    List<WorkerModel> pcchamberList = new ArrayList<>();
    List<WorkerModel> computersectionList = new ArrayList<>();
    List<WorkerModel> pantryList = new ArrayList<>();
    List<WorkerModel> dsppeshiList = new ArrayList<>();
    SessionManager session;
    /**
     * Phone number from the session; the value "admin" turns off the duty controls in
     * checkthestatus.
     */
    String phone;

    private ProgressDailog progressDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = findViewById(R.id.dashboardbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("DashBoard");
        progressDailog = new ProgressDailog(DashboardActivity.this);

        // session class instance
        session = new SessionManager(DashboardActivity.this);

        session.checkLogin();

        // phonenumber
        phone = session.getUserDetails().get("phonenumber");

        // Must run before any of the calls below, since they all use the views it looks up.
        initFun();
        functionGetAllData();
        // The switch gets its starting state here, before its listener is attached, so restoring
        // the saved state does not send a status change to the server.
        checkthestatus(phone);
        // Sets the ON/OFF label to match the state just restored.
        switchOpt();
        // A checked switch sends status 1 and an unchecked one sends 0. The handler does not wait
        // for the server, so the switch shows the new position even if the request later fails.
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    changeworkstatus(phone, 1);
                } else {
                    changeworkstatus(phone, 0);
                }
            }
        });

        // Each card listener follows the same pattern: pass the list and a title string, which
        // DetailsListActivity shows in its toolbar.
        maingate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardActivity.this, DetailsListActivity.class);
                // The lists are ArrayLists, which implement Serializable, so the cast lets them
                // travel as an Intent extra.
                i.putExtra("workerslist", (Serializable) maingateList);
                i.putExtra("workernameloc", "Maingate");
                startActivity(i);
            }
        });

        ground_floor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardActivity.this, DetailsListActivity.class);
                i.putExtra("workerslist", (Serializable) groundfloorList);
                i.putExtra("workernameloc", "Groundfloor");
                startActivity(i);
            }
        });

        fourthfloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardActivity.this, DetailsListActivity.class);
                i.putExtra("workerslist", (Serializable) fourthfloorList);
                i.putExtra("workernameloc", "Fourthfloor");
                startActivity(i);
            }
        });

        reception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardActivity.this, DetailsListActivity.class);
                i.putExtra("workerslist", (Serializable) receptionList);
                i.putExtra("workernameloc", "Reception");
                startActivity(i);
            }
        });

        pcchamber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardActivity.this, DetailsListActivity.class);
                i.putExtra("workerslist", (Serializable) pcchamberList);
                i.putExtra("workernameloc", "Pcchamber");
                startActivity(i);
            }
        });

        computer_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardActivity.this, DetailsListActivity.class);
                i.putExtra("workerslist", (Serializable) computersectionList);
                i.putExtra("workernameloc", "Computersection");
                startActivity(i);
            }
        });

        pantry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardActivity.this, DetailsListActivity.class);
                i.putExtra("workerslist", (Serializable) pantryList);
                i.putExtra("workernameloc", "Pantry");
                startActivity(i);
            }
        });

        dsp_peshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardActivity.this, DetailsListActivity.class);
                i.putExtra("workerslist", (Serializable) dsppeshiList);
                i.putExtra("workernameloc", "Dsppeshi");
                startActivity(i);
            }
        });


    }

    /**
     * Reads only the switch's current state, so callers use it to bring the label in line after
     * any change.
     */
    private void switchOpt() {
        if (simpleSwitch.isChecked()) {
            onoroff.setText("ON");
        } else {
            onoroff.setText("OFF");
        }
    }

    /**
     * For "admin", the switch is forced off, made unclickable and hidden, and its container row is
     * removed. Any other user gets the status saved at login.
     */
    private void checkthestatus(String phone1) {
        if (phone1.equals("admin")) {
            simpleSwitch.setChecked(false);
            simpleSwitch.setClickable(false);
            simpleSwitch.setVisibility(View.INVISIBLE);
            dutystatus.setVisibility(View.INVISIBLE);
            maindutystatus.removeView(dutystatus);
        } else {
            // The switch is checked only when the stored status is exactly "1"; "0", any other
            // value or a missing entry leaves it unchecked.
            simpleSwitch.setChecked("1".equals(session.getUserDetails().get("status")));
        }
    }

    /**
     * Sends the phone number and status (1 or 0) as query parameters. The server's plain-text
     * reply decides the outcome: only "success" is accepted.
     */
    private void changeworkstatus(String phone1, int i) {
        progressDailog.showDailog();
        Ion.with(this)
                .load("http://app-server.example/dgp/peshi/Statuschange.php?phonenumber=" + Uri.encode(phone1) + "&status=" + i)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // Every branch dismisses the dialog and refreshes the label, so the screen
                        // is never left waiting.
                        if (e == null) {
                            if (result.equals("success")) {

                                // Keeps the session status in step with the server, so
                                // checkthestatus restores the right position on the next launch.
                                session.setStatus(String.valueOf(i));
                                // Fetches again because changing this user's status can move them
                                // into or out of their workplace list.
                                functionGetAllData();
                                progressDailog.dismissDailog();
                                Toast.makeText(DashboardActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                switchOpt();
                            } else {
                                progressDailog.dismissDailog();
                                Toast.makeText(DashboardActivity.this, "Failed.Try Again!", Toast.LENGTH_SHORT).show();
                                switchOpt();
                            }
                        } else {
                            progressDailog.dismissDailog();
                            Toast.makeText(DashboardActivity.this, "Error.Try Again!", Toast.LENGTH_SHORT).show();
                            switchOpt();
                        }
                    }
                });
    }

    /**
     * Fetches all workers as a JSON array of arrays. Each inner array holds worker objects, and
     * every object must carry the keys name, phonenumber, password, image, workplace, status and
     * designation.
     */
    private void functionGetAllData() {
        progressDailog.showDailog();
        Ion.with(this)
                .load("http://app-server.example/dgp/peshi/AllData.php")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // An empty body or the literal reply "error" counts as no data, just like
                        // a network failure.
                        if (e == null && result.length() > 0 && !result.equals("error")) {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                // New lists on every fetch, so fetching repeatedly does not pile
                                // up duplicate entries.
                                maingateList = new ArrayList<>();
                                groundfloorList = new ArrayList<>();
                                fourthfloorList = new ArrayList<>();
                                receptionList = new ArrayList<>();
                                pcchamberList = new ArrayList<>();
                                computersectionList = new ArrayList<>();
                                pantryList = new ArrayList<>();
                                dsppeshiList = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONArray detailsarray = jsonArray.getJSONArray(i);
                                    // Empty inner arrays add nothing and are skipped.
                                    if (detailsarray.length() != 0) {

                                        for (int j = 0; j < detailsarray.length(); j++) {
                                            WorkerModel workerModel = new WorkerModel();
                                            JSONObject object = detailsarray.getJSONObject(j);

                                            workerModel.setUsername(object.getString("name"));
                                            workerModel.setPhonenumber(object.getString("phonenumber"));
                                            workerModel.setPassword(object.getString("password"));
                                            workerModel.setImage(object.getString("image"));
                                            workerModel.setWorkplace(object.getString("workplace"));
                                            workerModel.setStatus(object.getString("status"));
                                            workerModel.setDesignation(object.getString("designation"));

                                            // A worker goes into a list only when their workplace
                                            // matches one of the eight names exactly and their
                                            // status is "1". For example, workplace "pantry" with
                                            // status "1" lands in pantryList, and the same worker
                                            // with status "0" lands nowhere. Workplaces outside
                                            // the eight are dropped.
                                            if (object.getString("workplace").equals("maingate") && object.getString("status").equals("1"))
                                                maingateList.add(workerModel);

                                            if (object.getString("workplace").equals("fourthfloor") && object.getString("status").equals("1"))
                                                fourthfloorList.add(workerModel);

                                            if (object.getString("workplace").equals("reception") && object.getString("status").equals("1"))
                                                receptionList.add(workerModel);

                                            if (object.getString("workplace").equals("pcchamber") && object.getString("status").equals("1"))
                                                pcchamberList.add(workerModel);

                                            if (object.getString("workplace").equals("computersection") && object.getString("status").equals("1"))
                                                computersectionList.add(workerModel);

                                            if (object.getString("workplace").equals("pantry") && object.getString("status").equals("1"))
                                                pantryList.add(workerModel);

                                            if (object.getString("workplace").equals("dsppeshi") && object.getString("status").equals("1"))
                                                dsppeshiList.add(workerModel);

                                            if (object.getString("workplace").equals("groundfloor") && object.getString("status").equals("1"))
                                                groundfloorList.add(workerModel);
                                        }
                                    }
                                }

                            } catch (JSONException e1) {
                                // A parse error shows "No data", but any workers already sorted
                                // before the error stay in the lists, and the counts below are
                                // still written from them.
                                progressDailog.dismissDailog();
                                Toast.makeText(DashboardActivity.this, "No data", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                            }
                            // add text to view
                            maingate_count.setText(String.valueOf(maingateList.size()));
                            // Each count is simply the size of its list, shown as text.
                            fourthfloor_count.setText(String.valueOf(fourthfloorList.size()));
                            reception_count.setText(String.valueOf(receptionList.size()));
                            pcchamber_count.setText(String.valueOf(pcchamberList.size()));
                            computer_section_count.setText(String.valueOf(computersectionList.size()));
                            pantry_count.setText(String.valueOf(pantryList.size()));
                            dsp_peshi_count.setText(String.valueOf(dsppeshiList.size()));
                            ground_floor_count.setText(String.valueOf(groundfloorList.size()));

                            progressDailog.dismissDailog();
                        } else {
                            progressDailog.dismissDailog();
                            Toast.makeText(DashboardActivity.this, "No data", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Looks up every view from activity_dashboard. Any listener or setText call made before this
     * would hit null fields.
     */
    private void initFun() {
        maingate = findViewById(R.id.maingate);
        ground_floor = findViewById(R.id.ground_floor);
        fourthfloor = findViewById(R.id.fourthfloor);
        reception = findViewById(R.id.reception);
        pcchamber = findViewById(R.id.pcchamber);
        computer_section = findViewById(R.id.computer_section);
        pantry = findViewById(R.id.pantry);
        dsp_peshi = findViewById(R.id.dsp_peshi);
        maingate_count = findViewById(R.id.maingate_count);
        ground_floor_count = findViewById(R.id.ground_floor_count);
        fourthfloor_count = findViewById(R.id.fourthfloor_count);
        reception_count = findViewById(R.id.reception_count);
        pcchamber_count = findViewById(R.id.pcchamber_count);
        computer_section_count = findViewById(R.id.computer_section_count);
        pantry_count = findViewById(R.id.pantry_count);
        dsp_peshi_count = findViewById(R.id.dsp_peshi_count);
        simpleSwitch = findViewById(R.id.simpleSwitch);
        dutystatus = findViewById(R.id.dutystatus);
        maindutystatus = findViewById(R.id.maindutystatus);
        onoroff = findViewById(R.id.onoroff);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.menu, which supplies the action_logout item handled below.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Logging out clears the session, starts the login screen and finishes the dashboard, so
        // pressing back cannot return here.
        if (item.getItemId() == R.id.action_logout) {
            // On click logout
            session.logoutUser();
            Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the dashboard directly instead of using the default back handling.
        finish();
    }
}
