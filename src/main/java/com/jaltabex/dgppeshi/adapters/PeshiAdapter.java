/*
 * Turns a list of workers into rows of the list_item_worker layout, each showing the worker's
 * name, designation and phone number; ArrayAdapter keeps the list and supplies the item for each
 * position.
 */
package com.jaltabex.dgppeshi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltabex.dgppeshi.R;
import com.jaltabex.dgppeshi.model.WorkerModel;

import java.util.List;

public class PeshiAdapter extends ArrayAdapter<WorkerModel> {

    public PeshiAdapter(Context context, List<WorkerModel> workers, String place) {
        super(context, R.layout.list_item_worker, workers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the text of whatever worker it showed before, so all three
        // fields are set on every call to overwrite it.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_worker, parent, false);
        WorkerModel worker = getItem(position);
        ((TextView) row.findViewById(R.id.worker_name)).setText(worker.getUsername());
        ((TextView) row.findViewById(R.id.worker_designation)).setText(worker.getDesignation());
        ((TextView) row.findViewById(R.id.worker_phonenumber)).setText(worker.getPhonenumber());
        return row;
    }
}
