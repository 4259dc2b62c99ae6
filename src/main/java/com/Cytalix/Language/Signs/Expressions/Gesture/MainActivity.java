/*
 * Lists the titles in R.array.activity_000_titles and, on a tap, loads the class named at the same
 * index of R.array.activity_000_classes from the app package, so both arrays must have the same
 * order and length. Activity classes are started with an intent. Any other class needs an
 * accessible no-argument constructor and a public runIntent(Context) method. A failed reflective
 * lookup becomes an IllegalStateException.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's first screen: one row per entry of R.array.activity_000_classes.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] classes = getResources().getStringArray(R.array.activity_000_classes);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position indexes the class array directly; a shorter class
                // array would throw here.
                open(classes[position]);
            }
        });
        setContentView(list);
    }

    /**
     * Starts an Activity entry, or calls runIntent(this) on a new instance of any other entry.
     */
    void open(String className) {
        try {
            Class<?> entry = Class.forName(getPackageName() + "." + className);
            if (Activity.class.isAssignableFrom(entry)) {
                startActivity(new Intent(this, entry));
            } else {
                // The new instance receives this activity as its Context.
                entry.getMethod("runIntent", Context.class).invoke(entry.getDeclaredConstructor().newInstance(), this);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
