package eu.pelvetia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.ResponseCache;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListSeriesActivityTest {

	@Test
	public void opensWithTheFiveColouredGroups() {
		ListSeriesActivity activity = Robolectric.buildActivity(ListSeriesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Spinner spinner = (Spinner) activity.findViewById(R.id.groupSelectSpinner);
		SpinnerAdapter groups = spinner.getAdapter();
		String[] names = new String[groups.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((GroupsListItem) groups.getItem(i)).getGroupName();
		assertArrayEquals(new String[] {"Zöld", "Sárga", "Piros", "Narancs", "Kék"}, names);

		View shown = spinner.getSelectedView();
		assertEquals("Zöld", ((TextView) shown.findViewById(R.id.text)).getText().toString());
		assertEquals(-15287003, ((ColorDrawable) shown.findViewById(R.id.linearLayout1).getBackground()).getColor());
		View dropDown = groups.getDropDownView(2, null, spinner);
		assertEquals("Piros", ((TextView) dropDown.findViewById(R.id.text)).getText().toString());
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
