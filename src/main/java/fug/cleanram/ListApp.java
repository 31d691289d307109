/*
 * Builds the list of installed apps off the UI thread and hands it to a new AdapterApp on
 * Settings.listView. onPreExecute hides the list, shows the progress bar and loads the stored
 * ignore list; doInBackground makes one Item per kept package, flagged when its package name is on
 * that list; onPostExecute sorts the Items, creates the adapter and shows the list again.
 * AsyncTask runs the three steps in that order, so the ignore list is loaded before the loop reads
 * it.
 */
package fug.cleanram;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListApp extends AsyncTask<String, Void,String>{
    public ListApp(Context context){
        this.context = context;
    }
    Context context;
    String TAG = "ListApp";

    List<ApplicationInfo> packages;
    List<Item> items = new ArrayList<>();
    public static List<ItemIgnore> itemsIgnore = new ArrayList<>();


    @Override
    protected void onPreExecute(){
        // Each Settings view is touched only when it is set.
        if(Settings.listView != null){
            Settings.listView.setVisibility(View.GONE);
        }

        if(Settings.progressBar != null){
            Settings.progressBar.setVisibility(View.VISIBLE);
        }

        itemsIgnore = LoadSaveListIgnor.LoadList(context);
    }
    @Override
    protected String doInBackground(final String... args) {
        PackageManager pm = context.getPackageManager();

        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        Uri uri;
        Drawable icon;

        for (ApplicationInfo packageInfo : packages) {
            // Leaves out this app's own package and any name containing the three prefixes that
            // ClearRAM also spares, so such packages never get a row.
            if(!packageInfo.packageName.equals("fug.cleanram") & !packageInfo.packageName.contains("com.android") & !packageInfo.packageName.contains("com.sec.android") & !packageInfo.packageName.contains("com.samsung")) {

                String title = applicationLabel(pm, packageInfo);
                // The icon is opened through an android.resource URI built from the icon resource
                // id. If the stream cannot be opened or closed, the launcher icon is used.
                uri = Uri.parse("android.resource://" + packageInfo.packageName + "/" + packageInfo.icon);
                Boolean listIgnor = false;
                for (int i = 0; i < itemsIgnore.size(); i++) {
                    if (itemsIgnore.get(i).getName().equals(packageInfo.packageName)) {
                        listIgnor = true;
                    }
                }
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {

                    icon = Drawable.createFromStream(inputStream, uri.toString());

                } catch (IOException e) {

                    icon = context.getResources().getDrawable(R.drawable.ic_launcher);

                }

                // The package name is passed as the description, which AdapterApp filters on and
                // writes to the ignore list.
                items.add(new Item(title, icon, packageInfo.packageName, listIgnor));
            }
        }

        return null;
    }

    public String applicationLabel(PackageManager packageManager, ApplicationInfo applicationInfo)
    {
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    @Override
    protected void onPostExecute(String result) {


        // Sorting and adapter creation run on the UI thread after the background loop has finished
        // filling items.
        Collections.sort(items, new ListComparator(context));

        AdapterApp adapterApp = new AdapterApp(context, R.layout.row_main_menu_list, items);

        if(Settings.listView != null){
            Settings.listView.setAdapter(adapterApp);
            Settings.listView.setVisibility(View.VISIBLE);
        }

        if(Settings.progressBar != null){
            Settings.progressBar.setVisibility(View.GONE);
        }

    }
}
