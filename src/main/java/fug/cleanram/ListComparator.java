package fug.cleanram;

import android.content.Context;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders app rows by their description, the package name, ignoring case, through a Collator for
 * the context's locale.
 */
public class ListComparator implements Comparator<Item> {

    private Collator collator;

    public ListComparator(Context context) {
        collator = Collator.getInstance(context.getResources().getConfiguration().locale);
        collator.setStrength(Collator.SECONDARY);
    }

    @Override
    public int compare(Item item1, Item item2) {
        return collator.compare(item1.getDescription(), item2.getDescription());
    }
}
