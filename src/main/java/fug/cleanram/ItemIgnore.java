package fug.cleanram;

import java.io.Serializable;

/**
 * One persisted ignore entry. Its name is compared by equals with package or process names.
 */
public class ItemIgnore implements Serializable {

    private String name;


    public ItemIgnore(String n){
        this.name = n;

    }

    public String getName() {
        return name;
    }

}
