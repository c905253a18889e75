/*
 * Lists the on-duty workers of one workplace. The list and the workplace title come from the
 * Intent extras "workerslist" and "workernameloc" that DashboardActivity sets. The list goes to a
 * PeshiAdapter together with the title.
 */
package com.jaltabex.dgppeshi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import com.jaltabex.dgppeshi.adapters.PeshiAdapter;
import com.jaltabex.dgppeshi.model.WorkerModel;
import com.jaltabex.dgppeshi.utilis.ProgressDailog;

import java.util.ArrayList;
import java.util.List;

public class DetailsListActivity extends AppCompatActivity {
    ListView listView;
    String workerloc;
    List<WorkerModel> workerModelList = new ArrayList<>();
    private ProgressDailog progressDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_list);
        progressDailog = new ProgressDailog(DetailsListActivity.this);
        Intent i = getIntent();
        // The Serializable extra is cast back to the list type that DashboardActivity put in.
        workerModelList = (List<WorkerModel>) i.getSerializableExtra("workerslist");
        workerloc = i.getStringExtra("workernameloc");
        Toolbar toolbar = findViewById(R.id.detailsbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(workerloc);
        progressDailog.showDailog();
        listView = findViewById(R.id.l_view);
        // An empty list gets no adapter, only a "No Data" toast. The dialog is dismissed in both
        // branches.
        if (workerModelList.size() > 0) {
            PeshiAdapter peshiAdapter = new PeshiAdapter(DetailsListActivity.this, workerModelList, workerloc);
            listView.setAdapter(peshiAdapter);
            progressDailog.dismissDailog();
        }else {
            progressDailog.dismissDailog();
            Toast.makeText(this, "No Data", Toast.LENGTH_SHORT).show();
        }

    }
}
