/*
 * Shows a short toast when a row gets focus-based selection. The row item is a SimpleAdapter map,
 * so the text reads like {company=1024 - Main Street}.
 */
package com.mellatec.powertoolssitemanager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {
        Toast.makeText(parent.getContext(), "Selected Project : " + parent.getItemAtPosition(pos).toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

}
