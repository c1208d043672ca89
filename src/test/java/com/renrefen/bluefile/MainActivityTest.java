/*
 * Robolectric tests that run MainActivity and AddContactActivity against the real DataBase. Each
 * test seeds rows with db.mod, starts MainActivity through start(), and reads the screen back
 * through rows(). Typing, taps, permission answers and activity results are all simulated through
 * shadows. The exact row lists expected assume the contacts table starts empty in every test.
 */
package com.renrefen.bluefile;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrefen.bluefile.utils.DataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rows inserted through this field before start() are the ones MainActivity is expected to
     * load and show.
     */
    private final DataBase db = new DataBase(RuntimeEnvironment.getApplication());

    /** Starts MainActivity and waits for its AsyncTask to load the list from BlueFile.db. */
    private static MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // SERIAL_EXECUTOR runs one task at a time in queue order, so this empty task finishes only
        // after any load queued during setup. The 10 second limit makes a stuck load fail the test
        // instead of hanging it.
        FutureTask<Void> loaded = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get(10, TimeUnit.SECONDS);
        // Runs whatever the finished load posted back to the main thread, so the list is filled
        // before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Each row the list shows, as "nick tlf". */
    private static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row each time, so rows never
            // reuse each other's views.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private static void search(MainActivity main, String text) {
        ((TextView) main.findViewById(R.id.edsearch)).setText(text);
    }

    private static void tapFirstRow(MainActivity main) {
        ListView list = main.findViewById(R.id.list);
        // Fires the list's item click listener for position 0, as a real tap on the first visible
        // row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void dataBaseCreatesContactsAndRunsStatementsAndQueries() {
        // Example: one insert, then the query returns exactly one row whose columns read back as
        // Ana and 600111222.
        db.mod("insert into contacts(nick,tlf) values ('Ana','600111222')");
        Cursor c = db.get("select nick,tlf from contacts");
        c.moveToFirst();
        assertEquals("Ana 600111222", c.getString(0) + " " + c.getString(1));
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void startListsTheContactsInTheDatabase() throws Exception {
        db.mod("insert into contacts(nick,tlf) values ('Ana','600111222'),('Bob','555')");
        // Rows are expected in insertion order.
        assertEquals(List.of("Ana 600111222", "Bob 555"), rows(start()));
    }

    @Test
    public void stringFromJniComesFromTheNativeLibrary() throws Exception {
        assertEquals("Hello from C++", start().stringFromJNI());
    }

    @Test
    public void addedContactShowsAndStaysInTheDatabase() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.badd).performClick();
        // The add button must open AddContactActivity for a result tagged with REQUEST_CONTACT.
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddContactActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CONTACT, open.requestCode);

        AddContactActivity form = Robolectric.buildActivity(AddContactActivity.class, open.intent).setup().get();
        ((TextView) form.findViewById(R.id.nick)).setText("Carla");
        ((TextView) form.findViewById(R.id.tlf)).setText("612 34 56");
        form.findViewById(R.id.badd).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The result crosses processes as a Parcel, and the system gives it the app's class loader.
        Parcel parcel = Parcel.obtain();
        shadowOf(form).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Rebuilding the Intent from bytes means the Contact extra reaches MainActivity only
        // through writeToParcel and CREATOR, so both must read and write nick and tlf in the same
        // order.
        Intent data = Intent.CREATOR.createFromParcel(parcel);
        data.setExtrasClassLoader(MainActivity.class.getClassLoader());
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, data);

        assertEquals(List.of("Carla 612 34 56"), rows(main));
        // A second start() reloads from the database, proving the new contact was saved and not
        // only held in memory.
        assertEquals(List.of("Carla 612 34 56"), rows(start()));
    }

    @Test
    public void searchKeepsContactsWhoseNickOrTlfContainsTheText() throws Exception {
        db.mod("insert into contacts(nick,tlf) values ('Ana','600111222'),('Mariana','699000111'),('Bob','555')");
        MainActivity main = start();
        // Example: "  AnA " matches Ana and Mariana, so surrounding spaces and letter case must be
        // ignored. "55" then matches only Bob's 555, and an empty text brings back all three.
        search(main, "  AnA ");
        assertEquals(List.of("Ana 600111222", "Mariana 699000111"), rows(main));
        search(main, "55");
        assertEquals(List.of("Bob 555"), rows(main));
        search(main, "zzz");
        assertEquals(List.of(), rows(main));
        search(main, "");
        assertEquals(3, rows(main).size());
    }

    @Test
    public void tapDialsThatRowsTlfWhenCallPhoneIsGranted() throws Exception {
        db.mod("insert into contacts(nick,tlf) values ('Ana','600111222'),('Bob','555')");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = start();
        // Filtering first makes Bob row 0, so the dialled tel:555 shows that taps use the filtered
        // row, not the unfiltered index.
        search(main, "bob");
        tapFirstRow(main);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555", call.getDataString());
    }

    /**
     * Taps a row without CALL_PHONE and answers the permission request as the system does, then
     * once more with CALL_PHONE granted; returns every call placed.
     */
    private List<String> tapAndAnswer(int grant) throws Exception {
        db.mod("insert into contacts(nick,tlf) values ('Ana','600111222')");
        MainActivity main = start();
        tapFirstRow(main);
        // Without CALL_PHONE, the tap must start the permission request and must not dial yet.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Two answers arrive in turn: first the given result, then a grant. With a denial, the
        // pending call is dropped, so the later grant has nothing to place and no calls come out.
        // With a grant, the first answer places the call and the second must not repeat it, giving
        // exactly one call.
        for (int result : new int[] { grant, PERMISSION_GRANTED }) {
            if (result == PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            }
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { Manifest.permission.CALL_PHONE })
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result }));
        }
        List<String> calls = new ArrayList<String>();
        // Drains every activity started after the request, so any call placed twice would show up
        // here.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            calls.add(i.getDataString());
        }
        return calls;
    }

    @Test
    public void grantAnsweredAfterTheRequestPlacesThePendingCallOnce() throws Exception {
        assertEquals(List.of("tel:600111222"), tapAndAnswer(PERMISSION_GRANTED));
    }

    @Test
    public void denialAnsweredAfterTheRequestDropsThePendingCall() throws Exception {
        assertEquals(List.of(), tapAndAnswer(PERMISSION_DENIED));
    }
}
