/*
 * Shows the news items stored in the local database as a list, either inside an alert dialog or as
 * an embedded view. Each resume asks NewsDownloader for news, reads every NewsItem newest first,
 * and hands the list to an ArrayAdapter. The adapter picks one of two row layouts per item and
 * loads attached images through Picasso with Basic Authorization headers. When the downloader
 * reports an update while the fragment is between onResume and onStop, the rows are read again
 * into the same adapter. Tapping a row that has a target opens it in a custom tab, and onStop asks
 * the downloader to mark news as read.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.NewsItem;
import evmetix.verifica.Util.ChromeTabs.CustomTabActivityHelper;
import evmetix.verifica.Util.ChromeTabs.WebviewFallback;
import evmetix.verifica.Util.NewsDownloader;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UINoticiasFragment extends DialogFragment implements AdapterView.OnItemClickListener, NewsDownloader.NewsDownloaderInterface {

        /**
         * Keeps a row's child views, found once per inflated row, so getView can fill recycled
         * rows without new lookups; ivAttachment is set only for rows that show an image.
         */
        public class NewsViewHolder{
            public TextView tvDate;
            public TextView tvTitle;
            public TextView tvBody;
            public TextView tvReadMore;
            public ImageView ivAttachment;
            public ImageView ivUnreadBadge;
        }

    /**
     * Renders NewsItem rows and keeps its own reference to the list for position lookups, which
     * reloadNoticias keeps in step with the items the base ArrayAdapter holds.
     */
    private class NewsListAdapter extends ArrayAdapter<NewsItem> {

        private ArrayList<NewsItem> noticias;
        /**
         * Formats dates as a two-digit day, the full Spanish month name and a four-digit year,
         * joined by hyphens.
         */
        private SimpleDateFormat dateFormat;

        /**
         * Clear followed by addAll replaces the items the base adapter counts, and noticias is
         * replaced too, so getView, getItemViewType and isEnabled index the same list the adapter
         * reports.
         */
        public void reloadNoticias(ArrayList<NewsItem> noticias) {

            this.clear();
            this.noticias = noticias;
            this.addAll(noticias);
            this.notifyDataSetChanged();

        }

        public NewsListAdapter(Context context, int textViewResourceId, ArrayList<NewsItem> items) {
            super(context, textViewResourceId, items);
            this.noticias = items;
            dateFormat = new SimpleDateFormat("dd-MMMM-yyyy", new Locale("es", "ES"));
        }

        @Override
        public int getViewTypeCount()
        {
            return 2; // Two row layouts: with an image attachment and without one
        }

        @Override
        public int getItemViewType(int position) {
            NewsItem currentNews = noticias.get(position);

            boolean isImage = (currentNews.getImageName() != null) && !currentNews.getImageName().equals("null");

            // Type 0 is the attachment layout and type 1 the simple one, both below the count of
            // 2; an image name that is null or the text "null" gives type 1.
            return !(isImage) ? 1 : 0 ;
        }


        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        // Only items with a target link can be clicked
        @Override
        public boolean isEnabled(int position) {
            NewsItem currentNews = noticias.get(position);
            // A target that is null, the text "null" or empty disables the row, so ListView never
            // passes it to onItemClick.
            boolean hasTarget = ((currentNews.getTarget() != null) && (!currentNews.getTarget().equals("null")));

            return hasTarget && !((currentNews.getTarget().equals("")));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            final NewsItem currentNews = noticias.get(position);

            final boolean isImage = (currentNews.getImageName() != null) && !currentNews.getImageName().equals("null");
            // Same tests as getItemViewType and isEnabled, repeated here to decide what the row
            // shows.
            final boolean hasTarget = ((currentNews.getTarget() != null) && (!currentNews.getTarget().equals("null"))) && !(currentNews.getTarget().equals(""));


            // ListView recycles views per view type, so a convertView passed in already has the
            // layout for this position's type and a holder in its tag.
            if (convertView == null) {


                if (getItemViewType(position) == 0)
                {
                    convertView = inflater.inflate(R.layout.row_news_attachment, null);

                }
                else
                    convertView = inflater.inflate(R.layout.row_news_simple, null);

                final NewsViewHolder holder = new NewsViewHolder();

                holder.tvDate = ((TextView)convertView.findViewById(R.id.newsFechaTv));
                holder.tvBody = ((TextView)convertView.findViewById(R.id.newsBodyTv));
                holder.tvTitle = ((TextView)convertView.findViewById(R.id.newsTitleTv));
                holder.tvReadMore = ((TextView)convertView.findViewById(R.id.newsReadMoreTv));
                holder.ivUnreadBadge = ((ImageView)convertView.findViewById(R.id.newsUnreadImageView));
                // Only the attachment layout has an image view to look up.
                if (isImage)
                    holder.ivAttachment = ((ImageView)convertView.findViewById(R.id.newsImageView));

                convertView.setTag(holder);
            }
            else
            {
                final NewsViewHolder holder = (NewsViewHolder)convertView.getTag();
                if (isImage)
                    holder.ivAttachment = ((ImageView)convertView.findViewById(R.id.newsImageView));
            }


            // Both branches meet here: the holder always comes from the tag set when the view was
            // inflated.
            NewsViewHolder holder = (NewsViewHolder)convertView.getTag();
            holder.tvDate.setText(dateFormat.format(currentNews.getFecha()));
            holder.tvTitle.setText(currentNews.getTitle());
            holder.tvBody.setText(currentNews.getBody());
            if (isImage) {
                // The first character of the image name is dropped before it is joined to the web
                // root from resources; for example an image name of /fotos/a.jpg adds fotos/a.jpg.
                String url = getContext().getString(R.string.webRaizReal) + currentNews.getImageName().substring(1);

                // The news credentials string is Base64-encoded without line breaks to form the
                // value of a Basic Authorization header.
                byte[] data = getContext().getString(R.string.credencialesNoticias).getBytes();
                String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

                // The GlideUrl carries these headers; the interceptor below copies them onto each
                // request Picasso makes.
                GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization","Basic " + base64)
                        .build());

                // One client and Picasso instance serve every image row of the fragment (shut down
                // in onDestroy); the client sends the headers of the Glide URL with each request.
                if (picasso == null) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                        Request.Builder peticion = chain.request().newBuilder();
                        // The interceptor reads the headers of the GlideUrl built when the client
                        // was made; every row builds the same headers from the same resources.
                        for (Map.Entry<String, String> cabecera : glideUrl.getHeaders().entrySet())
                            peticion.header(cabecera.getKey(), cabecera.getValue());
                        return chain.proceed(peticion.build());
                    }).build();

                    // context is the activity recorded in onAttach.
                    picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader((Call.Factory) okHttpClient)).build();
                    picasso.setLoggingEnabled(true);
                }
                picasso.load(url).into(holder.ivAttachment);

            }
            if (hasTarget)
                holder.tvReadMore.setVisibility(View.VISIBLE);
            else
                holder.tvReadMore.setVisibility(View.GONE);

            // INVISIBLE keeps the badge's space in the layout, while the read-more label uses GONE
            // and frees its space.
            holder.ivUnreadBadge.setVisibility((currentNews.getUnread() ? View.VISIBLE : View.INVISIBLE));



            return convertView;
        }

    }


    /**
     * Both are obtained lazily on the first resume or reload and reused; the helper comes from
     * OpenHelperManager.
     */
    private RuntimeExceptionDao<NewsItem, Integer> newsDao;
    private DatabaseHelper databaseHelper = null;

    private NewsListAdapter newsListAdapter;
    /**
     * Latest query result; onItemClick indexes it by position, so it must be the same list the
     * adapter shows.
     */
    private ArrayList<NewsItem> noticias;
    private View mView;
    private ListView noticiasListView;

    private Context context;
    /**
     * Created by the first image row that is drawn and shut down in onDestroy.
     */
    private Picasso picasso;

    /**
     * True only between onResume and onStop; download callbacks outside that window do not reload
     * the list.
     */
    private boolean appIsVisible = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken at each attach: the retained fragment gets the new activity after a rotation.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as picasso, databaseHelper and noticias across
        // configuration changes, and onDestroy is then not called on rotation.
        setRetainInstance(true);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle("Noticias")
                .setPositiveButton("Cerrar", (dialog, id) -> {
                    dialog.dismiss();
                });
        // Inflated with no parent because the dialog supplies the container; setting mView also
        // tells onCreateView not to build a second view.
        mView = this.getActivity().getLayoutInflater().inflate(R.layout.ui_noticias, null);
        noticiasListView = (ListView)mView.findViewById(R.id.noticiasListView);
        noticiasListView.setOnItemClickListener(this);
        Log.d("UI", "Create News Dialog");

        // Create the AlertDialog object and return it
        builder.setView(mView);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When shown as a dialog the content view was already built in onCreateDialog
        if (mView == null) {
            // The embedded case needs its own list reference, since onResume and reloadNoticias
            // set the adapter on noticiasListView.
            View view = inflater.inflate(R.layout.ui_noticias, container, false);
            noticiasListView = (ListView)view.findViewById(R.id.noticiasListView);

            noticiasListView.setOnItemClickListener(this);
            Log.d("UI", "Create News UI");
            return view;
        }
        else {
            // Returning null leaves the dialog showing the view given to builder.setView.
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onResume() {
        Log.d("UI", "Resume News UI");
        super.onResume();

        // The download is requested before appIsVisible is set; its result comes back through
        // noticiasDownloadedCallback.
        NewsDownloader.getInstance().downloadNoticias(true, this);
        appIsVisible = true;


        // The helper is taken once with the application context and kept for the life of the
        // retained fragment.
        if (databaseHelper == null)
            databaseHelper = OpenHelperManager.getHelper(requireActivity().getApplicationContext(), DatabaseHelper.class);

        newsDao = databaseHelper.getNewsRuntimeDao();

        QueryBuilder<NewsItem, Integer> queryBuilder = newsDao.queryBuilder();

        // Newest date first; rows with the same date fall back to the larger server_id first, the
        // same order reloadNoticias uses.
        queryBuilder.orderBy("fecha", false);
        queryBuilder.orderBy("server_id", false);

        try {
            noticias = (ArrayList)queryBuilder.query();

            // The adapter is created on a later pass of the main loop; until then newsListAdapter
            // is null, and an adapter made by reloadNoticias is replaced by this runnable's.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    newsListAdapter = new NewsListAdapter(context, R.layout.row_news_simple, noticias);
                    noticiasListView.setAdapter(newsListAdapter);
                }
            });

        } catch (SQLException e) {
            // On a failed query noticias keeps its previous value and no adapter is posted.
            e.printStackTrace();
        }

    }

        @Override
    public void onStop() {
        // Cleared before marking as read, so a download callback arriving from here on does not
        // reload the list.
        this.appIsVisible = false;
        NewsDownloader.getInstance().markAsRead();

        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Picasso exists only if an image row was drawn.
        if (picasso != null)
            picasso.shutdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position matches noticias because the adapter shows that same list, and only enabled
        // rows, those with a non-empty target, reach this method.
        String url = noticias.get(position).getTarget();


        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The tab's toolbar takes the news background colour; the tab also gets a share item and
        // shows the page title.
        builder.setToolbarColor(getResources().getColor(R.color.background_noticias));
        builder.addDefaultShareMenuItem();
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        CustomTabActivityHelper.openCustomTab(getActivity(), customTabsIntent, Uri.parse(url),new WebviewFallback());
    }


    /**
     * Re-reads every NewsItem into noticias and pushes it to the adapter directly, without
     * posting, and obtains the helper and DAO itself if onResume has not.
     */
    private void reloadNoticias()
    {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity().getApplicationContext(), DatabaseHelper.class);
        }

        if (newsDao == null)
            newsDao = databaseHelper.getNewsRuntimeDao();

        QueryBuilder<NewsItem, Integer> queryBuilder = newsDao.queryBuilder();

        queryBuilder.orderBy("fecha", false);
        queryBuilder.orderBy("server_id", false);

        try {
            noticias = (ArrayList)queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            // If the query failed, the previous list stays.
            return;
        }

        // Without an adapter (the download answered first, or the query of onResume failed and
        // posted none) one is made for the list just read.
        if (newsListAdapter != null)
            newsListAdapter.reloadNoticias(noticias);
        else {
            newsListAdapter = new NewsListAdapter(context, R.layout.row_news_simple, noticias);
            noticiasListView.setAdapter(newsListAdapter);
        }

    }

    @Override
    public void noticiasDownloadedCallback(boolean updated) {
        Log.d("News", "Noticias");

        // The non-short-circuit & evaluates both flags, but the result equals &&: the list reloads
        // only when new news arrived and the fragment is visible.
        if (updated & appIsVisible){
            reloadNoticias();
        }
    }
}
