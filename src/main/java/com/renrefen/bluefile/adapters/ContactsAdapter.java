package com.renrefen.bluefile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrefen.bluefile.model.Contact;

import java.util.ArrayList;

/**
 * Shows a list of contacts, one row each with its nick and tlf.
 */
public class ContactsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty so getCount() returns 0 before setContacts() is first called.
     */
    private ArrayList<Contact> contacts=new ArrayList<Contact>();

    public ContactsAdapter(Context context) {
        this.context=context;
    }

    /**
     * Shows this list itself, not a copy, so later changes to it show after the next call.
     */
    public void setContacts(ArrayList<Contact> contacts){
        this.contacts=contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a contact's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            // Rows are reused once inflated. simple_list_item_2 provides text1 for the nick and
            // text2 for the tlf.
            convertView=LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2,parent,false);
        }
        Contact c=contacts.get(position);
        ((TextView)convertView.findViewById(android.R.id.text1)).setText(c.nick);
        ((TextView)convertView.findViewById(android.R.id.text2)).setText(c.tlf);
        return convertView;
    }
}
