/*
 * Collects a nickname and phone number from two text fields. When the add button is tapped, it
 * returns them to the launching activity as a Contact under the extra key "c" with RESULT_OK and
 * closes. MainActivity reads that key in its result handler.
 */
package com.renrefen.bluefile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.renrefen.bluefile.model.Contact;

public class AddContactActivity extends AppCompatActivity {

    private TextView nick,tlf;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        nick=findViewById(R.id.nick);
        tlf=findViewById(R.id.tlf);
        findViewById(R.id.badd).setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // The launching intent is reused as the reply, so the contact rides back on it.
                Intent result=getIntent();
                Contact c=new Contact(nick.getText().toString(),tlf.getText().toString());
                result.putExtra("c",c);
                setResult(RESULT_OK,result);
                finish();
            }
        });
    }
}
