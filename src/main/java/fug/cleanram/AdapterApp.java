/*
 * Shows a filterable list of apps, each row with a name, an icon, a description and an ignore
 * checkbox. The adapter keeps two static lists. `items` is an unfiltered copy that the filter
 * searches. `itemsFiltered` is what rows, `getItem` and the scroll indicator read.
 * `PackageNameFilter` rebuilds `itemsFiltered` and refills the ArrayAdapter's own storage. Ticking
 * a checkbox replaces that row's `Item` with one carrying the new ignore flag, and adds its
 * description to the stored ignore list or removes it.
 */
package fug.cleanram;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterApp extends ArrayAdapter<Item> implements Filterable, Scrollable {
    private Context context;
    int id;
    /**
     * Both lists are static, so a second adapter replaces the lists the first one reads.
     */
    public static List<Item> items, itemsFiltered;
    SharedPreferences prefs;
    private Filter filter;

    public AdapterApp(Context context, int _id, List<Item> _items) {
        super(context, _id, _items);
        this.context = context;
        id = _id;
        items = _items;
        // `itemsFiltered` keeps the list passed in, which is also the ArrayAdapter's backing list.
        // `items` is then rebound to a copy, so later searches read a snapshot that `clear()` in
        // `publishResults` cannot empty.
        itemsFiltered = items;
        this.items = new ArrayList<>(_items);
        filter = new PackageNameFilter();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Only returns the filter created above; no filtering runs here.
        getFilter();

    }

    /**
     * Reads the filtered list instead of the ArrayAdapter's own storage, so it must stay in step
     * with what `publishResults` adds.
     */
    public Item getItem(int i)
    {
        return itemsFiltered.get(i);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        AppViewHolder holder;
        // A new row is inflated and gets a holder only when there is no recycled row to reuse. A
        // recycled row brings back the holder stored in its tag.
        if (row == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = vi.inflate(id, null);
            holder = new AppViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (AppViewHolder) row.getTag();
        }
        // Any `IndexOutOfBoundsException` from the position is swallowed, and the row then keeps
        // whatever it showed before.
        if (itemsFiltered.size()!= 0) {
            try {
                holder.build(itemsFiltered.get(position).getName(), itemsFiltered.get(position).getImage(), itemsFiltered.get(position).getDescription(), itemsFiltered.get(position).getIgnor());
            }
            catch (IndexOutOfBoundsException e){}
        }

        final AppViewHolder holder1 = holder;
        // The listener is replaced on every bind, so it always captures the row's current
        // position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewa) {
                // Without `Settings.BUY`, the click starts `Settings.StartInventory()` and unticks
                // the box, so no ignore state changes.
                if (Settings.BUY) {
                    List<Item> itemsTemp = new ArrayList<>();
                    itemsTemp.clear();
                    // The old `Item` is removed and a new one is inserted at the same position,
                    // since only the constructor sets the ignore flag.
                    itemsTemp.add(itemsFiltered.get(position));
                    itemsFiltered.remove(position);
                    if(holder1.checkBox.isChecked()){
                        itemsFiltered.add(position, new Item(itemsTemp.get(0).getName(), itemsTemp.get(0).getImage(), itemsTemp.get(0).getDescription(), true));

                        // The description is stored as the ignore name, and `ClearRAM` compares it
                        // with package and process names. No duplicate check is made, so ticking
                        // twice stores two entries.
                        List<ItemIgnore> itemsIgnore = LoadSaveListIgnor.LoadList(context);
                        itemsIgnore.add(new ItemIgnore(itemsFiltered.get(position).getDescription()));
                        LoadSaveListIgnor.SaveList(context,itemsIgnore);
                    }
                    else {
                        itemsFiltered.add(position, new Item(itemsTemp.get(0).getName(), itemsTemp.get(0).getImage(), itemsTemp.get(0).getDescription(), false));
                        List<ItemIgnore> itemsIgnore = LoadSaveListIgnor.LoadList(context);
                        // Every matching entry is removed. The `i--` keeps the next element from
                        // being skipped after a removal, and the list is saved after each one.
                        for (int i = 0; i < itemsIgnore.size(); i++) {
                            if (itemsIgnore.get(i).getName().equals(itemsFiltered.get(position).getDescription())) {
                                itemsIgnore.remove(i--);
                                LoadSaveListIgnor.SaveList(context,itemsIgnore);
                            }
                        }

                    }
                    // The unfiltered copy gets the new Item too, unless it is the list edited above.
                    int index = items.indexOf(itemsTemp.get(0));
                    if (index >= 0) {
                        items.set(index, itemsFiltered.get(position));
                    }
                }
                else{
                    Settings.StartInventory();
                    holder1.checkBox.setChecked(false);
                }
            }
        });

        return row;
    }

    /**
     * Looks up the label the package manager shows for the given application.
     */
    public String applicationLabel(ApplicationInfo applicationInfo)
    {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * Returns the first character of the row's description, for example "c" for "com.example.app".
     * It returns an empty string when the description is empty or `p` is out of range; `i` is not
     * read.
     */
    @Override
    public String getIndicatorForPosition(int p, int i) {
        String str = "";
        try
        {
            str =  itemsFiltered.get(p).getDescription().length()>0 ? itemsFiltered.get(p).getDescription().substring(0,1) : itemsFiltered.get(p).getDescription();
        } catch (IndexOutOfBoundsException e)
        {

        }
        return str;
    }

    /**
     * The scroll position is the section position itself.
     */
    @Override
    public int getScrollPosition(int p, int i) {
        return p;
    }

    /**
     * Recreates the filter only if it is null.
     */
    @Override
    public Filter getFilter() {
        if (filter == null){
            filter = new PackageNameFilter();
        }
        return filter;
    }

    private class PackageNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is case-insensitive: the query "GOO" becomes "goo" and matches a
            // description such as "com.google.maps".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Item> filt = new ArrayList<>();
                ArrayList<Item> lItems = new ArrayList<>();
                // `items` is copied under the filter's own lock, so the loop reads a snapshot of
                // it.
                synchronized (this) {
                    lItems.addAll(items);
                }
                for (int i = 0, l = lItems.size(); i < l; i++)
                {
                    Item m = lItems.get(i);
                    if (m.getDescription().toLowerCase().contains(constraint))
                        filt.add(m);
                }
                result.count = filt.size();
                result.values = filt;
            }
            else
            {
                // An empty query returns `items` itself rather than a copy, so afterwards
                // `itemsFiltered` and `items` are the same list.
                synchronized(this)
                {
                    result.values = items;
                    result.count = items.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because both branches store an `ArrayList`.
            itemsFiltered = (ArrayList<Item>)results.values;
            AdapterApp.this.notifyDataSetChanged();
            // The adapter's storage is cleared and refilled so that `getCount` matches the size of
            // `itemsFiltered`.
            AdapterApp.this.clear();
            for(int i = 0, l = itemsFiltered.size(); i < l; i++)
                AdapterApp.this.add(itemsFiltered.get(i));
            AdapterApp.this.notifyDataSetInvalidated();
        }
    }

    /**
     * Caches the row's four views so binding does not call `findViewById` again.
     */
    private class AppViewHolder {
        private ImageView image;
        private TextView txt_name, txt_number;
        private CheckBox checkBox;

        private AppViewHolder(View vi) {
            txt_name =  (TextView)vi.findViewById(R.id.file_name);
            image = (ImageView) vi.findViewById(R.id.Play_list_image);
            txt_number =  (TextView)vi.findViewById(R.id.txt_number);
            checkBox =  (CheckBox)vi.findViewById(R.id.checkBox);

            // Text colours are set once when the holder is created, not on each bind.
            txt_name.setTextColor(context.getResources().getColor(R.color.colorWave));
            txt_number.setTextColor(context.getResources().getColor(R.color.color_sab_ketegory));
        }

        void build(String name, Drawable img, String disc, boolean ignor) {
            txt_name.setText(name);
            txt_number.setText(disc);
            checkBox.setChecked(ignor);
            image.setImageDrawable(img);
        }
    }
}
