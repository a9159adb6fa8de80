/*
 * Turns each "country,number" string of the array into a map that SimpleAdapter shows as a
 * two-line row. A tap strips the spaces from the chosen number and starts ACTION_DIAL, which only
 * fills in the dialer and places no call.
 */
package com.cyrero.movebond.models.moveband.contactUs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The official hotlines, one per country (array official_phone_list, "country,number"). Tapping
 * one opens the dialer with its number.
 */
public class OfficialPhoneListActivity extends BaseActivity {

    private static final String KEY_COUNTRY = "country";
    private static final String KEY_NUMBER = "number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_phone_list);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.hotlines);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Final so the click listener can read it; list positions match because the adapter shows
        // this list in order.
        final List<Map<String, String>> phones = new ArrayList<>();
        for (String entry : getResources().getStringArray(R.array.official_phone_list)) {
            // Each entry must contain a comma, since parts[1] is the number; anything after a
            // second comma is dropped.
            String[] parts = entry.split(",");
            Map<String, String> phone = new HashMap<>();
            phone.put(KEY_COUNTRY, parts[0]);
            phone.put(KEY_NUMBER, parts[1]);
            phones.add(phone);
        }
        ListView listView = (ListView) findViewById(R.id.official_phone_lv);
        listView.setAdapter(new SimpleAdapter(this, phones, android.R.layout.simple_list_item_2,
                new String[]{KEY_COUNTRY, KEY_NUMBER}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Spaces are removed before building the tel: Uri, so "12 34" becomes "tel:1234".
                String number = phones.get(position).get(KEY_NUMBER).replace(" ", "");
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
            }
        });
    }
}
