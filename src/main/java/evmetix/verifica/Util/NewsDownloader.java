/*
 * Downloads news items from a server as a JSON array and mirrors them into a local ORMLite table,
 * and can also mark stored items as read or delete them all. A single lazily created instance
 * keeps the throttle timestamps and one Volley queue. downloadNoticias checks how long ago the
 * same kind of download last succeeded and, if enough time has passed, queues a request. On
 * success it records the time, hands the array to parseJSONnoticias and tells the caller through
 * NewsDownloaderInterface whether any item was new. markAsRead works on an AsyncTask, while
 * deleteAll and parseJSONnoticias run on whichever thread calls them.
 */
package evmetix.verifica.Util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.NewsItem;
import evmetix.verifica.UI.R;
import evmetix.verifica.V4.OneSignalTest.MiAplicacion;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDownloader {

    private static NewsDownloader mInstance = null;

    /**
     * Time in milliseconds of the last successful breaking-only download; 0 means none yet, so the
     * next breaking download always passes the throttle.
     */
    private long last_check = 0;
    /**
     * Same role for full downloads, which are checked against the ten-minute window.
     */
    private long last_check_all = 0;

    /**
     * One request queue, with its dispatcher threads, serves every download of this singleton.
     */
    private RequestQueue queue = null;

    private NewsDownloader(){

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * timestamps and queue persist across callers.
     */
    public static NewsDownloader getInstance(){
        if(mInstance == null)
        {
            mInstance = new NewsDownloader();
        }
        return mInstance;
    }


    public void markAsRead()
    {
        // The update loop runs in doInBackground so database writes stay off the calling thread;
        // the empty string it returns only triggers onPostExecute's log.
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                Context context = MiAplicacion.getAppContext();
                RuntimeExceptionDao<NewsItem,Integer>noticiasDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getNewsRuntimeDao();

                try
                {
                    // Only rows whose unread column is true are loaded, and each is saved
                    // separately; an exception stops the loop, but rows already updated stay read.
                    List<NewsItem> listaNoticias = noticiasDao.queryBuilder().where().eq("unread",true).query();
                    for(NewsItem noticia : listaNoticias)
                    {
                        noticia.setUnread(false);
                        noticiasDao.update(noticia);
                        Log.d("News","Marked as Read");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(final String success) {
                Log.d("News","Done!");
            }
        }.execute();
    }

    public void deleteAll()
    {
        Context context = MiAplicacion.getAppContext();
        RuntimeExceptionDao<NewsItem,Integer>noticiasDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getNewsRuntimeDao();
        try
        {
            // Loads every row and deletes them in one call; failures are printed and swallowed, so
            // the caller cannot tell whether anything was removed.
            List<NewsItem> listaNoticias = noticiasDao.queryBuilder().query();
            noticiasDao.delete(listaNoticias);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void downloadNoticias(boolean alldata, final NewsDownloaderInterface callback)
    {
        //Calculamos re-descarga

        Calendar cal = Calendar.getInstance();

        // Throttle window: 1 minute for breaking news and 10 for full data, each measured against
        // its own timestamp.
        int minutos = 1;
        long last_compare = last_check;

        if (alldata)
        {
            minutos = 10;
            last_compare = last_check_all;
        }

        long transcurrido = cal.getTimeInMillis() - last_compare ;

        long minutesInMilli = (long) minutos * 60 * 1000;
        // Example: a full download last succeeded 5 minutes ago, so transcurrido is 300000, under
        // 600000; the callback gets false and no request is sent. Exactly the window length also
        // counts as too soon.
        if (transcurrido <= minutesInMilli)
        {
            if(callback != null)
            {
                callback.noticiasDownloadedCallback(false);
            }
            return;
        }


        final Context context = MiAplicacion.getAppContext();
        String raizWebNowReal = context.getString(R.string.webRaizReal);
        String extra = "news/api/news/?platform=android";
        // Without alldata the server query is narrowed to breaking items only.
        if (!alldata)
        {
            extra = extra + "&breaking=true";
        }
        String url = raizWebNowReal + extra;

        // The queue is made on the first download only; every connection is opened through
        // UIUtileria.conectaS instead of the default HttpURLConnection.
        if (queue == null) queue = Volley.newRequestQueue(context, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                return UIUtileria.conectaS(context, String.valueOf(url), "GET");
            }
        });

        // Final copy for the anonymous listener below.
        final boolean finalAlldata = alldata;
        final JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Only the timestamp for this kind of download is set, and only on
                        // success; it is taken when the response arrives, not when the request was
                        // sent.
                        if (finalAlldata == true)
                        {
                            last_check_all = Calendar.getInstance().getTimeInMillis();
                        }else
                        {
                            last_check = Calendar.getInstance().getTimeInMillis();
                        }
                        boolean huboNuevas = false;
                        // An empty array skips parsing and reports no new items.
                        if (response.length() > 0)
                        {
                            huboNuevas = parseJSONnoticias(response);
                        }

                        if(callback != null)
                        {
                            callback.noticiasDownloadedCallback(huboNuevas);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Falls back to an empty string when the error carries no message.
                        String log = error.getLocalizedMessage() == null ? "" : error.getLocalizedMessage();
                        Log.e("Error Volley noticias", log);

                        //reset both dates to 0 so we retry on the next check
                        last_check = 0;
                        // Clearing both stamps lets the next call of either kind pass the
                        // throttle. The callback is not invoked on this path.
                        last_check_all = 0;
                    }
                }


        );
        //<editor-fold desc="retardo de la peticion">
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //</editor-fold>
        queue.add(request);

    }

    /**
     * Upserts each element by server_id. Unknown ids are inserted as unread; known ones keep their
     * stored unread flag. Both then get title, body, date, image and link overwritten and saved.
     * Returns true if at least one insert happened. Any exception, such as a missing key or a bad
     * date, ends the loop silently, keeping rows already written and returning the flag as it
     * stood.
     */
    public boolean parseJSONnoticias(JSONArray noticias) {

        boolean huboNuevas = false;

        try {

            Context context = MiAplicacion.getAppContext();
            RuntimeExceptionDao<NewsItem,Integer>noticiasDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getNewsRuntimeDao();


            for (int i = 0; i < noticias.length(); i++) {

                JSONObject evento = noticias.getJSONObject(i);

                // Parses a year-month-day value with a fixed US locale; text that does not match
                // throws, which ends the rest of the batch.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date dParsed = format.parse(evento.getString("fecha"));

                String titulo = evento.getString("title");
                String descripcion = evento.getString("short_description");
                int serverid = evento.getInt("id");
                String link = evento.getString("link");
                String fileName = evento.getString("image");
                // Looks for an existing row with the server's id; if several match, only the first
                // is updated.
                List<NewsItem> listaNoticias = noticiasDao.queryBuilder().where().eq("server_id", serverid).query();
                NewsItem nc;
                if (listaNoticias.isEmpty())
                {
                    // The row is created with the constructor's fields first; the shared update
                    // below then fills in the image and link.
                    nc = new NewsItem(serverid, titulo, descripcion, true, dParsed);
                    noticiasDao.create(nc);
                    huboNuevas = true;
                }else {
                        nc = listaNoticias.get(0);
                }
                    nc.setTitle(titulo);
                    nc.setBody(descripcion);
                    nc.setFecha(dParsed);
                    nc.setImageName(fileName);
                    nc.setTarget(link);
                    Log.d("New new", String.valueOf(nc));

                    noticiasDao.update(nc);


            }

            //let the caller know if we have something new or not
            return huboNuevas;

        } catch (Exception e) {

        }
        return huboNuevas;
    }

    /**
     * Receives true only when parsing inserted at least one item; throttled calls get false.
     */
    public interface NewsDownloaderInterface
    {
        void noticiasDownloadedCallback(boolean nuevasdisponibles);
    }
}
