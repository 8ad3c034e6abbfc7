package eu.pelvetia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.ResponseCache;
import java.net.URI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seriesapp.SeriesApi;

@RunWith(RobolectricTestRunner.class)
public class ListSeriesActivityTest {

	@BeforeClass
	public static void startSeriesServer() throws Exception {
		SeriesApi.main(new String[0]);
	}

	/** Stores the user id as the login does. */
	private static void logIn(int userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("appcookies", Context.MODE_PRIVATE)
			.edit().putInt("userId", userId).commit();
	}

	/** Opens the screen as the given user (0: none logged in); Zöld (group 1) is chosen as the spinner is laid out. */
	private static ListView openAndLoad(int userId) throws InterruptedException {
		if (userId != 0)
			logIn(userId);
		ListSeriesActivity activity = Robolectric.buildActivity(ListSeriesActivity.class).setup().get();
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return activity.getListView();
	}

	/** Waits, without running the main looper, until the series requests in the background are done. */
	private static void joinRequests() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("APIRequestInBackground"))
				thread.join(10000);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void choosingAGroupListsTheUsersSeriesOfThatGroupByName() throws Exception {
		ListView list = openAndLoad(7);
		String[][] rows = new String[list.getAdapter().getCount()][];
		for (int i = 0; i < rows.length; i++) {
			View row = row(list, i);
			rows[i] = new String[] {text(row, R.id.toptext), text(row, R.id.bottomtext)};
		}
		assertArrayEquals(new String[][] {
			{"Breaking Bad", "Totál szívás"}, {"Law & Order", "Esküdt ellenségek"}, {"The Wire", "A drót"}}, rows);
	}

	@Test
	public void withNoUserTheListStaysEmpty() throws Exception {
		assertEquals(0, openAndLoad(0).getAdapter().getCount());
	}

	@Test
	public void loadsTheIconsThatExistAndTellsWhenDone() throws Exception {
		ListView list = openAndLoad(7);
		assertEquals("Képek betöltve.", ShadowToast.getTextOfLatestToast());
		int[][] sizes = new int[list.getAdapter().getCount()][];
		for (int i = 0; i < sizes.length; i++) {
			Drawable icon = ((ImageView) row(list, i).findViewById(R.id.icon)).getDrawable();
			sizes[i] = new int[] {icon.getIntrinsicWidth(), icon.getIntrinsicHeight()};
		}
		// Law & Order's picture is missing on the server: it keeps nocatpic (48x48)
		assertArrayEquals(new int[][] {{32, 24}, {48, 48}, {20, 20}}, sizes);
	}

	@Test
	public void choosingAnotherGroupChangesTheListOnlyOnTheScreensThread() throws Exception {
		ListView list = openAndLoad(7);
		Spinner spinner = list.getRootView().findViewById(R.id.groupSelectSpinner);
		spinner.setSelection(1);
		joinRequests();
		// the request is done, but the list on screen changes only when the screen's thread takes the new one
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Lost", text(row(list, 0), R.id.toptext));
	}

	@Test
	public void closingTheScreenWhileLoadingClosesTheLoadingDialog() throws Exception {
		logIn(7);
		ActivityController<ListSeriesActivity> screen = Robolectric.buildActivity(ListSeriesActivity.class).setup();
		// the first group's load may already be over: choosing another one opens the dialog again
		((Spinner) screen.get().findViewById(R.id.groupSelectSpinner)).setSelection(1);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		screen.destroy();
		assertFalse(loading.isShowing());
		joinRequests();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithTheFiveColouredGroups() {
		ListSeriesActivity activity = Robolectric.buildActivity(ListSeriesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Spinner spinner = activity.findViewById(R.id.groupSelectSpinner);
		SpinnerAdapter groups = spinner.getAdapter();
		String[] names = new String[groups.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((GroupsListItem) groups.getItem(i)).getGroupName();
		assertArrayEquals(new String[] {"Zöld", "Sárga", "Piros", "Narancs", "Kék"}, names);

		View shown = spinner.getSelectedView();
		assertEquals("Zöld", text(shown, R.id.text));
		assertEquals(-15287003, ((ColorDrawable) shown.findViewById(R.id.linearLayout1).getBackground()).getColor());
		View dropDown = groups.getDropDownView(2, null, spinner);
		assertEquals("Piros", text(dropDown, R.id.text));
	}

	@Test
	public void cachesResponsesUnderTheCacheDir() throws Exception {
		ListSeriesActivity activity = Robolectric.buildActivity(ListSeriesActivity.class).setup().get();
		ResponseCache cache = ResponseCache.getDefault();
		URI uri = new URI("http://www.seriesapp.example/images/catpic/x.png");
		try (OutputStream body = cache.put(uri, uri.toURL().openConnection()).getBody()) {
			body.write(new byte[] {1, 2, 3});
		}
		File file = new File(activity.getCacheDir(), "-images-catpic-x-png");
		assertTrue(file.exists());
		assertArrayEquals(new byte[] {1, 2, 3}, cache.get(uri, "GET", null).getBody().readAllBytes());
		assertNull(cache.get(new URI("http://www.seriesapp.example/images/catpic/never.png"), "GET", null));
	}
}
