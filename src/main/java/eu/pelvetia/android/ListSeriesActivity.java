/*
 * Shows the signed-in user's series for a chosen group. Picking a group in the spinner starts a
 * background thread that fetches that group's series as JSON. The parsed, sorted result is swapped
 * into the shared series list on the UI thread. returnRes then closes the progress dialog,
 * refreshes the list and restarts DownloadImageTask, which fetches each series icon in the
 * background and redraws rows as icons arrive. onCreate also installs a process-wide ResponseCache
 * backed by the app's cache directory; series is the one list the adapter displays, and only the
 * UI thread replaces its contents.
 */
package eu.pelvetia.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.MalformedURLException;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSeriesActivity extends ListActivity {

	private ProgressDialog progressDialog = null;
	/**
	 * Backing list of the series adapter; the UI thread clears and refills it, while background
	 * code works on separate lists.
	 */
	private ArrayList<SeriesListItem> series = null;
	/**
	 * Fixed group entries, indexed by spinner position, both for the request and for the
	 * stale-result check in apiRequest.
	 */
	private ArrayList<GroupsListItem> groups;
	private ArrayAdapter<SeriesListItem> adapter;
	/**
	 * The running icon download, kept so that a newer load or onDestroy can cancel it.
	 */
	private AsyncTask<String, Integer, String> imageLoader = null; 
	private Runnable listSeries;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series);
        
        
        
     // beállítjuk a cache-elést a cacheDir-be
        final File cacheDir = this.getCacheDir();
        
        // ResponseCache.setDefault is global to the process, so this cache serves every
        // URLConnection in the app, and each onCreate replaces it with one bound to this
        // activity's cache directory.
        ResponseCache.setDefault(new ResponseCache() {

      	@Override
      	public CacheResponse get(final URI uri, String requestMethod, 
      			Map<String, List<String>> requestHeaders) throws IOException {
      		
      		// A cache hit is simply an existing file named after the request path; host and query
      		// string play no part in the lookup.
      		final File file = new File(cacheDir, escape(uri.getPath()));
      		
        	return file.exists()
                              ? new CacheResponse() {
                  @Override
                  public Map<String, List<String>> getHeaders() throws IOException {
                      // No stored headers are returned, only the body.
                      return null;
                  }

                  @Override
                  public InputStream getBody() throws IOException {
                      return new FileInputStream(file);
                  }
              }
                  : null;
        }

        @Override
        public CacheRequest put(URI uri, URLConnection urlConnection) 
        	throws IOException {
        		// The file name comes from the connection's URL path, so put and get agree on the
        		// file for the same path.
        		final File file = new File(cacheDir, 
        				escape(urlConnection.getURL().getPath()));
        		return new CacheRequest() {
	            @Override
	            public OutputStream getBody() throws IOException {
	                return new FileOutputStream(file);
	            }
	            @Override
	            public void abort() {
	                // Removing the partial file keeps a later get from treating an interrupted
	                // write as a hit.
	                file.delete();
	            }
	        };
	    }
	
	    // Flattens a path into a single file name by turning slashes and dots into dashes, e.g.
	    // /images/catpic/x.png becomes -images-catpic-x-png.
	    private String escape(String url) {
	    	return url.replace("/", "-").replace(".", "-");
	    }
	});
        

        Spinner spinner = findViewById(R.id.groupSelectSpinner);
        // a groups fillenti Arraylist feltoltese
        groups = new ArrayList<GroupsListItem>();
        // The second value is sent to the API as the group parameter; the third is the colour
        // GroupsAdapter paints behind the group name.
        groups.add(new GroupsListItem("Zöld",1, -15287003));
        groups.add(new GroupsListItem("Sárga",2, -4409834));
        groups.add(new GroupsListItem("Piros",3, -4385258));
        groups.add(new GroupsListItem("Narancs",4, -6332670));
        groups.add(new GroupsListItem("Kék",5, -14137421));
        
        GroupsAdapter gAdapter = new GroupsAdapter(
        	this, android.R.layout.simple_spinner_dropdown_item, groups);
        
        spinner.setAdapter(gAdapter);
        
        // A Spinner also reports its initial selection, so the first group loads as soon as the
        // screen is laid out.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            
            	final GroupsListItem g  = groups.get(position);
            	
            	// A dialog left from an earlier selection is closed first, so only one is on
            	// screen; the new one is indeterminate and cancelable.
            	if(progressDialog != null)
                	progressDialog.dismiss();
                	 
                    progressDialog = ProgressDialog.show(ListSeriesActivity.this, 
          		  	"", "Sorozatok betöltése...", true, true);
                	
                	
                    listSeries = new Runnable(){
                        @Override
                        public void run() {
                           apiRequest(g.getGroupId());
                         }
                    };
                    // The network call runs off the UI thread; overlapping threads are allowed,
                    // and apiRequest drops any result whose group is no longer selected.
                    Thread thread =  new Thread(null, listSeries, "APIRequestInBackground");
                    thread.start();

            	
            	
            }

            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }

        });
        

        series = new ArrayList<SeriesListItem>();    
        
		this.adapter = new SeriesAdapter(this, 
				android.R.layout.simple_list_item_1, series);
		setListAdapter(this.adapter);
        
		

    }
    
    @Override
    protected void onDestroy() {
    	// a letöltéseknek itt kell véget vetnünk
    	if(this.imageLoader != null)
    		this.imageLoader.cancel(true);
    	// a betöltés ablakát is bezárjuk, hogy ne maradjon a megszűnt képernyőn
    	if(this.progressDialog != null)
    		this.progressDialog.dismiss();
    	super.onDestroy();
    }
    
	
	
	/**
	 * Must run on the UI thread after progressDialog has been shown, since it dismisses it without
	 * a null check. It refreshes the rows, scrolls to the top and replaces any running icon
	 * download with one over the new list.
	 */
	private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
 
            progressDialog.dismiss();
            adapter.notifyDataSetChanged();
            getListView().setSelection(0);
            
            // a korábbi képletöltést leállítjuk, majd újat indítunk
            if(imageLoader != null)
            	imageLoader.cancel(true);
            imageLoader = new DownloadImageTask().execute("");

        }
    };

	/**
	 * Runs on a background thread. A userId of 0 in the appcookies preferences means no user, so
	 * no request is made and loaded stays null. The displayed list then stays as it was, though
	 * the dialog is still closed.
	 */
	private void apiRequest(final int groupId) {
		
		SharedPreferences cookies = getSharedPreferences(
				"appcookies", Context.MODE_PRIVATE);
        int uid = cookies.getInt("userId", 0);
        // a háttérszál saját listát tölt; a kijelzett listát csak a UI szál cseréli le
        ArrayList<SeriesListItem> loaded = null;
    	
        if(uid != 0) {

		HttpClient httpclient  = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(
				"http://www.seriesapp.example/api?get=series&secure=API_SECRET&uid="+uid+
				"&group="+groupId); 
			
			try {
				HttpResponse response = httpclient.execute(httpget);
				
				JSONObject json = null;
				try {
					json = new JSONObject(
							EntityUtils.toString(response.getEntity()));
				}
				catch(ParseException e) 
				{ Log.e("hiba", "Parse hiba"); }
				catch(JSONException e2) {Log.e("hiba","JSON hiba");}
				
				// From here on the result is at least an empty list, even if parsing failed, so a
				// bad response clears the display. A network error before this point leaves loaded
				// null and keeps the old list.
				loaded = new ArrayList<SeriesListItem>();
				if(json != null) {
					try {
						// The top-level object maps each series id, stored as rageId, to an object
						// with sname, sname_hun, sid and ikon.
						Iterator<?> lepked = json.keys();
						while (lepked.hasNext()) {
						String rageid = (String) lepked.next();
						JSONObject sori = json.getJSONObject(rageid);
                        SeriesListItem sli = new SeriesListItem(this);
                        sli.setSeriesName(sori.getString("sname"));
                        sli.setSeriesNameHun(sori.getString("sname_hun"));
                        sli.setRageId(rageid);
                        sli.setSid(sori.getString("sid"));
                        sli.setUrl(sori.getString("ikon"));
                        loaded.add(sli);
						}
						// Items are in name order by default. A JSONException partway through
						// skips this sort and keeps the items read so far.
						Collections.sort(loaded);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			 } catch (UnsupportedEncodingException e) {
				 Log.e("hiba", "Kódolási hiba!");
			 } catch (ClientProtocolException e) {
				 Log.e("hiba", "ClientProtocol hiba!");
			 } catch (IOException e) {
				 Log.e("hiba", "Gebasz van!");
			}
			// Runs after every outcome, including the caught errors, so the client's connections
			// are released.
			httpclient.getConnectionManager().shutdown();

        }
        final ArrayList<SeriesListItem> result = loaded;
        // Checking the spinner here, on the UI thread, discards stale results. If group 3 was
        // chosen while group 1 was loading, the group 1 result returns early and leaves group 3's
        // dialog open for its own request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // közben másik csoportot választottak: ez a lista már nem kell
                if(groups.get(((Spinner) findViewById(R.id.groupSelectSpinner))
                		.getSelectedItemPosition()).getGroupId() != groupId)
                	return;
                if(result != null) {
                	series.clear();
                	series.addAll(result);
                }
                returnRes.run();
            }
        });
	}
	/**
	 * Downloads icons for a snapshot of the list taken when the task is constructed. The snapshot
	 * holds the same item objects as series, so setIcon changes what the adapter shows, and each
	 * publishProgress makes the list redraw.
	 */
	private class DownloadImageTask extends AsyncTask <String, Integer, String> {

		// a UI szálon készült másolat, hogy a háttérszál ne a változó listát járja be
		private final ArrayList<SeriesListItem> items = new ArrayList<SeriesListItem>(series);

		@Override
		protected String doInBackground(String... params) {
			
			URL url;
			URLConnection connection;
			Drawable icon;
			

 			for (SeriesListItem sori: items) {
			
 		try {
 			if(sori.getUrl() != null) {
 			// The ikon value from the API is appended to a fixed image path.
 			url  = new URL("http://www.seriesapp.example/images/catpic/"+sori.getUrl()); 
 			
 				connection = url.openConnection();
 				// cache-elés kikapcsolva
 				connection.setUseCaches(false);
			
 				Log.d("url", url.toString());
 			
 				InputStream is = (InputStream) connection.getContent();
 				// A stream that cannot be decoded yields a null drawable, which replaces the
 				// default icon and leaves the row's ImageView untouched in getView.
 				icon = Drawable.createFromStream(is, "wn_ic_"+sori.getSid());
 				is.close();
			
 				sori.setIcon(icon);
			
 				this.publishProgress(0);
 			}
 		
 			} catch(MalformedURLException e) {
 				Log.e("error","Hibás URL");
 			} catch(IOException e) { 
 				Log.e("error", "Nem megy a getContent!");
 			} catch (Exception e) {
 				// Any failure is only logged for that item, and the loop goes on with the next
 				// icon.
 				Log.e("error", "Na most mi a hiba?");
 			}
		}
 			return "ready";	
		}
		
		protected void onProgressUpdate(Integer... progress) {
			adapter.notifyDataSetChanged();
		}
		
		/**
		 * AsyncTask skips this for a cancelled task, so a superseded load shows no toast.
		 */
		protected void onPostExecute (String result) {
			Toast.makeText(ListSeriesActivity.this, "Képek betöltve.", Toast.LENGTH_SHORT).show();
		}
	}

	private class SeriesAdapter extends ArrayAdapter<SeriesListItem> {

        /**
         * The same list object as series, so refills are seen here without copying.
         */
        private ArrayList<SeriesListItem> items;


        public SeriesAdapter(Context context, int textViewResourceId, ArrayList<SeriesListItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.series_list_item, null);
                }
                // Guards against a position past the end while the list is being refilled; the row
                // is then returned as inflated or recycled.
                if (items.size() > position){
                SeriesListItem s = items.get(position);
                        if (s != null) {
                                TextView tt = v.findViewById(R.id.toptext);
                                TextView bt = v.findViewById(R.id.bottomtext);
                                ImageView i = v.findViewById(R.id.icon);
                                
                                if (tt != null) {
                                      // Names go through Html.fromHtml, so markup and entities in
                                      // API names are rendered, not shown literally.
                                      tt.setText(Html.fromHtml(s.getSeriesName()));                            }
                                if(bt != null){
                                      bt.setText(Html.fromHtml(s.getSeriesNameHun()));
                                }
                                // Items start with a default icon, so this is skipped only when a
                                // download produced no drawable.
                                if(i != null && s.getIcon() != null) {
                                      i.setImageDrawable(s.getIcon());
                                }
                        }
                }
                return v;
        }
	}


	private class GroupsAdapter extends ArrayAdapter<GroupsListItem> {

        private ArrayList<GroupsListItem> items;


        public GroupsAdapter(Context context, int textViewResourceId, ArrayList<GroupsListItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.groups_list_item, null);
                }
                GroupsListItem s = items.get(position);
                        if (s != null) {
                        	LinearLayout ll = v.findViewById(R.id.linearLayout1);
                        	// Only the closed spinner gets the colour band; getDropDownView below
                        	// sets just the text.
                        	ll.setBackgroundColor(s.getColor());
                                TextView t = v.findViewById(R.id.text);

                                if (t != null) {
                                      t.setText(Html.fromHtml(s.getGroupName()));
                                }
                                
                        }
      
                return v;
        }						
        
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.groups_list_item, null);
                }
                GroupsListItem s = items.get(position);
                        if (s != null) {
                                TextView t = v.findViewById(R.id.text);

                                if (t != null) {
                                      t.setText(Html.fromHtml(s.getGroupName()));                            }
                                
                        }
      
                return v;
        }
	}}
