/*
 * Manages the numbers stored by BlockedNumbers. It lists them, adds the typed number, and removes
 * a tapped one after a confirming dialog. Each change goes to BlockedNumbers first, and
 * refreshList then reloads the whole list from storage. After every change the screen therefore
 * matches storage: sorted, and in the stored form without spaces or dashes.
 */
package com.selveza.antivitus.guuplus.call.blacker.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;
import com.selveza.antivitus.guuplus.call.blacker.BlockedNumbers;

import java.util.ArrayList;

/**
 * The call blocker screen: the list of blocked numbers, a field and a button to add one, and a
 * tap on a number to remove it after a confirmation. CallBlockReceiver ends calls from these
 * numbers.
 */
public class CallMainActivity extends UnLockActivity {

    private EditText mEtNumber;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_main);
        setTitle(R.string.call_blocker_title);

        mEtNumber = (EditText) findViewById(R.id.et_call_number);
        Button btnAdd = (Button) findViewById(R.id.btn_call_add);
        ListView lvNumbers = (ListView) findViewById(R.id.lv_call_numbers);

        // Starts with an empty list, which refreshList fills from storage.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        lvNumbers.setAdapter(mAdapter);
        refreshList();

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber();
            }
        });
        lvNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRemove(mAdapter.getItem(position));
            }
        });

    }

    private void addNumber() {
        String number = mEtNumber.getText().toString();
        // add returns false only when nothing is left after removing spaces, dashes, dots and
        // brackets; the field keeps its text in that case. A number that is already blocked is
        // accepted again and stays a single entry.
        if (!BlockedNumbers.add(this, number)) {
            Toast.makeText(this, R.string.call_blocker_empty_number, Toast.LENGTH_SHORT).show();
            return;
        }
        mEtNumber.setText("");
        refreshList();
    }

    /**
     * The tapped item is already in stored form, so remove still matches it after applying the
     * same stripping.
     */
    private void confirmRemove(final String number) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.call_blocker_remove_message, number))
                .setPositiveButton(R.string.call_blocker_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BlockedNumbers.remove(CallMainActivity.this, number);
                        refreshList();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void refreshList() {
        // Clearing first stops a removed number from lingering and an added one from appearing
        // twice.
        mAdapter.clear();
        mAdapter.addAll(BlockedNumbers.load(this));
    }
}
