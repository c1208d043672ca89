/*
 * Lists the contacts stored in the SQLite contacts table, filters them by a search box, places a
 * phone call when an entry is tapped, and opens AddContactActivity to add new entries. At
 * creation, listfromdb loads the stored rows off the UI thread and puts them at the front of
 * contacts. A contact returned under REQUEST_CONTACT is inserted into the table and appended.
 * contacts always holds the full set, while the adapter may show a filtered copy. A tapped
 * contact's call intent waits in icall until CALL_PHONE is granted, and the permission callback
 * then starts it through call().
 */
package com.renrefen.bluefile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renrefen.bluefile.adapters.ContactsAdapter;
import com.renrefen.bluefile.model.Contact;
import com.renrefen.bluefile.utils.DataBase;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {


    /**
     * onActivityResult matches this code to recognise the reply from AddContactActivity.
     */
    public static final int REQUEST_CONTACT = 7;
    // Used to load the 'native-lib' library on application startup.
    static {
        System.loadLibrary("native-lib");
    }

    private ContactsAdapter adapter;
    private ArrayList<Contact> contacts;

    private final int REQCALL=8;
    /**
     * Pending call intent: set on each tap and cleared once started or once the permission result
     * has been handled, so non-null means a call is waiting for permission.
     */
    private Intent icall=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contacts=new ArrayList<Contact>();
        setContentView(R.layout.activity_main);
        adapter=new ContactsAdapter(this);
        final ListView lview=findViewById(R.id.list);
        lview.setAdapter(adapter);
        lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact c=(Contact)adapter.getItem(position);
                icall=new Intent(Intent.ACTION_CALL);
                // For example, tlf "5551234" gives the data "tel:5551234".
                icall.setData(Uri.parse("tel:"+c.tlf));
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(icall);
                    // Cleared so that a later permission callback does not place the same call
                    // again.
                    icall=null;
                } else {
                    // The call stays in icall, and onRequestPermissionsResult resumes it through
                    // call().
                    requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, REQCALL);
                }

            }
        });
        Button buttonadd=findViewById(R.id.badd);
        buttonadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                Intent ncontact=new Intent(MainActivity.this,AddContactActivity.class);
                startActivityForResult(ncontact,REQUEST_CONTACT);
            }
        });
        EditText edsearch=findViewById(R.id.edsearch);
        edsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching ignores case and surrounding spaces. An empty query matches every
                // contact, so clearing the box restores the full list.
                String tosearch=s.toString().trim().toLowerCase();
                ArrayList<Contact> found=new ArrayList<Contact>();
                // The scan runs over the full contacts list, not the adapter's current subset, so
                // widening a query finds entries that were hidden earlier.
                for(int i=0;i<contacts.size();i++){
                    Contact c=contacts.get(i);
                    if (tosearch.length()==0 || c.nick.toLowerCase().contains(tosearch) || c.tlf.toLowerCase().contains(tosearch)){
                        found.add(c);
                    }
                }
                adapter.setContacts(found);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listfromdb();
    }
    private void listfromdb(){
        // The query runs in doInBackground, off the UI thread, while onPostExecute runs back on
        // the UI thread, where contacts and the adapter are touched.
        new AsyncTask<Object,Void,Object>(){
            @Override
            protected Object doInBackground(Object... params) {
                DataBase db=new DataBase(MainActivity.this);
                Cursor c=db.get("select nick,tlf from contacts");
                ArrayList<Contact> loaded=new ArrayList<Contact>();
                // A null cursor leaves the returned list empty.
                if (c!=null){
                    while (c.moveToNext()){
                        // Rows go to a list of their own: only the UI thread touches contacts.
                        loaded.add(new Contact(c.getString(0),c.getString(1)));
                    }
                    c.close();
                }
                db.close();
                return loaded;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Ahead of any contact added meanwhile, in the database's order.
                contacts.addAll(0,(ArrayList<Contact>)result);
                // Resets the adapter to the full list, replacing any filtered view the search box
                // had set.
                adapter.setContacts(contacts);
            }
        }.execute();
    }
    public native String stringFromJNI();

    /**
     * Starts the pending call only if the permission is now granted. It clears icall either way,
     * so a refusal drops the call instead of retrying it.
     */
    private void call(){
        if (icall!=null) {
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(icall);
            }
            icall = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int repcode,String[] perm,int[] gr){
        // Runs for any request code and grant result, because call() checks the permission again
        // itself.
        if (icall!=null) call();
    }
    @Override
    public void onActivityResult(int reqcode, int result, Intent data) {
        switch (reqcode) {
            case REQUEST_CONTACT:
                if (result == RESULT_OK) {
                    Contact c = data.getParcelableExtra("c");
                    DataBase db = new DataBase(this);
                    // nick and tlf are passed as bound arguments, so their text is stored as
                    // values and not read as SQL.
                    db.getWritableDatabase().execSQL("insert into contacts(nick,tlf) values (?,?)", new Object[] { c.nick, c.tlf });
                    db.close();
                    // The contact is appended to the full list and the adapter is reset to it, so
                    // any active search filter is dropped from view.
                    contacts.add(c);
                    adapter.setContacts(contacts);
                }
                break;
        }
    }
}
